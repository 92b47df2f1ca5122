package com.evrovan.framework.passport.account;

/**
 * Result of a login request.
 */
public interface LoginCallback {
    void onSuccess();

    void onFail(String error);
}
