package com.evrovan.dictation.history.listener;

/**
 * The outcome of a sign-in the list asked for: onLoginResult(true) after a sign-in that just
 * succeeded, onLoginResult(false) when the account was signed in already, onLoginFailed when the
 * sign-in failed.
 */
public interface LoginListener {

    void onLoginResult(boolean loginSuccess);

    void onLoginFailed();
}
