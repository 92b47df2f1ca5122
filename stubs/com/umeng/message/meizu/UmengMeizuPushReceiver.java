/* Stand-in (stubs/) for Umeng's Meizu push receiver (a push service, not rebuilt): receives and drops the broadcast. */
package com.umeng.message.meizu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UmengMeizuPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
