/*
 * Handles a multi-SIM setup detected through MSimTelephonyManager and
 * TelephonyManager.isMultiSimEnabled. Monitoring tags one listener of each pair with subscription
 * 0 and the other with 1 by writing PhoneStateListener's private mSubscription field, then
 * registers both on the default manager. It also records both cards' subscriber IDs and loads a
 * MultiSIMUtils helper. Ending a call uses that helper's endDulCall when it loaded, otherwise the
 * ITelephony binder, and in each case falls back to the base path. The second provider created at
 * start is kept so stopListening can unregister its monitors.
 */
package com.evrovan.framework.telephony.calloperator.dualcard;

import android.content.Context;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;

import com.android.internal.telephony.ITelephony;
import com.evrovan.framework.telephony.service.MonitorProvider;
import com.evrovan.framework.util.ReflectUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class MultiSimCallOperator extends DualCardOperator {
    /**
     * This and multiSimUtils are filled only by loadMultiSimUtils during startListening, so
     * doEndCall uses the helper only after monitoring has started.
     */
    private Method endDualCallMethod;
    private Object multiSimUtils;
    private MonitorProvider secondProvider;
    /**
     * Static, so the list is shared by every instance and replaced on each setupListeners call;
     * entries are null where an ID can't be read.
     */
    private static ArrayList<String> subscriberIds;

    private boolean hasMultiSimUtils() {
        return endDualCallMethod != null && multiSimUtils != null;
    }

    /**
     * Both lookups happen before invoke. If getDefault throws, endDualCallMethod is set but
     * multiSimUtils stays null, and hasMultiSimUtils still reports false.
     */
    private void loadMultiSimUtils() {
        try {
            Class<?> multiSimUtlsClass = Class.forName("android.provider.MultiSIMUtils");
            Method method = multiSimUtlsClass.getMethod("getDefault", new Class[]{Context.class});
            endDualCallMethod = multiSimUtlsClass.getMethod("endDulCall", new Class[0]);
            // getDefault is invoked as a static method, so the first argument to invoke is
            // ignored.
            multiSimUtils = method.invoke(multiSimUtlsClass, new Object[]{context});
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private boolean endDualCall() {
        boolean result = false;
        try {
            Object obj = endDualCallMethod.invoke(multiSimUtils, new Object[0]);
            result = obj != null && (boolean) obj;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getSubscriberId(int index) {
        String subscriberId = null;
        try {
            Method method = Class.forName("android.telephony.MSimTelephonyManager").
                    getDeclaredMethod("getSubscriberId", new Class[]{int.class});
            // Any reflective failure is logged and leaves the result null; a non-null result is
            // converted with toString.
            Object obj = method.invoke(telephonyManager, new Object[]{index});
            if (obj != null) {
                subscriberId = obj.toString();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return subscriberId;
    }

    @Override
    protected boolean doEndCall() {
        boolean result = false;
        if (hasMultiSimUtils()) {
            // Short-circuit evaluation: super.doEndCall runs only if the helper reports false.
            result = endDualCall() || super.doEndCall();
        } else {
            try {
                ITelephony iTelephony = getITelephony();
                if (iTelephony != null) {
                    // If the binder's endCall is not Boolean.TRUE, super.doEndCall runs, which
                    // tries the same binder call again before the TelephonyManager method.
                    return Boolean.TRUE.equals(ReflectUtil.invokeMethod(iTelephony, "endCall", null, new Object[0])) || super.doEndCall();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = super.doEndCall();
        }
        return result;
    }

    @Override
    public boolean isAvailable() {
        // Requires both a phone count of exactly 2 and the multi-SIM flag; any reflective failure
        // gives false.
        return isDualSimEnabled(context) && telephonyManager != null;
    }

    private void setupListeners(PhoneStateListener l1, PhoneStateListener l2) {
        try {
            // The private field is written before registration, tagging which subscription each
            // listener follows: the first argument gets 0 and the second gets 1.
            Field msubscription = PhoneStateListener.class.getDeclaredField("mSubscription");
            msubscription.setAccessible(true);
            msubscription.set(l1, 0);
            msubscription.set(l2, 1);
            Method listen = telephonyManager.getClass().getMethod("listen",
                    new Class[]{PhoneStateListener.class, Integer.TYPE});
            listen.invoke(telephonyManager, new Object[]{l1,
                    PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CALL_STATE});
            listen.invoke(telephonyManager, new Object[]{l2,
                    PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CALL_STATE});
            // Recreated on each call, so after startListening it holds the IDs read during the
            // second setupListeners call.
            subscriberIds = new ArrayList<String>();
            subscriberIds.add(getSubscriberId(0));//sim1 id
            subscriberIds.add(getSubscriberId(1));//sim2 id
            loadMultiSimUtils();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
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
        if (telephonyManager != null && provider != null) {
            try {
                PhoneStateListener l1 = provider.getInCallMonitor();
                PhoneStateListener l2 = provider.getOutCallMonitor();
                // newInstance needs an accessible no-argument constructor. If it fails, nothing is
                // registered and secondProvider keeps its old value.
                MonitorProvider mp = provider.getClass().newInstance();
                secondProvider = mp;
                PhoneStateListener l3 = mp.getInCallMonitor();
                PhoneStateListener l4 = mp.getOutCallMonitor();
                // Pairs each of the first provider's monitors with the same kind from the copy, so
                // card 0 and card 1 get separate incoming and separate outgoing listeners.
                setupListeners(l1, l3);
                setupListeners(l2, l4);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stopListening(MonitorProvider provider) {
        // The base method unregisters the given provider's monitors; the second provider's
        // monitors are handled here.
        super.stopListening(provider);
        if (telephonyManager != null && secondProvider != null) {
            telephonyManager.listen(secondProvider.getInCallMonitor(), PhoneStateListener.LISTEN_NONE);
            telephonyManager.listen(secondProvider.getOutCallMonitor(), PhoneStateListener.LISTEN_NONE);
            secondProvider = null;
        }
    }

    private boolean isDualSimEnabled(Context context) {
        int phoneCount = getPhoneCount();
        try {
            Class<?> msimTmClass = Class.forName("android.telephony.TelephonyManager");
            Object telephonyManager = msimTmClass.getMethod("getDefault").invoke(null);
            // Reflective calls on TelephonyManager, unlike getPhoneCount, which uses
            // MSimTelephonyManager; a missing class or method makes the result false.
            boolean isMultiSimEnabled = (boolean) msimTmClass.getMethod("isMultiSimEnabled").invoke(telephonyManager);
            return phoneCount == 2 && isMultiSimEnabled;
        } catch (Exception e) {
            return false;
        }
    }

    private int getPhoneCount() {
        int phoneCount = 0;
        try {
            Class<?> msimTmClass = Class.forName("android.telephony.MSimTelephonyManager");
            Object telephonyManager = msimTmClass.getMethod("getDefault").invoke(null);
            // Returns 0 when the class, the method or the cast fails.
            phoneCount = (int) msimTmClass.getMethod("getPhoneCount").invoke(telephonyManager);
            return phoneCount;
        } catch (Exception e) {
            return phoneCount;
        }
    }
}
