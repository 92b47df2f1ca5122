/*
 * Builds the ongoing notification shown while a recording runs in the background. The constructor
 * sets up notification 102 with a custom layout. It then adds a content intent that reopens
 * RecordPage with the recording date, record type, mode 2 and record_immediate set. onInit sets
 * the small icon, sends a broadcast to RecordBackgroundNotificationReceiver from the stop button,
 * and picks title and time colours for a dark or light notification background. updateTimeText
 * only changes the remote views, so a following show() is needed for the change to appear.
 */
package com.evrovan.dictation.record.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.evrovan.dictation.R;
import com.evrovan.dictation.record.pages.RecordPage;
import com.evrovan.dictation.widget.notification.BaseNotification;

public class RecordBackgroundNotification extends BaseNotification {
    RecordBackgroundNotification(Context context, long recordDate, int recordType) {
        super.init(context, 102, R.layout.notification_record_background_layout, 2L);

        // Extras delivered to RecordPage when the notification body is tapped, so it can return to
        // the same recording.
        Bundle extras = new Bundle();
        extras.putLong("date", recordDate);
        extras.putInt("mode", 2);
        extras.putInt("record_type", recordType);
        extras.putBoolean("record_immediate", true);

        PendingIntent activityIntent = createPendingIntent(
                0,
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT,
                RecordPage.class,
                0,
                0,
                extras,
                false
        );
        super.setContentIntent(activityIntent);

    }

    @Override
    protected void onInit() {
        super.putInt("key_property_small_icon_id", R.drawable.notification_small_icon);
        // The stop button fires a broadcast to RecordBackgroundNotificationReceiver, which
        // dismisses this notification and broadcasts the stop request.
        Intent intent = new Intent(context, RecordBackgroundNotificationReceiver.class);
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, intent, 0);
        super.addClickIntent(R.id.record_background_notification_stop_btn, pendingIntent1);
        // Light text goes on a dark background and dark text on a light one, so the title and
        // elapsed time stay readable under either notification theme.
        if (isDarkBackground(context)) {
            getRemoteViews().setTextColor(R.id.record_background_notification_title, Color.parseColor("#FAFAFA"));
            getRemoteViews().setTextColor(R.id.record_background_notification_time, Color.parseColor("#909090"));
        } else {
            getRemoteViews().setTextColor(R.id.record_background_notification_title, Color.parseColor("#3c3c3c"));
            getRemoteViews().setTextColor(R.id.record_background_notification_time, Color.parseColor("#7a7a7a"));
        }
    }

    void updateTimeText(String timeText) {
        getRemoteViews().setTextViewText(R.id.record_background_notification_time, timeText);
    }
}
