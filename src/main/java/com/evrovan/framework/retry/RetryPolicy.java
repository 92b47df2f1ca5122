/*
 * Decides when a retried job may run again and counts its failed tries, keeping both in shared
 * preferences: the last attempt time under key and the try count under key plus "_retry". canRetry
 * first waits out the interval since the stored time. It then allows a run always, or without
 * alwaysRetry only on Wi-Fi or when no status is given. Policies built with the same key share
 * this state.
 */
package com.evrovan.framework.retry;

import com.evrovan.framework.net.NetworkStatus;
import com.evrovan.framework.util.PreferenceUtil;

public class RetryPolicy {

    private final long intervalMs;
    private final String key;
    private final String retryKey;
    private final boolean alwaysRetry;
    private final int maxRetries;

    public RetryPolicy(long intervalInMillis, String key, int maxRetries, boolean alwaysRetry) {
        intervalMs = intervalInMillis;
        this.key = key;
        this.retryKey = this.key + "_retry";
        this.alwaysRetry = alwaysRetry;
        this.maxRetries = maxRetries;
    }

    /**
     * 若本策略允许,是否可以执行
     */
    public boolean canRetry(NetworkStatus status) {
        boolean intervalPassed = System.currentTimeMillis() - lastAttemptTime() >= intervalMs;
        if (!intervalPassed) {
            return false;
        }

        boolean result = alwaysRetry;
        if (!result) {
            if (status == null || status.isWifiConnected()) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 记录此次执行任务的时间
     */
    public void recordAttempt() {
        PreferenceUtil.putLong(key, System.currentTimeMillis());
    }

    /**
     * 最近一次执行任务的时间
     */
    public long lastAttemptTime() {
        return PreferenceUtil.getLong(key, 0);
    }

    /**
     * 增加重试次数,并判断是否已经达到最大重试次数
     */
    public boolean incrementAndCheck() {
        long retries = PreferenceUtil.getLong(retryKey, 0);
        PreferenceUtil.putLong(retryKey, retries + 1);
        // With maxRetries 3 the stored count goes 0 to 1 and 1 to 2 returning false, then 2 to 3
        // returning true.
        return retries + 1 >= maxRetries;
    }

    /**
     * 清除当前的保存的重试次数
     */
    public void reset() {
        PreferenceUtil.remove(retryKey);
    }
}
