/* Stand-in (stubs/) for the Weibo SDK (com.sina.weibo.sdk): the members the app calls. */
package com.sina.weibo.sdk.c;

/** WeiboException under its shortened name. */
public class c extends RuntimeException {
}
