/* Stand-in (stubs/) for the QQ SDK (com.tencent.connect): the members the app calls. */
package com.tencent.connect.auth;

/** The app's QQ registration. */
public class QQToken {
}
