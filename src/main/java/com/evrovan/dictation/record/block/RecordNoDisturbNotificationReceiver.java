/*
 * Handles a tap on the no-disturb notification by starting the phone's call-button screen. A
 * failure to start it is logged and ignored.
 */
package com.evrovan.dictation.record.block;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RecordNoDisturbNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent Dial = new Intent();
            Dial.setAction("android.intent.action.CALL_BUTTON");
            // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK.
            Dial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Dial);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
