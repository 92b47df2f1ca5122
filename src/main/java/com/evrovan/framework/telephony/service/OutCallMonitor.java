/*
 * Handles phone-state changes only while CallPrefs reports an outgoing call. A ringing state
 * during a time-out call enables redirection, after which every event, including that one, is
 * forwarded to the wrapped listener. Without redirection only idle is handled: out listeners get
 * the dialled number, then the outgoing and all call data are reset.
 */
package com.evrovan.framework.telephony.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.telephony.CallPrefs;
import com.evrovan.framework.telephony.callevent.CallEvent;

public class OutCallMonitor extends PhoneStateListener{
    PhoneStateListener mRedirectLis;
    public OutCallMonitor(PhoneStateListener lis){
       mRedirectLis = lis;
    }
	
    @Override
    public void onCallStateChanged(int state, String incomingNumber){
        super.onCallStateChanged(state, incomingNumber);

        CallPrefs prefs = CallPrefs.getInstance();
        if(prefs.isOutgoing()){
            //如果是接听超时的
            if(prefs.isTimeOutCall() && state == TelephonyManager.CALL_STATE_RINGING) {
            	prefs.enableCallEventRedirect();
            }
        } else{
        	return;
        }
        if(prefs.isCallEventRedirect()) {
        	//直接透传给inMonitor去处理即可
        	mRedirectLis.onCallStateChanged(state, TextUtils.isEmpty(incomingNumber)?prefs.getInCallNumber():incomingNumber);
        	return;
        }
        CallEventRegistry registry = SystemHolder.getInstance().getComponent(CallEventRegistry.class);
        CallEvent[] listeners = registry.getOutListeners();

        String number = prefs.getOutCallNumber();
        switch(state){
            case TelephonyManager.CALL_STATE_IDLE:
                // Other states pass through the switch without effect, leaving the recorded call
                // state unchanged.
                prefs.setCallState(state);
                prefs.setTimeOutHangUpTime(System.currentTimeMillis());
                for(CallEvent lis: listeners){
                    lis.onInCallNumber(number);
                    if(lis.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK){
                        break;
                    }
                }
                prefs.resetOutCall();
                prefs.resetAll();
                break;
        }
    }
}
