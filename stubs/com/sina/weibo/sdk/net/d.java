/* Stand-in (stubs/) for the Weibo SDK (com.sina.weibo.sdk): the members the app calls. */
package com.sina.weibo.sdk.net;

/** RequestListener under its shortened names. */
public interface d {
    void a(String response);

    void a(com.sina.weibo.sdk.c.c exception);
}
