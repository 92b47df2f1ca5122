/*
 * Posts an auto-cancelling notification with the launcher icon, a title and text. Tapping it sends
 * the given intent as a broadcast.
 */
package com.evrovan.dictation.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.evrovan.dictation.R;
import com.evrovan.framework.sys.SystemHolder;

public class NotificationHelper {

	/**
	 * Every call uses request code 0 with FLAG_UPDATE_CURRENT, so intents that match share one
	 * PendingIntent and take the latest call's extras. Reusing a notificationId replaces the
	 * earlier notification.
	 */
	public static void showNotification(int notificationId, String title, String text, Intent intent) {
		NotificationManager manager = SystemHolder.getInstance().getNotificationManager();
		PendingIntent actionIntent = PendingIntent.getBroadcast(SystemHolder.getInstance().getContext(),
				0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new NotificationCompat.Builder(SystemHolder.getInstance().getContext())
			.setSmallIcon(R.drawable.ic_launcher)
			.setAutoCancel(true)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(actionIntent)
            .build();
		manager.notify(notificationId, notification);
	}
	
}
