/*
 * Supplies the framework's app identity values: a fixed channel, a device id and the package
 * version name. The device id comes from telephony first and falls back to the Android id. Only
 * the application context is stored, so keeping this object does not keep an Activity alive.
 */
package com.evrovan.dictation.startup;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.framework.sys.AppInfo;

/**
 * Version from the package, device id from telephony or else the Android id. None returns null.
 */
public class DictationAppInfo extends AppInfo {

    private static final String CHANNEL = "default";

    private final Context context;

    public DictationAppInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getImei() {
        String imei = null;
        try {
            // The catch covers a SecurityException when phone-state permission is missing and a
            // NullPointerException when the device has no telephony service.
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            // no permission or no telephony
        }
        // TextUtils.isEmpty treats null and "" alike, so a caught failure or a blank device id
        // both fall through to the Android id.
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Settings.Secure.getString can return null, so callers get "" rather than null.
        return imei == null ? "" : imei;
    }

    @Override
    public String getVersion() {
        try {
            // Looking up the app's own package should always succeed; the catch exists only
            // because NameNotFoundException is checked.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
