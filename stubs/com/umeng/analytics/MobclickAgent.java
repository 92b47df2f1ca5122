/* Stand-in (stubs/) for Umeng analytics (an analytics service, not rebuilt): the members the app calls, doing nothing. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
