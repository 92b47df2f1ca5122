/* Stand-in (stubs/) for the analytics helper (an analytics service, not rebuilt): the members the app calls, doing nothing. */
package com.evrovan.plus;

import android.app.Activity;

public class SogouPlus {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
