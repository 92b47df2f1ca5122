/* Stand-in (stubs/) for the Weibo SDK (com.sina.weibo.sdk): the members the app calls. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

/** The app's line to the Weibo app. */
public interface IWeiboShareAPI {
    boolean isWeiboAppInstalled();

    boolean registerApp();

    /** Hands a request to Weibo; false when Weibo cannot take it. */
    boolean sendRequest(Activity activity, BaseRequest request);
}
