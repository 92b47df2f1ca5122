package com.evrovan.framework.notify;

import com.evrovan.framework.sync.core.SyncCallback;

/**
 * Requests a background sync. sync(cb) also broadcasts; sync(cb, broadcast) lets the caller choose.
 */
public interface NotifyCallback {
    void sync(SyncCallback callback);

    void sync(SyncCallback callback, boolean broadcast);
}
