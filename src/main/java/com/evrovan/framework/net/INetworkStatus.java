/*
 * Read-only queries about Wi-Fi, mobile, any connection and 2G.
 */
package com.evrovan.framework.net;

public interface INetworkStatus {
    public boolean wifiAvailable();

    public boolean wwanAvailable();

    public boolean isNetworkConnected();

    public boolean isNetwork2G();
}
