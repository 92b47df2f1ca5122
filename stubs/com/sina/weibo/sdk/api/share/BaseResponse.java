/* Stand-in (stubs/) for the Weibo SDK (com.sina.weibo.sdk): the members the app calls. */
package com.sina.weibo.sdk.api.share;

/** Weibo's answer to a request: 0 done, 1 cancelled, 2 failed (with errMsg). */
public class BaseResponse {
    public int errCode;
    public String errMsg;
}
