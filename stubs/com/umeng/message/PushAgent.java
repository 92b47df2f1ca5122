/* Stand-in (stubs/) for Umeng push (a push service, not rebuilt): the members the app calls, doing nothing. */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static final PushAgent instance = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return instance;
    }

    public void onAppStart() {
    }
}
