/*
 * Handles a setup with a SecondaryTelephonyManager registered as the "phone2" service. isAvailable
 * finds and caches that manager. startListening wraps the provider's monitors in adapters on the
 * default manager, and wraps a copy's monitors in SecondaryPhoneStateListener wrappers on the
 * second manager. Ending a call picks the binder by cardIndex: the default manager's when it is 0,
 * the second manager's otherwise, then falls back to the base path. stopListening unregisters
 * whatever adapters and wrappers were registered and clears them.
 */
package com.evrovan.framework.telephony.calloperator.dualcard;

import android.os.RemoteException;
import android.telephony.PhoneStateListener;

import com.android.internal.telephony.ITelephony;
import com.secondary.telephony.SecondaryPhoneStateListener;
import com.secondary.telephony.SecondaryTelephonyManager;
import com.evrovan.framework.telephony.service.MonitorProvider;
import com.evrovan.framework.util.ReflectUtil;

import java.lang.reflect.Method;

public class XT800PlusCallOperator extends DualCardOperator {
    private SecondaryTelephonyManager phone2Manager;
    /**
     * Written only by PhoneStateListenerAdapter, which sets it to 0 on every default-manager
     * call-state change.
     */
    private int cardIndex = 0;
    private PhoneStateListenerAdapter inCallAdapter;
    private PhoneStateListenerAdapter outCallAdapter;
    private PhoneStateWrapper inCallWrapper;
    private PhoneStateWrapper outCallWrapper;

    /**
     * Holds the wrapped monitor for registration on the SecondaryTelephonyManager.
     */
    class PhoneStateWrapper extends SecondaryPhoneStateListener {
        private PhoneStateListener listener;

        public PhoneStateWrapper(PhoneStateListener listener) {
            this.listener = listener;
        }
    }

    class PhoneStateListenerAdapter extends PhoneStateListener {
        private PhoneStateListener listener;

        public PhoneStateListenerAdapter(PhoneStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // The base callback runs first. cardIndex is then reset to 0 before the wrapped
            // monitor sees the change, so a doEndCall made while that monitor handles it targets
            // the default manager.
            super.onCallStateChanged(state, incomingNumber);
            cardIndex = 0;
            listener.onCallStateChanged(state, incomingNumber);
        }
    }

    @Override
    public boolean isAvailable() {
        boolean result = false;
        // Caches phone2Manager as a side effect, so isAvailable must run before startListening for
        // the second card to be monitored.
        Object tm = context.getSystemService("phone2");
        if (tm instanceof SecondaryTelephonyManager) {
            result = true;
            phone2Manager = (SecondaryTelephonyManager) tm;
        }
        return result;
    }

    @Override
    public void startListening(MonitorProvider provider) {
        if (telephonyManager != null) {
            PhoneStateListener l1 = provider.getInCallMonitor();
            PhoneStateListener l2 = provider.getOutCallMonitor();
            inCallAdapter = new PhoneStateListenerAdapter(l1);
            outCallAdapter = new PhoneStateListenerAdapter(l2);
            telephonyManager.listen(inCallAdapter, PhoneStateListener.LISTEN_CALL_STATE);
            telephonyManager.listen(outCallAdapter, PhoneStateListener.LISTEN_CALL_STATE);
        }

        if (phone2Manager != null) {
            // The copy gives the second manager its own monitor objects, separate from those on
            // the default manager.
            MonitorProvider mp2 = createInstance(provider);
            PhoneStateListener l3 = mp2.getInCallMonitor();
            PhoneStateListener l4 = mp2.getOutCallMonitor();
            inCallWrapper = new PhoneStateWrapper(l3);
            outCallWrapper = new PhoneStateWrapper(l4);
            phone2Manager.listen(inCallWrapper, PhoneStateListener.LISTEN_CALL_STATE);
            phone2Manager.listen(outCallWrapper, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public void stopListening(MonitorProvider provider) {
        // Guarded on the adapters, so stopping before starting, or stopping twice, does nothing on
        // that manager.
        if (telephonyManager != null && inCallAdapter != null) {
            telephonyManager.listen(inCallAdapter, PhoneStateListener.LISTEN_NONE);
            telephonyManager.listen(outCallAdapter, PhoneStateListener.LISTEN_NONE);
            inCallAdapter = null;
            outCallAdapter = null;
        }
        if (phone2Manager != null && inCallWrapper != null) {
            phone2Manager.listen(inCallWrapper, PhoneStateListener.LISTEN_NONE);
            phone2Manager.listen(outCallWrapper, PhoneStateListener.LISTEN_NONE);
            inCallWrapper = null;
            outCallWrapper = null;
        }
    }

    @Override
    protected boolean doEndCall() {
        try {
            // super.getITelephony reads the default TelephonyManager, while this class's override
            // reads phone2Manager.
            ITelephony iTelephony = cardIndex == 0 ? super.getITelephony() : getITelephony();
            if (iTelephony != null) {
                // If the chosen binder's endCall isn't TRUE, super.doEndCall retries. The base
                // calls getITelephony virtually, so that retry goes through this class's override
                // and phone2Manager's binder.
                return Boolean.TRUE.equals(ReflectUtil.invokeMethod(iTelephony, "endCall", null, new Object[0])) || super.doEndCall();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.doEndCall();
    }

    /**
     * Returns null when phone2Manager is unset or the reflective call fails. A failed lookup
     * leaves method null, and the exception that causes is caught by the second try.
     */
    @Override
    protected ITelephony getITelephony() {
        ITelephony iTelephony = null;
        Method method = null;
        if (phone2Manager != null) {
            try {
                method = SecondaryTelephonyManager.class.getDeclaredMethod("getITelephony");
                method.setAccessible(true);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            try {
                iTelephony = (ITelephony) method.invoke(phone2Manager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iTelephony;
    }
}
