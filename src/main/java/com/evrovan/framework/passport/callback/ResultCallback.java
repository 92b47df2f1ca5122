package com.evrovan.framework.passport.callback;

/**
 * The outcome of a share handed to another app.
 */
public interface ResultCallback {
    void onSuccess();

    void onFail(String message);
}
