/*
 * Static getters and setters on the SharedPreferences of the SystemContext registered in
 * SystemHolder, so setInstance must have run first. Getters return defVal when the key is absent.
 * Setters and remove commit with apply, which updates memory at once and writes to disk in the
 * background. RetryPolicy keeps its attempt time and counter through these calls.
 */
package com.evrovan.framework.util;

import com.evrovan.framework.sys.SystemHolder;

public class PreferenceUtil {

    public static void putBoolean(String key, boolean val) {
        SystemHolder.getInstance().getPreferences().edit().putBoolean(key, val).apply();
    }

    public static boolean getBoolean(String key, boolean defVal) {
        return SystemHolder.getInstance().getPreferences().getBoolean(key, defVal);
    }

    public static void putLong(String key, long val) {
        SystemHolder.getInstance().getPreferences().edit().putLong(key, val).apply();
    }

    /**
     * Reading a key stored with a different type, such as putInt then getLong, throws
     * ClassCastException.
     */
    public static long getLong(String key, long defVal) {
        return SystemHolder.getInstance().getPreferences().getLong(key, defVal);
    }

    public static void putInt(String key, int val) {
        SystemHolder.getInstance().getPreferences().edit().putInt(key, val).apply();
    }

    public static int getInt(String key, int defVal) {
        return SystemHolder.getInstance().getPreferences().getInt(key, defVal);
    }

    public static void putString(String key, String val) {
        SystemHolder.getInstance().getPreferences().edit().putString(key, val).apply();
    }

    public static String getString(String key, String defVal) {
        return SystemHolder.getInstance().getPreferences().getString(key, defVal);
    }

    public static void remove(String key) {
        SystemHolder.getInstance().getPreferences().edit().remove(key).apply();
    }
}
