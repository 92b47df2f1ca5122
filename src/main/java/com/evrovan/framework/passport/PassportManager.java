package com.evrovan.framework.passport;

import android.app.Activity;

import com.evrovan.framework.passport.account.LoginCallback;
import com.evrovan.framework.passport.account.OnLoginListener;
import com.evrovan.framework.sys.DefaultSys;

/**
 * 登录状态与帐号信息；登录部分交给DefaultSys中的IPassportService
 */
public class PassportManager {

    private static final PassportManager instance = new PassportManager();

    public static PassportManager getInstance() {
        return instance;
    }

    private IPassportService getPassport() {
        return DefaultSys.getCurrent().getService(IPassportService.class);
    }

    public void login(Activity activity, final LoginCallback callback) {
        getPassport().login(activity, new OnLoginListener() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailed(String message) {
                callback.onFail(message);
            }
        });
    }

    public void logout() {
        getPassport().logout();
    }

    public boolean isLoggedIn() {
        return getPassport().isHasLogin();
    }

    public String getUserId() {
        return getPassport().getUserId();
    }

    public String getUniqname() {
        return getPassport().getUserName();
    }

    public String getSgid() {
        return getPassport().getSogouId();
    }

    public String getAvatarUrl() {
        return getPassport().getAvatarUrl();
    }
}
