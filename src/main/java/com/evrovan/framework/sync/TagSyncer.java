/*
 * Starts a tag sync that reports back through a SyncCallback.
 */
package com.evrovan.framework.sync;

public interface TagSyncer {
    void sync(SyncCallback callback);
}
