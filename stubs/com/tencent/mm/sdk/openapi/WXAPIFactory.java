/* Stand-in (stubs/) for the WeChat SDK (com.tencent.mm.sdk): the members the app calls. WeChat is an outside app: this one takes what the app sends when a WeChat package is installed and keeps it. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final List<BaseReq> received = new CopyOnWriteArrayList<BaseReq>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context.getApplicationContext());
    }

    /** The requests WeChat took, oldest first. */
    public static List<BaseReq> received() {
        return received;
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            return getWXAppSupportAPI() > 0;
        }

        /** The installed WeChat's version code stands for the API level it supports. */
        @Override
        public int getWXAppSupportAPI() {
            try {
                return Math.max(1, context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                return 0;
            }
        }

        /** WeChat takes the request when it is installed; it is kept as taken. */
        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            received.add(req);
            return true;
        }

        /**
         * This WeChat answers through sendReq's result and starts none of the app's screens, so no
         * intent the app holds carries an answer.
         */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }
    }
}
