/*
 * Receives upload progress, completion and failure, and answers cancellation checks.
 */
package com.evrovan.framework.upload;

public interface UploadCallback {
    void onComplete(int length);

    void onProgress(int offset, int total);

    void onFailed(int offset, int total, int resultCode, long startTime);

    boolean isCancelled();
}
