/*
 * Contract for running work on the main thread after a delay or on background threads, and for
 * cancelling it.
 */
package com.evrovan.framework.thread;

import java.util.concurrent.Future;

/**
 * 任务调度器
 */
public interface TaskScheduler {

    /**
     * 延迟执行任务(主线程)
     */
    void postDelayed(Runnable r, long delayMillis);

    /**
     * 提交任务
     */
    Future<?> submit(Runnable r);

    void cancel(Runnable r, Future<?> f);
}
