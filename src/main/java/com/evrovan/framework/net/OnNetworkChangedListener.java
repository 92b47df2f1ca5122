/*
 * Callback that receives the network status after a connectivity change.
 */
package com.evrovan.framework.net;

public interface OnNetworkChangedListener {
    void onNetworkChanged(INetworkStatus networkStatus);
}
