/* Stand-in (stubs/) for the Weibo SDK (com.sina.weibo.sdk): the members the app calls. Weibo is an outside app: this one takes what the app sends when a Weibo package is installed and keeps it. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeiboShareSDK {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final List<BaseRequest> received = new CopyOnWriteArrayList<BaseRequest>();

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        final Context app = context.getApplicationContext();
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                try {
                    app.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean registerApp() {
                return isWeiboAppInstalled();
            }

            /** Weibo takes the request when it is installed; it is kept as taken. */
            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                if (!isWeiboAppInstalled()) {
                    return false;
                }
                received.add(request);
                return true;
            }
        };
    }

    /** The requests Weibo took, oldest first. */
    public static List<BaseRequest> received() {
        return received;
    }
}
