/*
 * Wraps a passport SDK login manager and keeps the logged-in account in memory, mirrored as JSON
 * in AccountSetting. The constructor creates the login manager and then restores any saved
 * account. A successful login stores the returned JSON in both places before notifying the
 * listener, and logout clears both. Every read of the cached account and every assignment to it
 * holds mLockAccount, so getters see either a whole account or null.
 */
package com.evrovan.framework.passport;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evrovan.framework.passport.account.AccountDetail;
import com.evrovan.framework.passport.account.AccountSetting;
import com.evrovan.framework.passport.account.OnLoginListener;
import com.evrovan.framework.util.acts.ActEntityFactory;
import com.evrovan.framework.crypto.JsonUtils;
import com.evrovan.passportsdk.ILoginManager;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.passportsdk.entity.UserEntity;

import org.json.JSONObject;

/**
 * 通行证信息的相关操作<br/>
 * 缓存通行证信息，当通行证更新或无效时，需要跟新或清空当前缓存
 *
 */
public class PassportService implements IPassportService {

    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    private LoginManagerFactory mLoginFactory;
    private ILoginManager mLoginManager;
    private final Object mLockAccount = new Object();
    private AccountDetail mAccountDetail;

    public PassportService(Context ctx) {
        initSogouPassport(ctx);
        initLocalAccountInfo();
    }

    /*
     * 单例LoginManagerFactory,使用传入的context初始化一个ILoginManager
     */
    private void initSogouPassport(Context ctx) {
        // Any failure here is printed and leaves mLoginManager null, which makes login report
        // failure instead of throwing.
        try {
            UserEntity host = new UserEntity();
            host.setClientId(CLIENT_ID);
            host.setClientSecret(CLIENT_SECRET);
            String url = String.format("http://m.account.evrovan.com/wap/findpwd?client_id=%s&v=5&display=native",CLIENT_ID);
            host.setFindPasswordReturnUrl(url);
            mLoginFactory = LoginManagerFactory.getInstance(ctx);
            mLoginManager = mLoginFactory.createLoginManager(ctx, host, LoginManagerFactory.ProviderType.SOGOU);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initLocalAccountInfo() {
        try {
            String jsonInfo = AccountSetting.Inst().getAccountDetailInfo();
            // An empty or missing saved string leaves the account null, meaning logged out; a
            // parse failure is printed and also leaves it null.
            if (!TextUtils.isEmpty(jsonInfo)) {
                synchronized (mLockAccount) {
                    mAccountDetail = ActEntityFactory.create(AccountDetail.class, JsonUtils.parseJsonObject(jsonInfo));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void login(Activity ctx) {
        login(ctx, null);
    }

    /**
     * 拉起通行证登陆
     *
     * @param listener 登陆回调，登陆成功后先保存用户信息再回调
     */
    @Override
    public void login(Activity ctx, final OnLoginListener listener) {
        // With no login manager the listener is told at once with a fixed message, and no login
        // screen opens.
        if (mLoginManager == null) {
            if (listener != null) {
                listener.onFailed("sogou passport init error");
            }
            return;
        }

        mLoginManager.login(ctx, null, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // Saves before calling onSuccess so the listener's getters already see the new
                    // account; if saving throws, the exception is printed and neither listener
                    // method runs.
                    parseAccountInfo(jsonObject);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int error, String message) {
                if (listener != null) {
                    listener.onFailed(message);
                }
            }
        },false);
    }

    private void parseAccountInfo(JSONObject body) {
        // The JSON is persisted first, so initLocalAccountInfo can restore the account on the next
        // construction.
        AccountSetting.Inst().setAccountDetailInfo(body.toString());
        synchronized (mLockAccount) {
            mAccountDetail = ActEntityFactory.create(AccountDetail.class, body);
        }
    }

    /*
     * 清除本地缓存的登陆信息
     */
    @Override
    public void logout() {
        if (mLoginManager != null) {
            mLoginManager.logout();
        }
        // The local copy is cleared even when no login manager exists.
        AccountSetting.Inst().clearAccountDetailInfo();
        synchronized (mLockAccount) {
            if (mAccountDetail != null) {
                mAccountDetail = null;
            }
        }
    }

    @Override
    public boolean isHasLogin() {
        synchronized (mLockAccount) {
            return mAccountDetail != null;
        }
    }

    @Override
    public String getSogouId() {
        synchronized (mLockAccount) {
            return mAccountDetail != null ? mAccountDetail.sgid : null;
        }
    }

    @Override
    public String getUserId() {
        synchronized (mLockAccount) {
            return mAccountDetail != null ? mAccountDetail.userid : null;
        }
    }

    @Override
    public String getUserName() {
        synchronized (mLockAccount) {
            return mAccountDetail != null ? mAccountDetail.uniqname : null;
        }
    }

    @Override
    public String getAvatarUrl() {
        synchronized (mLockAccount) {
            // Returns the first non-empty URL of mid, tiny and large: an empty mid with a
            // non-empty tiny returns tiny, and all empty returns null.
            if (mAccountDetail != null) {
                String url = mAccountDetail.mid_avatar;
                if (TextUtils.isEmpty(url)) {
                    url = mAccountDetail.tiny_avatar;
                }
                if (TextUtils.isEmpty(url)) {
                    url = mAccountDetail.large_avatar;
                }
                if (!TextUtils.isEmpty(url)) {
                    return url;
                }
            }
        }
        return null;
    }
}
