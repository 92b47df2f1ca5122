/*
 * Translates PhoneStateListener state changes into CallPrefs updates and listener callbacks. While
 * CallPrefs reports an outgoing call, events are handled only after redirection is enabled, which
 * OutCallMonitor does before forwarding its events here. Ringing stores the number and time, and
 * off-hook records the pick-up time. Idle delivers the finished in-call and out-call numbers to
 * their listener groups, then clears the stored call data.
 */
package com.evrovan.framework.telephony.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.telephony.CallPrefs;
import com.evrovan.framework.telephony.callevent.CallEvent;
import com.evrovan.framework.telephony.callevent.InCallEventListener;

public class InCallMonitor extends PhoneStateListener{
    @Override
    public void onCallStateChanged(int state, String incomingNumber){
        super.onCallStateChanged(state, incomingNumber);
        CallPrefs prefs = CallPrefs.getInstance();
        // Returning before setCallState leaves the recorded state untouched for an outgoing call
        // that is not redirected.
        if(prefs.isOutgoing()){
        	if(!prefs.isCallEventRedirect()) {
        		return;
        	}
        }
        prefs.setCallState(state);

        CallEventRegistry registry = SystemHolder.getInstance().getComponent(CallEventRegistry.class);
        InCallEventListener[] listeners = registry.getListeners();

        switch(state){
            case TelephonyManager.CALL_STATE_IDLE:
                // The two numbers are checked independently, so one idle can notify the in-call
                // group and then the out group, each followed by its own reset.
                if(prefs.isIncoming() || prefs.isCallEventRedirect()){
                    String number = prefs.getInCallNumber();
                    if(!TextUtils.isEmpty(number)) {
                        doInCallMonitorIDleEvent(listeners, prefs, number);
                    }
                    number = prefs.getOutCallNumber();
                    if(!TextUtils.isEmpty(number)){
                        doOutCallMonitorIdleEvent(registry.getOutListeners(), prefs, number);
                    }
                    // Re-read after those resets; resetAll runs only when both numbers end up
                    // empty.
                    if(TextUtils.isEmpty(prefs.getInCallNumber()) &&
                            TextUtils.isEmpty(prefs.getOutCallNumber())){
                        prefs.resetAll();
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                prefs.setRingTime(System.currentTimeMillis());
                prefs.setCallType(1);
                // An empty incoming number keeps any number already stored, so the later idle
                // notification still has one.
                if(!TextUtils.isEmpty(incomingNumber)){
                    prefs.setInCallNumber(incomingNumber);
                }
                for(InCallEventListener lis: listeners){
                    // Listeners are walked highest call type first, stopping after one reports
                    // OFFHOOK. The ringing number, possibly null, goes to onInCallHangUp.
                    lis.onInCallHangUp(incomingNumber);
                    if(lis.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK){
                        break;
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                prefs.setHookOffTime(System.currentTimeMillis());
                // Off-hook passes the stored incoming number, not the callback argument, to
                // onOutCallNumber.
                String number = prefs.getInCallNumber();
                for(InCallEventListener lis: listeners){
                    lis.onOutCallNumber(number);
                    if(lis.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK){
                        break;
                    }
                }
                break;
        }
    }
    
   
    private void doInCallMonitorIDleEvent(InCallEventListener[] listeners, CallPrefs prefs, String number){
        prefs.setHangUpTime(System.currentTimeMillis());
        for(InCallEventListener lis: listeners){
            lis.onInCallNumber(number);
            if(lis.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK){
                break;
            }
        }
        // Reset only after the loop, so the in-call data stays in CallPrefs while listeners run.
        prefs.resetInCall();
    }

    private void doOutCallMonitorIdleEvent(CallEvent[] listeners, CallPrefs prefs, String number){
        prefs.setTimeOutHangUpTime(System.currentTimeMillis());
        for(CallEvent lis: listeners){
            lis.onInCallNumber(number);
            if(lis.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK){
                break;
            }
        }
        prefs.resetOutCall();
    }
}
