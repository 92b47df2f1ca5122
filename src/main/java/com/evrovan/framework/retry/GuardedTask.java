/*
 * Runs a wrapped Callable with at most one run in progress at a time, guarded by a compare-and-set
 * flag. run and execute take the flag and run on the calling thread; runAsync takes it first and
 * then runs on a new thread. runTask always clears the flag when the task ends. A caller that
 * finds the flag set gets null or false at once rather than waiting.
 */
package com.evrovan.framework.retry;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class GuardedTask {

    private Callable<?> mTask;
    private AtomicBoolean mRunning = new AtomicBoolean(false);

    public GuardedTask(Callable<?> task) {
        mTask = task;
    }

    /**
     * 得到锁
     */
    protected boolean acquire() {
        return mRunning.compareAndSet(false, true);
    }

    /**
     * 释放锁
     */
    protected void release() {
        mRunning.set(false);
    }

    /**
     * 执行任务
     * Note: 执行前先获取锁
     *
     * @return <code>Boolean</code>表示任务执行结果
     */
    public Object execute() {
        return run(null);
    }

    public Object run(Object arg) {
        return acquire() ? runTask(arg) : null;
    }

    /**
     * 异步执行未完成过的任务
     *
     * @param arg 执行参数
     */
    public boolean runAsync(final Object arg) {
        boolean acquired = acquire();
        if (!acquired) {
            return false;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                runTask(arg);
            }
        }).start();

        return true;
    }

    protected Boolean invoke(Object arg) throws Exception {
        Boolean result = null;
        if (mTask instanceof ConditionalCallable && arg != null) {
            result = ((ConditionalCallable) mTask).call(arg);
        } else {
            // A result that is not a Boolean throws ClassCastException here, which runTask reports
            // as false.
            result = (Boolean) mTask.call();
        }

        return result;
    }

    private Boolean runTask(Object arg) {
        try {
            return invoke(arg);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release();
        }

        return false;
    }
}
