/* Stand-in (stubs/) for the Weibo SDK (com.sina.weibo.sdk): the members the app calls. */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    /** Names the request. */
    public String transaction;
}
