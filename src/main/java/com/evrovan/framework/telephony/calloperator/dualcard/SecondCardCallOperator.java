/*
 * Treats a "phone2" system service as the primary manager and the default phone service as the
 * other card. Construction discards the default manager the base set up, and keeps "phone2" only
 * if it is a TelephonyManager. startListening registers the provider's monitors on that manager.
 * It then builds a throwaway DualCardOperator just to obtain the default TelephonyManager, and
 * registers a fresh provider copy's monitors there. stopListening reverses both, reusing the kept
 * copy when there is one.
 */
package com.evrovan.framework.telephony.calloperator.dualcard;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.evrovan.framework.telephony.service.MonitorProvider;

public class SecondCardCallOperator extends DualCardOperator {
    /**
     * Re-fetched on each start and stop from a new DualCardOperator rather than kept between them.
     */
    private TelephonyManager secondManager = null;
    private MonitorProvider secondProvider = null;

    public SecondCardCallOperator() {
        super();
        // Cleared first, so a failed or mismatched "phone2" lookup leaves the operator
        // unavailable.
        this.telephonyManager = null;
        try {
            Object tm = context.getSystemService("phone2");
            if (tm instanceof TelephonyManager) {
                this.telephonyManager = (TelephonyManager) tm;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same check as the base class, but applied to the "phone2" manager set in the constructor.
     */
    @Override
    public boolean isAvailable() {
        return telephonyManager != null;
    }

    @Override
    public void startListening(MonitorProvider provider) {
        if (telephonyManager != null) {
            PhoneStateListener l1 = provider.getInCallMonitor();
            PhoneStateListener l2 = provider.getOutCallMonitor();
            telephonyManager.listen(l1, PhoneStateListener.LISTEN_CALL_STATE);
            telephonyManager.listen(l2, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // A new DualCardOperator runs BaseCallOperator's constructor, so its manager is the
        // default phone service, and it also re-reads the ringer mode.
        DualCardOperator dco = new DualCardOperator();
        secondManager = dco.getTelephonyManager();
        if (secondManager != null) {
            try {
                MonitorProvider mp2 = provider.getClass().newInstance();
                secondProvider = mp2;
                PhoneStateListener l3 = mp2.getInCallMonitor();
                PhoneStateListener l4 = mp2.getOutCallMonitor();
                secondManager.listen(l3, PhoneStateListener.LISTEN_CALL_STATE);
                secondManager.listen(l4, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void stopListening(MonitorProvider provider) {
        if (telephonyManager != null) {
            PhoneStateListener l1 = provider.getInCallMonitor();
            PhoneStateListener l2 = provider.getOutCallMonitor();
            telephonyManager.listen(l1, PhoneStateListener.LISTEN_NONE);
            telephonyManager.listen(l2, PhoneStateListener.LISTEN_NONE);
        }
        DualCardOperator dco = new DualCardOperator();
        secondManager = dco.getTelephonyManager();
        if (secondManager != null) {
            try {
                // Prefers the copy kept by startListening, so the same monitor objects get
                // unregistered; a new copy is made only when none was kept.
                MonitorProvider mp2 = secondProvider != null ? secondProvider : provider.getClass().newInstance();
                PhoneStateListener l3 = mp2.getInCallMonitor();
                PhoneStateListener l4 = mp2.getOutCallMonitor();
                secondManager.listen(l3, PhoneStateListener.LISTEN_NONE);
                secondManager.listen(l4, PhoneStateListener.LISTEN_NONE);
                secondProvider = null;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
    }
}
