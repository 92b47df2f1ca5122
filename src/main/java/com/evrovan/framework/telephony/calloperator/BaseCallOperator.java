/*
 * Ends calls and registers call-state listeners on the default TelephonyManager. endCall silences
 * the ringer if it was audible, ends the call through doEndCall, then puts the ringer mode back.
 * doEndCall first tries the ITelephony binder fetched reflectively, then an endCall method on
 * TelephonyManager itself. Listening registers a MonitorProvider's incoming and outgoing monitors
 * for call-state changes, and stopping unregisters the same two objects. Subclasses override
 * doEndCall, getITelephony, listening and availability for other phone setups.
 */
package com.evrovan.framework.telephony.calloperator;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.telephony.service.MonitorProvider;
import com.evrovan.framework.util.ReflectUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BaseCallOperator implements CallOperator {
    /**
     * Read at field initialisation, before the constructor body runs, so the SystemHolder context
     * must be set before any operator is constructed.
     */
    protected Context context = SystemHolder.getInstance().getContext();
    protected TelephonyManager telephonyManager;
    private AudioManager audioManager;
    private boolean silentMode;
    private int ringerMode;

    public BaseCallOperator() {
        Object tm = context.getSystemService(Context.TELEPHONY_SERVICE);
        // Stays null if the service is missing or of another type; isAvailable, the listening
        // methods and both end-call paths check for that.
        telephonyManager = tm instanceof TelephonyManager ? (TelephonyManager) tm : null;
        saveRingerMode();
    }

    private void saveRingerMode() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            ringerMode = audioManager.getRingerMode();
            // Vibrate counts as silent too, so the ringer mode is changed and restored only when
            // the phone was ringing aloud.
            silentMode = ringerMode == AudioManager.RINGER_MODE_SILENT ||
                    ringerMode == AudioManager.RINGER_MODE_VIBRATE;
        }
    }

    public TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

    private void muteRinger() {
        // Re-reads the mode just before muting, so restoreRinger puts back the mode in force at
        // this call rather than the one seen at construction.
        saveRingerMode();
        if (!silentMode && audioManager != null) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

    private void restoreRinger() {
        if (!silentMode && audioManager != null) {
            audioManager.setRingerMode(ringerMode);
        }
    }

    /**
     * Tries the ITelephony binder first, then a reflective endCall on TelephonyManager. Returns
     * false when neither is reachable, and false on any exception.
     */
    protected boolean doEndCall() {
        boolean result;
        try {
            ITelephony iTelephony = getITelephony();
            if (iTelephony != null) {
                // Boolean.TRUE.equals treats a null or non-Boolean result as failure without
                // needing a cast.
                result = Boolean.TRUE.equals(ReflectUtil.invokeMethod(iTelephony, "endCall", null, new Object[0]));
            } else if (telephonyManager != null) {
                Object obj = ReflectUtil.invokeMethod(telephonyManager, "endCall", null, new Object[0]);
                // A non-null result that is not a Boolean throws ClassCastException here, which
                // the catch below turns into false.
                result = obj != null && (boolean) obj;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    public boolean endCall() {
        boolean result = false;
        try {
            // The ringer is muted for the duration of doEndCall and restored right after, whatever
            // doEndCall returns.
            muteRinger();
            result = doEndCall();
            restoreRinger();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected ITelephony getITelephony() {
        ITelephony iTelephony = null;
        if (telephonyManager != null) {
            try {
                // Reached through getDeclaredMethod and setAccessible, so the method need not be
                // public; any reflective failure is logged and yields null.
                Method method = TelephonyManager.class.getDeclaredMethod("getITelephony");
                method.setAccessible(true);
                iTelephony = (ITelephony) method.invoke(telephonyManager);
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
        return iTelephony;
    }

    @Override
    public void startListening(MonitorProvider provider) {
        if (telephonyManager != null && provider != null) {
            // Both monitors listen only for call-state changes, on the same manager.
            telephonyManager.listen(provider.getInCallMonitor(), PhoneStateListener.LISTEN_CALL_STATE);
            telephonyManager.listen(provider.getOutCallMonitor(), PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public void stopListening(MonitorProvider provider) {
        if (telephonyManager != null && provider != null) {
            // LISTEN_NONE unregisters a listener, so the provider must return the same monitor
            // objects it returned when listening started.
            telephonyManager.listen(provider.getInCallMonitor(), PhoneStateListener.LISTEN_NONE);
            telephonyManager.listen(provider.getOutCallMonitor(), PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public boolean isAvailable() {
        return telephonyManager != null;
    }
}
