/*
 * Called when a task has finished; it carries no result or error.
 */
package com.evrovan.framework.callback;

/**
 * 任务完成回调
 */
public interface CompletionCallback {

    void onComplete();
}
