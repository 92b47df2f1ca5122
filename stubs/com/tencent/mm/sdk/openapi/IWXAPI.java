/* Stand-in (stubs/) for the WeChat SDK (com.tencent.mm.sdk): the members the app calls. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's line to the WeChat app.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** The API level the installed WeChat supports; 0 when none is installed. */
    int getWXAppSupportAPI();

    /** Hands a request to WeChat; false when WeChat cannot take it. */
    boolean sendReq(BaseReq req);

    /** Hands WeChat's answer carried by the intent to the handler; false when it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
