/* Stand-in (stubs/) for the Weibo SDK (com.sina.weibo.sdk): the members the app calls. */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/** The answer to a call to Weibo's web API. */
public interface RequestListener {
    void onComplete(String response);

    void onWeiboException(WeiboException exception);
}
