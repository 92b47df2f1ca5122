/*
 * Handles a tap on the update notification using two string extras. If the path extra names an
 * existing file, that APK is installed. Otherwise a non-empty URL extra is opened with
 * ACTION_VIEW. If neither is usable, the tap does nothing.
 */
package com.evrovan.dictation.update.notifacation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.framework.crypto.FileUtils;
import com.evrovan.framework.util.AppUtils;

/**
 * A tap on the update notification: installs the downloaded APK, or opens the download address
 * when nothing was downloaded.
 */
public class UpdateNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String path = intent.getStringExtra("notification_version_download_path");
        if (!TextUtils.isEmpty(path) && FileUtils.isFile(path)) {
            AppUtils.installApk(context, path);
        } else {
            String url = intent.getStringExtra("notification_version_download_url");
            if (!TextUtils.isEmpty(url)) {
                Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
                // A receiver's context is not an activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // Failures are caught, such as no app handling the URL, so the receiver only
                    // logs them.
                    context.startActivity(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
