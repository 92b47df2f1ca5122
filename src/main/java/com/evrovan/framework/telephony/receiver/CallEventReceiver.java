/*
 * Turns call broadcasts into callbacks to listeners held by the CallEventRegistry. An
 * outgoing-call broadcast records the dialled number and off-hook state in CallPrefs and notifies
 * the out listeners. Every other broadcast is handled only on one specific device, where the
 * current TelephonyManager state drives ringing, off-hook and idle notifications to the in-call
 * listeners. A flag and a number kept through PreferenceUtil link those three states across
 * separate broadcasts.
 */
package com.evrovan.framework.telephony.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.telephony.CallPrefs;
import com.evrovan.framework.telephony.callevent.CallEvent;
import com.evrovan.framework.telephony.callevent.InCallEventListener;
import com.evrovan.framework.telephony.service.CallEventRegistry;
import com.evrovan.framework.util.PreferenceUtil;

public class CallEventReceiver extends BroadcastReceiver {
    /**
     * Preference keys for the ringing number and the flag set on ringing; they are used only
     * through the save and load helpers below.
     */
    private static String incallNumberKey = "incal_number_key";
    private static String incallFlagKey = "incal_flag_key";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("android.intent.action.NEW_OUTGOING_CALL".equals(action)) {
            String number = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
            //if special code process it
            if(!TextUtils.isEmpty(number) && SpecialCodeChecker.isSpecialCode(number)){
                return;
            }
            CallPrefs prefs = CallPrefs.getInstance();
            // Records call type 2, the off-hook state, the number and the dial time in the shared
            // CallPrefs, which the monitors read later.
            prefs.setCallType(2);
            prefs.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
            prefs.setOutCallNumber(number);
            prefs.setTimeOutHookOffTime(System.currentTimeMillis());
            CallEventRegistry registry = SystemHolder.getInstance().getComponent(CallEventRegistry.class);
            // Out listeners arrive highest call type first. The loop stops after the first
            // listener that reports OFFHOOK, so lower-ranked listeners never receive the number.
            for(CallEvent lis: registry.getOutListeners()){
                lis.onOutCallNumber(number);
                if(lis.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK){
                    break;
                }
            }

            return;
        }
        // Phone-state broadcasts are ignored on any device that isTargetDevice does not match.
        if(!isTargetDevice()){
            return;
        }
        TelephonyManager tManager = (TelephonyManager) context.getSystemService("phone");
        // The state comes from TelephonyManager, not from the intent, so each broadcast is read as
        // the phone's state at the moment it arrives.
        switch (tManager.getCallState()) {
            case TelephonyManager.CALL_STATE_RINGING: {
                // The flag is set before listeners run, so a later OFFHOOK or IDLE broadcast knows
                // a ringing call was seen.
                saveFlag(true);
                //获取来电号码
                String phoneNumber = intent.getStringExtra("incoming_number");
                notifyIncomingCall(phoneNumber);
                // The number is saved after notifying, and OFFHOOK and IDLE reuse it instead of
                // reading it from their own intents.
                saveNumber(phoneNumber);
            }
            break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Off-hook without a ringing seen here first, as for an outgoing call, sends
                // nothing.
                if(loadFlag()) {
                	notifyCallOffhook(loadNumber());
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE: {
                //挂断
                if (loadFlag()) {
                    notifyCallIdle(loadNumber());
                }
                // Cleared on every idle, whether or not anyone was notified, so a stale number or
                // flag never carries into the next call.
                saveNumber(null);
                saveFlag(false);
            }
            break;
        }
    }

    private void saveNumber(String phoneNumber){
        PreferenceUtil.putString(incallNumberKey, phoneNumber);
    }

    private String loadNumber() {
        return PreferenceUtil.getString(incallNumberKey, null);
    }

    private void saveFlag(boolean isMonitorOneKey){
        PreferenceUtil.putBoolean(incallFlagKey, isMonitorOneKey);
    }

    private boolean loadFlag(){
       return PreferenceUtil.getBoolean(incallFlagKey, false);
    }

    /**
     * Each notify helper walks the in-call listeners highest call type first and stops after one
     * reports OFFHOOK. On idle the listeners get onInCallNumber.
     */
    private void notifyCallIdle(String number){
       for(InCallEventListener lis: getInCallListeners()){
           lis.onInCallNumber(number);
           if(lis.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK){
               break;
           }
       }
    }

    /**
     * On off-hook, the saved ringing number goes to onOutCallNumber.
     */
    private void notifyCallOffhook(String number){
        for(InCallEventListener lis: getInCallListeners()){
            lis.onOutCallNumber(number);
            if(lis.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK){
                break;
            }
        }
    }

    /**
     * On ringing, each listener's onInCallHangUp receives the number from the intent, which may be
     * null.
     */
    private void notifyIncomingCall(String number){
        for(InCallEventListener lis: getInCallListeners()){
            lis.onInCallHangUp(number);
            if(lis.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK){
                break;
            }
        }
    }

    /**
     * Fetched fresh for each notification, so listeners added or removed between broadcasts are
     * honoured.
     */
    private InCallEventListener[] getInCallListeners(){
        return SystemHolder.getInstance().getComponent(CallEventRegistry.class).getListeners();
    }

    /**
     * True only for one exact brand, release and model; any other value, such as a different
     * release on the same model, fails.
     */
    private boolean isTargetDevice(){
        String BRAND=android.os.Build.BRAND;
        String VERSION_RELEASE=android.os.Build.VERSION.RELEASE;
        String MODEL=android.os.Build.MODEL;
        return BRAND.equals("HUAWEI") && VERSION_RELEASE.equals("7.0") && MODEL.equals("MHA-AL00");
    }
}
