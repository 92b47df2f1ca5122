/*
 * Answers connectivity queries from the Android connectivity and telephony system services, which
 * the constructor looks up once. Each query returns false when the service it needs is missing.
 * The Wi-Fi, mobile and connected checks also print and swallow any exception, returning false.
 */
package com.evrovan.framework.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

final class NetworkStatusImp implements INetworkStatus {
    private ConnectivityManager mConnManager;
    TelephonyManager telephonyManager;

    public NetworkStatusImp(Context context) {
        // Services are looked up by name; a null lookup leaves the field null, and each query
        // below checks for that before use.
        Object obj = context.getSystemService("connectivity");
        mConnManager = obj == null ? null : (ConnectivityManager) obj;
        obj = context.getSystemService("phone");
        telephonyManager = obj == null ? null : (TelephonyManager) obj;
    }

    @Override
    public boolean wifiAvailable() {
        boolean result = false;
        try {
            if (mConnManager != null) {
                NetworkInfo networkInfo = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null) {
                    // Only the CONNECTED state counts, so CONNECTING or DISCONNECTED give false.
                    result = networkInfo.getState() == NetworkInfo.State.CONNECTED;
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean wwanAvailable() {
        boolean result = false;
        try {
            if (mConnManager != null) {
                NetworkInfo networkInfo = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (networkInfo != null) {
                    result = networkInfo.getState() == NetworkInfo.State.CONNECTED;
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean isNetworkConnected() {
        boolean result = false;
        try {
            // Checks Wi-Fi and mobile first, and only when neither is CONNECTED falls back to the
            // active network, which can be of another type.
            if (wifiAvailable() || wwanAvailable()) {
                result = true;
            } else if (mConnManager != null) {
                NetworkInfo activeNetwork = mConnManager.getActiveNetworkInfo();
                result = activeNetwork != null && activeNetwork.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 判断网络是否是GPRS、EDGE、CDMA等2G网络
     */
    @Override
    public boolean isNetwork2G() {
        if (telephonyManager == null) {
            return false;
        }
        // Only GPRS, EDGE and CDMA count as 2G; any other type, including unknown, gives false.
        int networkType = telephonyManager.getNetworkType();
        return networkType == TelephonyManager.NETWORK_TYPE_GPRS ||
                networkType == TelephonyManager.NETWORK_TYPE_EDGE ||
                networkType == TelephonyManager.NETWORK_TYPE_CDMA;
    }
}
