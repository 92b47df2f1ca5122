package com.evrovan.framework.schedule;

import android.os.Handler;

import com.evrovan.framework.handler.HandlerService;
import com.evrovan.framework.sys.SystemHolder;

/**
 * 消息调度: hands out the handler on which an event type posts its delayed runnables. Every
 * event type is served by the one main-thread {@link HandlerService} component; a runnable is
 * removed from the handler it was posted to.
 */
public class MessageScheduler {

    private static final MessageScheduler instance = new MessageScheduler();

    public static MessageScheduler getInstance() {
        return instance;
    }

    public Handler getHandler(Class<?> event) {
        return SystemHolder.getInstance().getComponent(HandlerService.class);
    }
}
