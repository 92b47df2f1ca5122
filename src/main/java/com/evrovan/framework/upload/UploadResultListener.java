/*
 * Receives one pass's completed and pending counts with a reason.
 */
package com.evrovan.framework.upload;

public interface UploadResultListener {

    void onResult(int finish, int pending, int reason);
}
