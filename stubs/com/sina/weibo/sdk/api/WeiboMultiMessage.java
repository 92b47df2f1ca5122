/* Stand-in (stubs/) for the Weibo SDK (com.sina.weibo.sdk): the members the app calls. */
package com.sina.weibo.sdk.api;

/** A post: its text and an image. */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
