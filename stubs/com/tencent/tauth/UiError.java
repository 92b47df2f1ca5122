/* Stand-in (stubs/) for the QQ SDK (com.tencent.tauth): the members the app calls. */
package com.tencent.tauth;

public class UiError {
    public final String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
