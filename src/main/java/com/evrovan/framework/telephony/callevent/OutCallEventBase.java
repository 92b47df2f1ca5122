/*
 * No-op CallEvent base for outgoing calls that keeps a call type and a call state. The type has a
 * setter, while the state is only read here.
 */
package com.evrovan.framework.telephony.callevent;

public class OutCallEventBase implements CallEvent {
    private int callType;
    private int callState;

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

    @Override
    public void onOutCallNumber(String number) {

    }

    @Override
    public void onInCallNumber(String number) {

    }
}
