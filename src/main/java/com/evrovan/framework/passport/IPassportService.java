/*
 * Contract for passport login and logout and for reading the signed-in user's IDs, name and avatar
 * URL.
 */
package com.evrovan.framework.passport;

import android.app.Activity;

import com.evrovan.framework.passport.account.OnLoginListener;

/**
 * 通行证相关操作
 *
 */
public interface IPassportService {
    void login(Activity activity);

    void login(Activity activity, OnLoginListener listener);

    void logout();

    boolean isHasLogin();

    String getSogouId();

    String getUserId();

    String getUserName();

    String getAvatarUrl();
}
