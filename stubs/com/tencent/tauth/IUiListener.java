/* Stand-in (stubs/) for the QQ SDK (com.tencent.tauth): the members the app calls. */
package com.tencent.tauth;

/** How QQ reports a share: done (with QQ's answer), failed, or cancelled. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
