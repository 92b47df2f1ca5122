/*
 * Adds a persistent retry policy to GuardedTask: execute(status) runs the task on a new thread
 * only when the flag is free and the policy allows, while execute(arg) runs it whenever the flag
 * is free. After a policy-governed run, a success or a failure that brings the count to maxRetries
 * records the attempt time and clears the count, so the interval gate starts from there. An
 * earlier failure only raises the count. A literal null argument selects the NetworkStatus
 * overload, being the more specific type.
 */
package com.evrovan.framework.retry;

import com.evrovan.framework.net.NetworkStatus;

import java.util.concurrent.Callable;

public class RetryTask extends GuardedTask {

    private RetryPolicy mPolicy;
    private boolean isError2Success; //异常情况下是否表示成功

    public RetryTask(Callable<?> task, long intervalInMillis, String key, int maxRetries) {
        this(task, intervalInMillis, key, maxRetries, false, true);
    }

    /**
     * @param task            实际执行的任务,<code>Boolean</code>表示任务执行成功或失败
     * @param intervalInMillis 相邻两次任务的执行间隔
     * @param key             维持状态的key
     * @param maxRetries      最大重试次数
     * @param isError2Success 异常情况下是否表示成功,若成功则接下来的逻辑认为任务已执行成功
     * @param isAlwaysRetry   是否不论网络状态总是允许执行任务
     */
    public RetryTask(Callable<?> task, long intervalInMillis, String key, int maxRetries,
            boolean isError2Success, boolean isAlwaysRetry) {
        super(task);
        mPolicy = new RetryPolicy(intervalInMillis, key, maxRetries, isAlwaysRetry);
        this.isError2Success = isError2Success;
    }

    private boolean runWithRetry(boolean ignoreRetryPolicy, Object arg) {
        boolean result = true;
        try {
            result = invoke(arg);
        } catch (Exception e) {
            e.printStackTrace();
            // A null task result also lands here, since unboxing it to boolean throws.
            result = isError2Success;
        } finally {
            // On success or when the count reaches maxRetries the result becomes true; runs that
            // bypass the policy change no stored state.
            if (!ignoreRetryPolicy && (result || mPolicy.incrementAndCheck())) {
                mPolicy.recordAttempt();
                mPolicy.reset();
                result = true;
            }
            release();
        }

        return result;
    }

    private boolean tryRun(boolean ignoreRetryPolicy, NetworkStatus status) {
        boolean acquired = acquire();
        // The flag is taken before asking the policy and handed back if the policy refuses, so a
        // refused call leaves it free.
        if (acquired && (ignoreRetryPolicy || mPolicy.canRetry(status))) {
            return true;
        } else if (acquired) {
            release();
        }

        return false;
    }

    private boolean runAsync(final boolean ignoreRetryPolicy, NetworkStatus status, final Object arg) {
        boolean mayRun = tryRun(ignoreRetryPolicy, status);
        if (!mayRun) {
            return false;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                runWithRetry(ignoreRetryPolicy, arg);
            }
        }).start();

        return true;
    }

    /**
     * 异步执行未完成过的任务
     */
    public boolean execute(NetworkStatus status) {
        return runAsync(false, status, null);
    }

    /**
     * 调用方已判断网络允许(如保存后的上传、手动刷新): 立即异步执行, 不受重试策略限制;
     * 有arg时交给任务的test
     */
    public boolean execute(Object arg) {
        return runAsync(true, null, arg);
    }
}
