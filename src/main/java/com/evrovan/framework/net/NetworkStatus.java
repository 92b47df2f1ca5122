package com.evrovan.framework.net;

/**
 * Read-only connectivity checks; ConnectivityStatus returns false on any error.
 */
public interface NetworkStatus {
    /**
     * Determine if the device is connected to WiFi.
     *
     * @return True if connected.
     */
    boolean isWifiConnected();

    /**
     * Determine if any connectivity is available.
     *
     * @return True if connected.
     */
    boolean isNetworkAvailable();
}
