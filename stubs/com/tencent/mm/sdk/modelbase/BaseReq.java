/* Stand-in (stubs/) for the WeChat SDK (com.tencent.mm.sdk): the members the app calls. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** Names the request; WeChat's answer carries it back. */
    public String transaction;
}
