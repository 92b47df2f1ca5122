/* Stand-in (stubs/) for the QQ SDK (com.tencent.tauth): the members the app calls. QQ is an outside app: this one takes a share when a QQ package is installed, keeps it and answers the listener on the main thread, as QQ does on its return. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final List<Bundle> received = new CopyOnWriteArrayList<Bundle>();

    private final Context context;

    private Tencent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context);
    }

    /** The shares QQ took (to friends and to QZone), oldest first. */
    public static List<Bundle> received() {
        return received;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(context, params, listener);
    }

    /**
     * QQ answers with what it shared ("ret" 0 and the share's fields); without QQ the share fails.
     */
    public static void share(Context context, final Bundle params, final IUiListener listener) {
        final boolean installed = isInstalled(context);
        if (installed) {
            received.add(params);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!installed) {
                    listener.onError(new UiError("QQ is not installed"));
                    return;
                }
                JSONObject answer = new JSONObject();
                try {
                    answer.put("ret", 0);
                    for (String key : params.keySet()) {
                        answer.put(key, params.get(key));
                    }
                } catch (JSONException e) {
                    listener.onError(new UiError(e.getMessage()));
                    return;
                }
                listener.onComplete(answer);
            }
        });
    }

    private static boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
