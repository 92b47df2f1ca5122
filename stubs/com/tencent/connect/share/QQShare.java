/* Stand-in (stubs/) for the QQ SDK (com.tencent.connect): the members the app calls; the share goes the way of Tencent's. */
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QQShare {
    private final Context context;

    public QQShare(Context context, QQToken token) {
        this.context = context;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Tencent.share(context, params, listener);
    }
}
