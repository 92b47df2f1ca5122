package com.evrovan.framework.passport.account;

/**
 * Result of a passport login.
 */
public interface OnLoginListener {
    void onSuccess();

    void onFailed(String message);
}
