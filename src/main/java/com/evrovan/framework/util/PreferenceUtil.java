package com.evrovan.framework.util;

import com.evrovan.framework.sys.SystemHolder;

/**
 * Every call goes to the SystemHolder instance's preferences, so it must be set first.
 */
public class PreferenceUtil {

    public static void putBoolean2(String key, boolean val) {
        // apply() updates memory at once and writes to disk asynchronously, so a following read
        // already sees the new value.
        SystemHolder.getInstance().getPreferences().edit().putBoolean(key, val).apply();
    }

    public static boolean getBoolean2(String key, boolean defVal) {
        return SystemHolder.getInstance().getPreferences().getBoolean(key, defVal);
    }

    public static void putLong2(String key, long val) {
        SystemHolder.getInstance().getPreferences().edit().putLong(key, val).apply();
    }

    public static long getLong2(String key, long defVal) {
        return SystemHolder.getInstance().getPreferences().getLong(key, defVal);
    }

    public static void putInt2(String key, int val) {
        SystemHolder.getInstance().getPreferences().edit().putInt(key, val).apply();
    }

    public static int getInt2(String key, int defVal) {
        return SystemHolder.getInstance().getPreferences().getInt(key, defVal);
    }

    public static void putString2(String key, String val) {
        SystemHolder.getInstance().getPreferences().edit().putString(key, val).apply();
    }

    public static String getString3(String key, String defVal) {
        return SystemHolder.getInstance().getPreferences().getString(key, defVal);
    }

    public static void remove2(String key) {
        SystemHolder.getInstance().getPreferences().edit().remove(key).apply();
    }
}
