package com.evrovan.framework.net;

/**
 * Receives a new ConnectivityStatus each time the status task runs.
 */
public interface NetworkStatusListener {
    /**
     * Called with the current network status.
     *
     * @param status Current network status.
     */
    void checkForUpdate(NetworkStatus status);
}
