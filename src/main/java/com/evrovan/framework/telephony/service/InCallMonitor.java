package com.evrovan.framework.telephony.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.telephony.CallPrefs;
import com.evrovan.framework.telephony.callevent.CallEvent;
import com.evrovan.framework.telephony.callevent.InCallEventListener;

/**
 * Reacts to incoming calls, and to outgoing calls that OutCallMonitor has switched to redirect
 * mode and forwards here.
 */
public class InCallMonitor extends PhoneStateListener{
    @Override
    public void onCallStateChanged(int state, String incomingNumber){
        super.onCallStateChanged(state, incomingNumber);
        CallPrefs context = CallPrefs.getInstance();
        // Outgoing calls are ignored here unless redirected, so one state change is not handled
        // twice.
        if(context.isOutgoing()){
        	if(!context.isCallEventRedirect()) {
        		return;
        	}
        }
        context.setCallState(state);

        CallEventRegistry registry = SystemHolder.getInstance().getComponent(CallEventRegistry.class);
        InCallEventListener[] listeners = registry.getListeners();

        switch(state){
            case TelephonyManager.CALL_STATE_IDLE:
                // On idle, any stored in-call number and any stored out-call number each get their
                // own idle event, in-call first.
                if(context.isIncoming() || context.isCallEventRedirect()){
                    String number = context.getInCallNumber();
                    if(!TextUtils.isEmpty(number)) {
                        doInCallMonitorIDleEvent(listeners, context, number);
                    }
                    number = context.getOutCallNumber();
                    if(!TextUtils.isEmpty(number)){
                        doOutCallMonitorIdleEvent(registry.getOutListeners(), context, number);
                    }
                    // State is reset in full only when neither number remains set after the two
                    // idle handlers.
                    if(TextUtils.isEmpty(context.getInCallNumber()) &&
                            TextUtils.isEmpty(context.getOutCallNumber())){
                        context.resetAll();
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                context.setRingTime(System.currentTimeMillis());
                context.setCallType(1);
                // An empty incoming number keeps any number stored earlier instead of clearing it.
                if(!TextUtils.isEmpty(incomingNumber)){
                    context.setInCallNumber(incomingNumber);
                }
                for(InCallEventListener lis: listeners){
                    lis.onInCallHangUp(incomingNumber);
                    if(lis.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK){
                        break;
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                context.setHookOffTime(System.currentTimeMillis());
                // Offhook reports the stored in-call number, which is null or empty if no ring
                // with a number was seen.
                String number = context.getInCallNumber();
                for(InCallEventListener lis: listeners){
                    lis.onOutCallNumber(number);
                    if(lis.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK){
                        break;
                    }
                }
                break;
        }
    }
    
   
    /**
     * The hang-up time is set before listeners run, so they can read it; the in-call state is
     * reset only after they finish.
     */
    private void doInCallMonitorIDleEvent(InCallEventListener[] listeners, CallPrefs context, String number){
        context.setHangUpTime(System.currentTimeMillis());
        for(InCallEventListener lis: listeners){
            lis.onInCallNumber(number);
            if(lis.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK){
                break;
            }
        }
        context.resetInCall();
    }

    private void doOutCallMonitorIdleEvent(CallEvent[] listeners, CallPrefs context, String number){
        context.setTimeOutHangUpTime(System.currentTimeMillis());
        for(CallEvent lis: listeners){
            lis.onInCallNumber(number);
            if(lis.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK){
                break;
            }
        }
        context.resetOutCall();
    }
}
