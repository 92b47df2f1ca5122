/*
 * Handles a setup where TelephonyManager reports dual cards through dualGSMPhoneEnable and
 * delivers call changes through an onCallStateChangedExt callback carrying a card number. The
 * provider's two monitors are wrapped in adapters registered on the default manager. Each Ext
 * callback records the card in cardNo and forwards the state and number to the wrapped monitor.
 * doEndCall then asks the ITelephony binder to end the call on the last recorded card through
 * endCallExt, falling back to the base path.
 */
package com.evrovan.framework.telephony.calloperator.dualcard;

import android.telephony.PhoneStateListener;
import android.util.Log;

import com.evrovan.framework.telephony.service.MonitorProvider;

public class HTC328CallOperator extends DualCardOperator {
    /**
     * Shared by both adapters and doEndCall; it holds the card from the most recent Ext callback,
     * and 0 before any.
     */
    private int cardNo = 0;

    private HTC328PhoneStateListenerAdapter inCallAdapter;

    private HTC328PhoneStateListenerAdapter outCallAdapter;

    @Override
    protected boolean doEndCall() {
        boolean result;
        Class<?>[] paramTypes = {int.class};
        Object[] params = {cardNo};
        Object obj = invokeOperatorMethod(getITelephony(), "endCallExt", paramTypes, params);
        boolean res = obj != null && (boolean) obj;
        if (res) {
            result = true;
        } else {
            result = super.doEndCall();
        }
        return result;
    }

    @Override
    public boolean isAvailable() {
        boolean result = false;
        // Any result that is not a Boolean, such as null, counts as unavailable.
        Object obj = invokeOperatorMethod(telephonyManager, "dualGSMPhoneEnable", null, new Object[0]);
        if (obj instanceof Boolean) {
            result = (Boolean) obj;
        }
        return result;
    }

    @Override
    public void startListening(MonitorProvider provider) {
        if (telephonyManager != null && provider != null) {
            inCallAdapter = new HTC328PhoneStateListenerAdapter(provider.getInCallMonitor());
            outCallAdapter = new HTC328PhoneStateListenerAdapter(provider.getOutCallMonitor());
            telephonyManager.listen(inCallAdapter, PhoneStateListener.LISTEN_CALL_STATE);
            telephonyManager.listen(outCallAdapter, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public void stopListening(MonitorProvider provider) {
        if (telephonyManager != null && provider != null) {
            if (inCallAdapter != null) {
                telephonyManager.listen(inCallAdapter, PhoneStateListener.LISTEN_NONE);
                // Nulling each adapter makes a repeated stop a no-op.
                inCallAdapter = null;
            }
            if (outCallAdapter != null) {
                telephonyManager.listen(outCallAdapter, PhoneStateListener.LISTEN_NONE);
                outCallAdapter = null;
            }
        }
    }

    class HTC328PhoneStateListenerAdapter extends PhoneStateListener {
        private PhoneStateListener listener;

        public HTC328PhoneStateListenerAdapter(PhoneStateListener listener) {
            this.listener = listener;
        }

        /**
         * Only this Ext callback updates cardNo and forwards. The adapter does not override the
         * plain onCallStateChanged, so that callback keeps PhoneStateListener's default and
         * reaches no monitor.
         */
        public void onCallStateChangedExt(int state, String incomingNumber, int card) {
            cardNo = card;
            Log.i("cardNO:", cardNo + "");
            if (1 == cardNo) {
            }
            listener.onCallStateChanged(state, incomingNumber);
        }
    }
}
