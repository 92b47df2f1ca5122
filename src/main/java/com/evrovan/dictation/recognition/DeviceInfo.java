/*
 * Builds a flat device descriptor string for the speech server. It holds the platform id, host
 * package and version, OS, SDK level, screen size, model, a device identifier, a subscriber id,
 * fixed fields and the network type, followed by a time-based token. The SystemProperties getInt
 * method is looked up once by reflection in the static block and reused for the SDK level.
 * Identifier and subscriber id depend on API level: from Marshmallow on, the Android ID and an
 * empty value are used.
 */
package com.evrovan.dictation.recognition;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;

public class DeviceInfo {
    /**
     * Both stay null if the reflection lookup fails; getSystemPropertyInt then catches the
     * resulting exception and returns its default.
     */
    private static Class<?> systemPropertiesClass = null;
    private static Method getIntMethod = null;

    static {
        try {
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
            getIntMethod = systemPropertiesClass.getDeclaredMethod("getInt",
                    new Class[] { String.class, Integer.TYPE });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String buildDeviceInfo(Context context,
                                         TelephonyManager telephonyManager, ConnectivityManager connectivityManager) {
        StringBuilder deviceInfo = new StringBuilder();

        // Fields are joined in a fixed order with no separator text between them. A null version
        // or identifier is appended as the four characters "null" by StringBuilder.
        deviceInfo.append("").append(getPlatformId())                 // 平台id
                .append("").append(context.getPackageName())           // 宿主包名
                .append("").append(getAppVersion(context))           // 宿主版本号
                .append("").append("")
                .append("").append("Android")                       // 操作系统类型
                .append("").append(getSdkVersion())                 // sdk版本号
                .append("").append("")
                .append("").append(getScreenSize(context))          // 屏幕尺寸
                .append("").append(getDeviceModel())                // 设备型号
                .append("").append(modelEncode1())
                .append("").append(getDeviceIdentifier(context, telephonyManager))             // 设备标识符
                .append("").append(getSubscriberId(telephonyManager))                      // imsi
                .append("").append("460")
                .append("").append("00")
                .append("").append(modelEncode2())
                .append("").append(getNetworkType(connectivityManager));                   // 联网类型

        return appendUniqueToken(deviceInfo.toString());
    }

    private static String appendUniqueToken(String oldDeviceInfo) {
        // buildDeviceInfo always passes a non-null string, so the token is always appended on that
        // path.
        if (oldDeviceInfo != null) {
            String uniqueToken = createUniqueToken();
            return oldDeviceInfo + "" + uniqueToken;
        } else {
            return "";
        }
    }

    /**
     * Returns the host app's versionName, or null when the package manager cannot find the
     * package.
     */
    private static String getAppVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        String version = null;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = null;
        }

        return version;
    }

    private static String getPlatformId() {
        return "2";
    }

    private static int getSdkVersion() {
        return getSystemPropertyInt("ro.build.version.sdk", -1);
    }

    /**
     * Calls SystemProperties.getInt(property, default) through the reflected method; the receiver
     * argument is ignored for a static method. Any failure, including a failed lookup, yields
     * defaultValue, so the SDK level becomes -1.
     */
    private static int getSystemPropertyInt(String property, int defaultValue) {
        int sdkVersion = defaultValue;
        try {
            sdkVersion = (Integer) getIntMethod.invoke(systemPropertiesClass,
                    new Object[] { property, defaultValue });
        } catch (Exception e) {
            e.printStackTrace();
            sdkVersion = defaultValue;
        }
        return sdkVersion;
    }

    private static String getScreenSize(Context context) {
        Configuration cf = context.getResources().getConfiguration();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        String screenSize = "";
        // Puts the shorter portrait width first in both orientations: a 1080x1920 screen gives
        // "10801920" upright, and in landscape (width 1920, height 1080) height comes first,
        // giving the same "10801920".
        if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenSize = Integer.toString(dm.heightPixels) + "" + Integer.toString(dm.widthPixels);
        } else {
            screenSize = Integer.toString(dm.widthPixels) + "" + Integer.toString(dm.heightPixels);
        }

        return screenSize;
    }

    private static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    private static String getDeviceIdentifier(Context context,
                                              TelephonyManager telephonyManager) {
        String deviceId = null;

        // From Marshmallow on only the Android ID is used. Older levels try the telephony device
        // id, then the Wi-Fi MAC address, then the Android ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            if (telephonyManager != null) {
                deviceId = telephonyManager.getDeviceId();
            }

            if (deviceId == null) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        deviceId = wifiInfo.getMacAddress();
                        // Returns at once, so a MAC address never goes through the all-zero check
                        // below.
                        return deviceId;
                    }
                }
            }

            // 检查deviceId是否全为0
            if (deviceId != null) {
                // An id made only of '0' characters, e.g. "000000000000000", is replaced by the
                // Android ID.
                boolean isOAndroid = isRepeatedChar(deviceId, '0');
                if (isOAndroid) {
                    deviceId = getAndroidId(context);
                }
            } else {
                deviceId = getAndroidId(context);
            }
        }

        return deviceId;
    }

    /**
     * True when every character equals ch; null also counts as true.
     */
    private static boolean isRepeatedChar(String str, char ch) {
        if (str != null) {
            int len = str.length();
            for (int i = 0; i < len; ++i) {
                if (str.charAt(i) != ch) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Gives the telephony subscriber id only below Marshmallow and when one is available;
     * otherwise it gives an empty value, so the caller never receives null.
     */
    private static String getSubscriberId(TelephonyManager telephonyManager) {
        String subscriberId = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            subscriberId = "";
        } else {
            if (telephonyManager != null)
                subscriberId = telephonyManager.getSubscriberId();
            if (subscriberId == null)
                subscriberId = "";
        }

        return subscriberId;
    }

    /**
     * Constant filler for its slot in the descriptor, as is modelEncode2.
     */
    private static String modelEncode1() {
        return "";
    }

    private static String modelEncode2() {
        return "";
    }

    /**
     * Returns the ConnectivityManager type constant of the active network, or -1 when no network
     * is active.
     */
    private static int getNetworkType(ConnectivityManager cm) {
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null ? cm.getActiveNetworkInfo().getType() : -1;
    }

    /**
     * Concatenates epoch milliseconds with a random number in 0..9999 without padding, so the
     * length varies: millis 123 and random 42 give "12342".
     */
    private static String createUniqueToken() {
        int random = (int)(Math.random() * 10000.0D);
        return String.valueOf(System.currentTimeMillis()) + String.valueOf(random);
    }
}
