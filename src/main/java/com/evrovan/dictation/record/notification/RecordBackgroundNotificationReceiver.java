/*
 * Handles the notification's stop button. It dismisses the background notification, then
 * broadcasts "notify_stop_record" through the application context to whatever listens for it.
 * Exceptions are logged and swallowed.
 */
package com.evrovan.dictation.record.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrovan.framework.sys.SystemHolder;

public class RecordBackgroundNotificationReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            RecordBackgroundNotificationManager.getInstance().dismiss();
            Intent intent1 = new Intent("notify_stop_record");
            SystemHolder.getInstance().getContext().sendBroadcast(intent1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
