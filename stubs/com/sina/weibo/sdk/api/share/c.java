/* Stand-in (stubs/) for the Weibo SDK (com.sina.weibo.sdk): the members the app calls. */
package com.sina.weibo.sdk.api.share;

/** Weibo's answer under its shortened name (BaseResponse): b the code, c the message. */
public class c {
    public int b;
    public String c;
}
