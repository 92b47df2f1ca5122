/*
 * Owns the single background-recording notification. show builds a new notification, sets its time
 * and posts it. updateTime re-posts with new text only while the last show succeeded, and dismiss
 * cancels the notification and drops it. show, updateTime and dismiss are synchronized on the
 * singleton, so calls from different threads cannot interleave. isActive returns the isShowing
 * flag, which is false before the first successful show and after a dismiss or a failed show.
 */
package com.evrovan.dictation.record.notification;

import com.evrovan.framework.sys.SystemHolder;

public class RecordBackgroundNotificationManager {
    private static RecordBackgroundNotificationManager instance;
    private RecordBackgroundNotification notification;
    private boolean isShowing = false;

    private RecordBackgroundNotificationManager() {
    }

    public static synchronized RecordBackgroundNotificationManager getInstance() {
        if (instance == null) {
            instance = new RecordBackgroundNotificationManager();
        }
        return instance;
    }

    public synchronized void dismiss() {
        if (notification != null) {
            notification.cancel();
            notification = null;
            isShowing = false;
        }
    }

    /**
     * Any exception while building or posting leaves isShowing false, so later updateTime calls do
     * nothing until a show succeeds.
     */
    public synchronized void show(long recordDate, int recordType, String timeText) {
        try {
            notification = new RecordBackgroundNotification(SystemHolder.getInstance().getContext(), recordDate, recordType);
            notification.updateTimeText(timeText);
            notification.show();
            isShowing = true;
        } catch (Exception e) {
            e.printStackTrace();
            isShowing = false;
        }

        // After a successful show, the time display is refreshed with the timeText passed
        // in.
        if (isShowing) {
            updateTime(timeText);
        }
    }

    public synchronized void updateTime(String timeText) {
        // Both checks are needed: dismiss sets notification to null, and a failed show leaves an
        // object that was never posted.
        if (isShowing && notification != null) {
            try {
                notification.updateTimeText(timeText);
                notification.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void resetTimeDisplay() {

        updateTime("00:00:00");
    }

    public boolean isActive() {
        return isShowing;
    }
}
