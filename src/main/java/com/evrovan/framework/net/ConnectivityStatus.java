package com.evrovan.framework.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Read-only status of the current network state from one instant in time.
 */
final class ConnectivityStatus implements NetworkStatus {
    /**
     * Either manager may be null if the service is unavailable; every check treats a null
     * ConnectivityManager as not connected.
     */
    private ConnectivityManager connectivityManager;
    TelephonyManager telephonyManager;

    /**
     * Managers are fetched once here; network state is queried again on each method call.
     */
    public ConnectivityStatus(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Determine if the device is connected to WiFi.
     *
     * @return True if connected.
     */
    @Override
    public boolean isWifiConnected() {
        boolean connected = false;

        try {
            if (connectivityManager != null) {
                NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (wifiNetwork != null) {
                    // Only CONNECTED counts; states such as CONNECTING read as false.
                    connected = (wifiNetwork.getState() == NetworkInfo.State.CONNECTED);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return connected;
    }

    /**
     * Determine if the device is connected to a mobile network.
     *
     * @return True if connected.
     */
    public boolean isMobileConnected() {
        boolean connected = false;

        try {
            if (connectivityManager != null) {
                NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                connected = ((mobileNetwork != null)
                        && (mobileNetwork.getState() == NetworkInfo.State.CONNECTED));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return connected;
    }

    /**
     * Determine if any connectivity is available.
     *
     * @return True if connected.
     */
    @Override
    public boolean isNetworkAvailable() {
        boolean connected = false;

        try {
            // Falls back to the active network so other transports, such as Ethernet, still count.
            if (isWifiConnected() || isMobileConnected()) {
                connected = true;
            } else {
                if (connectivityManager != null) {
                    NetworkInfo network = connectivityManager.getActiveNetworkInfo();
                    connected = ((network != null) && (network.isConnected()));
                }
            }
        } catch (Exception ex) {
            // Any exception gives false.
            ex.printStackTrace();
        }

        return connected;
    }
}
