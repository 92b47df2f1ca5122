package com.evrovan.framework.net;

/**
 * NetworkStateManager calls this from its refresh task.
 */
public interface RefreshCallback {
    /**
     * Called when a refresh runs.
     */
    void onRefresh();
}
