/*
 * Receives the two flags a TagSyncTask run reports.
 */
package com.evrovan.framework.sync;

public interface SyncCallback {
    void onResult(boolean tagUpdated, boolean tagOk);
}
