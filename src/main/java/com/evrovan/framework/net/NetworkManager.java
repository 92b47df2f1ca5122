package com.evrovan.framework.net;

/**
 * Refresh and dispatch report through callbacks; getStatus returns its result directly.
 */
public interface NetworkManager {
    /**
     * Trigger a refresh.
     */
    void refresh();

    /**
     * Dispatch the current network status.
     *
     * @param noUpdate When true, nothing is dispatched.
     */
    void dispatchStatus(boolean noUpdate);

    /**
     * Get a snapshot of the current network status.
     */
    NetworkStatus getStatus();
}
