package com.evrovan.framework.telephony.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.telephony.CallPrefs;
import com.evrovan.framework.telephony.callevent.CallEvent;

/**
 * Handles outgoing calls only. It either forwards state changes to the in-call monitor or handles
 * idle itself.
 */
public class OutCallMonitor extends PhoneStateListener{
    PhoneStateListener mRedirectLis;
    public OutCallMonitor(PhoneStateListener lis){
       mRedirectLis = lis;
    }
	
    @Override
    public void onCallStateChanged(int state, String incomingNumber){
        super.onCallStateChanged(state, incomingNumber);

        CallPrefs context = CallPrefs.getInstance();
        if(context.isOutgoing()){
            //如果是接听超时的
            if(context.isTimeOutCall() && state == TelephonyManager.CALL_STATE_RINGING) {
            	context.enableCallEventRedirect();
            }
        } else{
        	return;
        }
        if(context.isCallEventRedirect()) {
        	//直接透传给inMonitor去处理即可
        	mRedirectLis.onCallStateChanged(state, TextUtils.isEmpty(incomingNumber)?context.getInCallNumber():incomingNumber);
        	return;
        }
        CallEventRegistry registry = SystemHolder.getInstance().getComponent(CallEventRegistry.class);
        CallEvent[] listeners = registry.getOutListeners();

        String number = context.getOutCallNumber();
        // Only idle is handled here; ringing and offhook for an outgoing call that is not
        // redirected are dropped.
        switch(state){
            case TelephonyManager.CALL_STATE_IDLE:
                context.setCallState(state);
                context.setTimeOutHangUpTime(System.currentTimeMillis());
                for(CallEvent lis: listeners){
                    lis.onInCallNumber(number);
                    if(lis.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK){
                        break;
                    }
                }
                context.resetOutCall();
                context.resetAll();
                break;
        }
    }
}
