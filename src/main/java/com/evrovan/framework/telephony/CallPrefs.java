/*
 * Keeps the current call's bookkeeping as key/value entries through PreferenceUtil, behind one
 * shared instance: call type, call state, incoming and outgoing numbers, ring, hook-off and
 * hang-up timestamps, and the redirect and hang-up-by-app flags. Each getter reads with a fixed
 * default, so an entry that was never written reads as that default. The reset methods clear
 * related entries together. resetInCall and resetOutCall clear one direction's number and times,
 * while resetAll clears the state, the type and the two flags.
 */
package com.evrovan.framework.telephony;

import com.evrovan.framework.util.PreferenceUtil;

public class CallPrefs {
    private static final String KEY_IS_HANG_UP_BY_APP = "key_is_hang_up_by_app";
    private static final String KEY_CALL_EVENT_REDIRECT = "key_call_event_redirect";
    private static final String KEY_TIME_IN_CALL_RING = "key_time_in_call_ring";
    private static final String KEY_TIME_IN_CALL_HOOKOFF = "key_time_in_call_hookoff";
    private static final String KEY_TIME_IN_CALL_HANGUP = "key_time_in_call_hangup";
    private static final String KEY_TIME_OUT_CALL_HOOKOFF = "key_time_out_call_hookoff";
    private static final String KEY_TIME_OUT_CALL_HANGUP = "key_time_out_call_hangup";
    private static final String KEY_CALL_TYPE = "key_call_type";
    private static final String KEY_OUT_CALL_NUMBER = "key_out_call_number";
    private static final String KEY_IN_CALL_NUMBER = "key_in_call_number";
    private static final String KEY_CALL_STATE_PREF = "key_call_state";

    /**
     * Created when the class loads, so getInstance needs no lazy check or locking.
     */
    private static CallPrefs instance = new CallPrefs();

    private CallPrefs() {
    }

    public static CallPrefs getInstance() {
        return instance;
    }

    public void enableCallEventRedirect() {
        PreferenceUtil.putBoolean(KEY_CALL_EVENT_REDIRECT, true);
    }

    public boolean isCallEventRedirect() {
        return PreferenceUtil.getBoolean(KEY_CALL_EVENT_REDIRECT, false);
    }

    /**
     * Private, so the redirect flag is switched off only through resetAll.
     */
    private void disableCallEventRedirect() {
        PreferenceUtil.putBoolean(KEY_CALL_EVENT_REDIRECT, false);
    }

    public void setRingTime(long val) {
        PreferenceUtil.putLong(KEY_TIME_IN_CALL_RING, val);
    }

    /**
     * Zero is the cleared value for the timestamps here; isTimeOutCall relies on it for the
     * outgoing hook-off time.
     */
    public void resetRingTime() {
        setRingTime(0);
    }

    public void setHookOffTime(long val) {
        PreferenceUtil.putLong(KEY_TIME_IN_CALL_HOOKOFF, val);
    }

    public void resetHookOffTime() {
        setHookOffTime(0);
    }

    public void setHangUpTime(long val) {
        PreferenceUtil.putLong(KEY_TIME_IN_CALL_HANGUP, val);
    }

    public void setHangUpByApp(boolean is) {
        PreferenceUtil.putBoolean(KEY_IS_HANG_UP_BY_APP, is);
    }

    /**
     * True only for a positive stored hook-off time. The default 0 and the value written by
     * resetTimeOutHookOffTime both read as false, as would a negative value.
     */
    public boolean isTimeOutCall() {
        return getTimeOutHookOffTime() > 0;
    }

    public void setTimeOutHookOffTime(long val) {
        PreferenceUtil.putLong(KEY_TIME_OUT_CALL_HOOKOFF, val);
    }

    public long getTimeOutHookOffTime() {
        return PreferenceUtil.getLong(KEY_TIME_OUT_CALL_HOOKOFF, 0);
    }

    public void resetTimeOutHookOffTime() {
        setTimeOutHookOffTime(0);
    }

    public void setTimeOutHangUpTime(long val) {
        PreferenceUtil.putLong(KEY_TIME_OUT_CALL_HANGUP, val);
    }

    /**
     * Both checks read the same entry with default -1. An unset or reset type (-1) is therefore
     * neither incoming (1) nor outgoing (2), and any other stored value is also neither.
     */
    public boolean isIncoming() {
        return PreferenceUtil.getInt(KEY_CALL_TYPE, -1) == 1;
    }

    public boolean isOutgoing() {
        return PreferenceUtil.getInt(KEY_CALL_TYPE, -1) == 2;
    }

    public void setCallType(int val) {
        PreferenceUtil.putInt(KEY_CALL_TYPE, val);
    }

    /**
     * -1 matches the read default, so a reset type behaves exactly like one that was never set.
     */
    public void resetCallType() {
        setCallType(-1);
    }

    /**
     * Returns the empty string, not null, when nothing has been stored.
     */
    public String getInCallNumber() {
        return PreferenceUtil.getString(KEY_IN_CALL_NUMBER, "");
    }

    public void setInCallNumber(String val) {
        PreferenceUtil.putString(KEY_IN_CALL_NUMBER, val);
    }

    public void resetInCallNumber() {
        setInCallNumber("");
    }

    public String getOutCallNumber() {
        return PreferenceUtil.getString(KEY_OUT_CALL_NUMBER, "");
    }

    public void setOutCallNumber(String val) {
        PreferenceUtil.putString(KEY_OUT_CALL_NUMBER, val);
    }

    public void resetOutCallNumber() {
        setOutCallNumber("");
    }

    public void setCallState(int val) {
        PreferenceUtil.putInt(KEY_CALL_STATE_PREF, val);
    }

    public void resetCallState() {
        setCallState(0);
    }

    /**
     * Leaves the outgoing hang-up time, call type and call state in place; resetAll covers the
     * type and state.
     */
    public void resetOutCall() {
        resetOutCallNumber();
        resetTimeOutHookOffTime();
    }

    /**
     * Leaves the incoming hang-up time in place; setHangUpTime is the only writer of that entry.
     */
    public void resetInCall() {
        resetInCallNumber();
        resetHookOffTime();
        resetRingTime();
    }

    /**
     * Does not clear numbers or timestamps, so a full reset also needs resetInCall and
     * resetOutCall.
     */
    public void resetAll() {
        resetCallState();
        resetCallType();
        disableCallEventRedirect();
        setHangUpByApp(false);
    }
}
