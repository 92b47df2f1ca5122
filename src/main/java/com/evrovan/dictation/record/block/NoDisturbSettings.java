/*
 * Keeps two preference values: whether a recording is running with no-disturb in effect, and when
 * recording was last paused. RecordNoDisturbInCallEvent reads both to decide whether to reject a
 * call.
 */
package com.evrovan.dictation.record.block;

import com.evrovan.framework.util.PreferenceUtil;

public class NoDisturbSettings {

    public static boolean isRecordingNoDisturb() {
        return PreferenceUtil.getBoolean("no_disturb_setting_recording", false);
    }

    public static void setRecordingNoDisturb(boolean recording) {
        PreferenceUtil.putBoolean("no_disturb_setting_recording", recording);
    }

    public static void setPauseTime(long currentTimeMillis) {
        PreferenceUtil.putLong("no_disturb_setting_recording_pausetime", currentTimeMillis);
    }

    public static long getPauseTime() {
        // Defaults to 0, so when no pause was stored the one-second grace check in the call
        // handler can never pass.
        return PreferenceUtil.getLong("no_disturb_setting_recording_pausetime", 0l);
    }
}
