/*
 * Keeps named int counters in the preferences from SystemHolder and logs each change under one
 * tag, but only while the static enabled switch is true; otherwise both methods return at once.
 */
package com.evrovan.dictation.record.pages;

import android.util.Log;

import com.evrovan.framework.sys.SystemHolder;

public class SizeLog {

    private static boolean enabled = false;

    /**
     * The read, the add and the synchronous commit run under the class lock: a stored 10 plus
     * detal 5 stores and returns 15. It returns -1 when disabled.
     */
    public synchronized static int addToCounter(String key, int detal, String tag){
        if(!enabled){
            return -1;
        }

        int last = SystemHolder.getInstance().getPreferences().getInt(key, 0);
        int result = last + detal;
        SystemHolder.getInstance().getPreferences().edit().putInt(key, result).commit();

        logDebug(key + "," + tag + "-> old:" + last + ",new:" + result + "，detal:" + (result - last));
        return result;
    }

    public synchronized static void logDebug(String message){
        if(!enabled){
            return;
        }
        Log.d("log_size", message);
    }
}
