package com.evrovan.framework.notify;

import com.evrovan.framework.sync.core.SyncCallback;

/**
 * Requests a background sync. notify also broadcasts; notifyWithFlag lets the caller choose.
 */
public interface NotifyCallback {
    void notify(SyncCallback callback);

    void notifyWithFlag(SyncCallback callback, boolean broadcast);
}
