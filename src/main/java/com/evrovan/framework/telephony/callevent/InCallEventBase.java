/*
 * No-op base for incoming-call listeners. It stores a call type and state set by the caller, and
 * asks a CallEventRegistry whether a call is active before marking a hang-up.
 */
package com.evrovan.framework.telephony.callevent;

import com.evrovan.framework.telephony.service.CallEventRegistry;

public class InCallEventBase implements InCallEventListener {
    private CallEventRegistry callOperator;
    private int callType;
    private int callState;

    public InCallEventBase(CallEventRegistry callOperator) {
        this.callOperator = callOperator;
    }

    @Override
    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    @Override
    public int getCallState() {
        return callState;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    @Override
    public void onOutCallNumber(String number) {

    }

    @Override
    public void onInCallNumber(String number) {

    }

    @Override
    public void onInCallHangUp(String number) {

    }

    /**
     * Sets state 2 and returns true only when callOperator reports an active call; otherwise the
     * state is left unchanged and false is returned.
     */
    protected boolean tryHangUp() {
        boolean result = false;
        if (callOperator.isCallActive()) {
            setCallState(2);
            result = true;
        }
        return result;
    }
}
