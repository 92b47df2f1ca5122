package com.evrovan.speech.framework.sync;

/**
 * Waits on a lock until a condition holds.
 */
public class ConditionWaiter {
    private final Object lock;
    private final Condition condition;

    public ConditionWaiter(Object lock, Condition condition) {
        this.lock = lock;
        this.condition = condition;
    }

    /**
     * Called with the lock held; waits until the condition is met, waking on each notify of the
     * lock. An interrupt ends the wait early and stays set on the thread.
     */
    public void waitUntilMet() {
        while (!condition.isMet()) {
            try {
                lock.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public interface Condition {
        boolean isMet();
    }
}
