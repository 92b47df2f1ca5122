package com.evrovan.framework.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程消息服务: posts and removes runnables on the main thread. A component of the system
 * context.
 */
public class HandlerService extends Handler {

    public HandlerService() {
        super(Looper.getMainLooper());
    }
}
