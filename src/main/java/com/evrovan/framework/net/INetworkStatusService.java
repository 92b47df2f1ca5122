/*
 * Supplies the current network status and accepts connection-change reports.
 */
package com.evrovan.framework.net;

public interface INetworkStatusService {

    public INetworkStatus currentNetworkStatus();

    public void notifyNetworkStatusChange(boolean bConn);
}
