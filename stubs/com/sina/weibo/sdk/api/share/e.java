/* Stand-in (stubs/) for the Weibo SDK (com.sina.weibo.sdk): the members the app calls. */
package com.sina.weibo.sdk.api.share;

/** The handler type under its shortened name (IWeiboHandler). */
public interface e {
    interface a_2 {
        void onResponse(c response);
    }
}
