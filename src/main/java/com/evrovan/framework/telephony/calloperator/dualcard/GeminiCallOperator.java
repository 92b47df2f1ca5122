/*
 * Handles a setup where TelephonyManager has a listenGemini(listener, events, card) method.
 * isAvailable looks that method up and caches it. startListening then registers the given
 * provider's monitors for card 0 and a freshly created copy's monitors for card 1, keeping the
 * copy so stopListening can unregister both. Ending a call tries endCallGemini on card 0 through
 * the ITelephony binder, then falls back to the base path.
 */
package com.evrovan.framework.telephony.calloperator.dualcard;

import android.telephony.PhoneStateListener;

import com.evrovan.framework.telephony.service.MonitorProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GeminiCallOperator extends DualCardOperator {
    /**
     * Set only by isAvailable, but startListening and stopListening invoke it directly, so
     * isAvailable must have returned true first.
     */
    private Method listenGeminiMethod;
    private MonitorProvider secondProvider;

    @Override
    protected boolean doEndCall() {
        boolean result;
        Class<?>[] paramTypes = {int.class};
        // Always asks for card 0; a false, null or non-reachable result falls through to
        // super.doEndCall.
        Object[] params = {0};
        Object obj = invokeOperatorMethod(getITelephony(), "endCallGemini", paramTypes, params);
        boolean res = obj != null && (boolean) obj;
        if (res) {
            result = true;
        } else {
            result = super.doEndCall();
        }
        return result;
    }

    private void listenGemini(PhoneStateListener l1, PhoneStateListener l2) {
        try {
            Object[] params1 = new Object[]{l1,
                    PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CALL_STATE, 0};
            listenGeminiMethod.invoke(telephonyManager, params1);
            Object[] params2 = new Object[]{l2,
                    PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CALL_STATE, 1};
            listenGeminiMethod.invoke(telephonyManager, params2);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startListening(MonitorProvider provider) {
        if (provider != null) {
            // A second provider of the same class supplies distinct monitor objects for card 1, so
            // each card's events reach separate listeners.
            MonitorProvider mp2 = createInstance(provider);
            secondProvider = mp2;
            listenGemini(provider.getInCallMonitor(), mp2.getInCallMonitor());
            listenGemini(provider.getOutCallMonitor(), mp2.getOutCallMonitor());
        }
    }

    @Override
    public void stopListening(MonitorProvider provider) {
        if (provider != null && secondProvider != null) {
            try {
                listenGeminiMethod.invoke(telephonyManager, provider.getInCallMonitor(), PhoneStateListener.LISTEN_NONE, 0);
                listenGeminiMethod.invoke(telephonyManager, secondProvider.getInCallMonitor(), PhoneStateListener.LISTEN_NONE, 1);
                listenGeminiMethod.invoke(telephonyManager, provider.getOutCallMonitor(), PhoneStateListener.LISTEN_NONE, 0);
                listenGeminiMethod.invoke(telephonyManager, secondProvider.getOutCallMonitor(), PhoneStateListener.LISTEN_NONE, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so that a second stop is a no-op until the next start.
            secondProvider = null;
        }
    }

    @Override
    public boolean isAvailable() {
        try {
            Class<?> telManagerClass = Class.forName("android.telephony.TelephonyManager");
            listenGeminiMethod = telManagerClass.getDeclaredMethod("listenGemini", PhoneStateListener.class,
                    Integer.TYPE, Integer.TYPE);
            // Any lookup failure lands in a catch and yields false; the three lookup exceptions
            // are not logged, while other exceptions are.
            return listenGeminiMethod != null;
        } catch (ClassNotFoundException e) {
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
