/* Stand-in (stubs/) for the sign-in SDK (a sign-in service, not rebuilt): the members PassportService calls. */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;

import com.evrovan.passportsdk.entity.UserEntity;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands out a login manager that signs in at once, without a server, as the account named by the
 * system property passport.user (default "demo"); each login opens a new session id.
 */
public class LoginManagerFactory {
    public enum ProviderType {
        SOGOU
    }

    private static LoginManagerFactory instance;

    public static synchronized LoginManagerFactory getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManagerFactory();
        }
        return instance;
    }

    public ILoginManager createLoginManager(Context context, UserEntity host, ProviderType type) {
        return new ILoginManager() {
            @Override
            public void login(Activity activity, String openid, IResponseUIListener listener, boolean isThirdParty) {
                String user = System.getProperty("passport.user", "demo");
                JSONObject account = new JSONObject();
                try {
                    account.put("userid", user + "@example");
                    account.put("uniqname", user);
                    account.put("sgid", UUID.randomUUID().toString().replace("-", ""));
                    account.put("mid_avatar", "");
                    account.put("tiny_avatar", "");
                    account.put("large_avatar", "");
                } catch (JSONException e) {
                    listener.onFail(-1, e.getMessage());
                    return;
                }
                listener.onSuccess(account);
            }

            @Override
            public void logout() {
            }
        };
    }
}
