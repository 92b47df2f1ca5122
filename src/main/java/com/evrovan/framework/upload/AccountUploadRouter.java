/*
 * Declares getting the current upload store and migrating uploads between accounts.
 */
package com.evrovan.framework.upload;

public interface AccountUploadRouter {
    UploadStore getTask();

    boolean migrate(String userId, String localUserId);
}
