/*
 * Lazily created singleton that runs update checks through a GuardedTask built around UpdateTask
 * and acts on the results. Both checkForUpdate variants pass a ResultCallback to
 * executor.runAsync. UpdateTask.call(Object) treats its argument as that callback and hands it the
 * status and decrypted JSON from UpdateRequest.fetchUpdateInfo. The network-status variant starts
 * at most once per 24 hours. On status 0 it either downloads the APK and then persists the path
 * and raw JSON, posts a notification and deletes stale APKs, or, with auto-download off, only
 * posts the notification. The callback variant passes the status and parsed info straight to the
 * caller. getAutoInstallPath and getLatestUpdateInfo read the persisted values back.
 */
package com.evrovan.dictation.update;

import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.dictation.R;
import com.evrovan.dictation.update.entity.UpdateVersionInfo;
import com.evrovan.dictation.update.net.Downloader;
import com.evrovan.dictation.update.net.UpdateRequest;
import com.evrovan.dictation.update.notifacation.UpdateNotificationReceiver;
import com.evrovan.dictation.util.AppSettings;
import com.evrovan.dictation.util.NotificationHelper;
import com.evrovan.framework.net.NetworkManager;
import com.evrovan.framework.net.NetworkStatus;
import com.evrovan.framework.net.NetworkStatusListener;
import com.evrovan.framework.net.Pair2;
import com.evrovan.framework.retry.ConditionalCallable;
import com.evrovan.framework.retry.GuardedTask;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.util.PreferenceUtil;
import com.evrovan.framework.util.ResourceUtil;
import com.evrovan.framework.crypto.FileUtils;
import com.evrovan.framework.crypto.JsonUtils;
import com.evrovan.framework.util.json.JsonMapper;

import java.io.File;

public class UpdateManager implements UpdateChecker, NetworkStatusListener {

    private static UpdateChecker instance = null;

    /**
     * Synchronizing on the class ensures that concurrent first calls create a single instance.
     */
    public static UpdateChecker getInstance() {
        synchronized (UpdateManager.class) {
            if (instance == null) {
                instance = new UpdateManager();
            }
            return instance;
        }
    }

    private final GuardedTask executor;
    private final UpdateRequest updateRequest;
    /**
     * Used by the daily check, and it acts only on status 0 with a body that parses. With
     * auto-download on, an ignored version is neither downloaded nor announced. With auto-download
     * off, the notification is shown whatever the ignore setting is.
     */
    private ResultCallback resultCallback = new ResultCallback() {

        @Override
        public void onResult(int status, final String json) {
            if (status == 0) {
                UpdateVersionInfo versionInfo = null;
                try {
                    // A parse failure leaves versionInfo null, so the result is dropped after
                    // being logged.
                    versionInfo = JsonMapper.fromJson(UpdateVersionInfo.class, JsonUtils.parseJsonObject(json));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (versionInfo != null) {
                    if (AppSettings.isUpdateAutoDownloadApk()) {
                        if (!AppSettings.isUpdateIgnoredVersion(versionInfo.version)) {
                            final UpdateVersionInfo pending = versionInfo;
                            Downloader downloader = new Downloader();
                            downloader.download(versionInfo, new DownloadCallback() {
                                @Override
                                public void onDownloaded(String path) {
                                    // Nothing is persisted or announced until the download has
                                    // been verified. clearOldApks then keeps only the APK whose
                                    // file name matches the new path.
                                    saveAutoInstallPath(path);
                                    saveLatestUpdateInfo(json);
                                    showUpdateNotification(pending, path);
                                    clearOldApks(path);
                                }
                            });
                        }
                    } else {
                        showUpdateNotification(versionInfo, null);
                    }
                }
            }
        }
    };

    private UpdateManager() {
        executor = new GuardedTask(new UpdateTask());
        updateRequest = new UpdateRequest();
    }

    /**
     * Deletes each .apk file directly inside the download directory except the one named like
     * validPath. When validPath is null or empty, every APK is deleted. .temp files and
     * subdirectories are left alone.
     */
    private void clearOldApks(String validPath) {
        String cacheDir = SystemHolder.getInstance().getDownloadDir();
        if (FileUtils.isDirectory(cacheDir)) {
            try {
                String validApkName = !TextUtils.isEmpty(validPath) ? new File(validPath).getName() : null;
                File[] files = new File(cacheDir).listFiles();
                for (File file : files) {
                    if (file.isFile()) {
                        String name = file.getName();
                        if (name.endsWith(".apk") && !TextUtils.equals(name, validApkName)) {
                            FileUtils.deleteRecursively(file);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Falls back to the app name and a default message when the server sends no notification text.
     * path is null when nothing was downloaded, and the receiver gets both the URL and the path as
     * extras.
     */
    private void showUpdateNotification(UpdateVersionInfo versionInfo, String path) {
        String title = versionInfo.notifytitle;
        if (TextUtils.isEmpty(title)) {
            title = ResourceUtil.getString(R.string.app_name);
        }
        String content = versionInfo.notifycontent;
        if (TextUtils.isEmpty(content)) {
            content = ResourceUtil.getString(R.string.update_notification_msg_default);
        }
        Intent intent = new Intent(SystemHolder.getInstance().getContext(), UpdateNotificationReceiver.class);
        intent.putExtra("notification_version_download_url", versionInfo.downloadUrl);
        intent.putExtra("notification_version_download_path", path);
        NotificationHelper.showNotification(100, title, content, intent);
    }

    private void checkDailyUpdate(NetworkStatus netStatus) {
        // A null status means the current one is fetched from NetworkManager, which lets callers
        // trigger a check without an event.
        if (netStatus == null) {
            netStatus = SystemHolder.getInstance().getComponent(NetworkManager.class).getStatus();
        }
        if (netStatus.isNetworkAvailable()) {
            long now = System.currentTimeMillis();
            // 86400000 ms is 24 hours, and with no stored time the default 0 lets the first check
            // run. For example, a last check at 1,000,000 with now at 86,000,000 gives 85,000,000,
            // which is under the limit, so the check is skipped.
            if (now - PreferenceUtil.getLong("last_app_update_time", 0L) >= 86400000L) {
                // The timestamp advances only when runAsync accepts the task, so a start it
                // refuses can be retried on the next call.
                if (executor.runAsync(resultCallback)) {
                    PreferenceUtil.putLong("last_app_update_time", now);
                }
            }
        }
    }

    @Override
    public void checkForUpdate(NetworkStatus status) {
        checkDailyUpdate(status);
    }

    @Override
    public void checkForUpdate(UpdateCheckCallback callback) {
        // Unlike the daily check, this one has no time gate and no ignore or auto-download
        // handling, and it reports every status, including failures, to the caller. versionInfo
        // stays null when parsing throws.
        if (!executor.runAsync(new ResultCallback() {
            @Override
            public void onResult(int status, String json) {
                UpdateVersionInfo versionInfo = null;
                try {
                    versionInfo = JsonMapper.fromJson(UpdateVersionInfo.class, JsonUtils.parseJsonObject(json));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                callback.onCheckResult(status, versionInfo);
            }
        })) {
            // 101 tells the caller that runAsync refused to start the task.
            callback.onCheckResult(101, null);
        }
    }

    @Override
    public String getAutoInstallPath() {
        // Same key as saveAutoInstallPath. The result is null until a verified auto-download has
        // been stored.
        return PreferenceUtil.getString("update_atuo_install_path", null);
    }


    @Override
    public UpdateVersionInfo getLatestUpdateInfo() {
        // Re-parses the raw server JSON saved after the last verified auto-download. Returns null
        // when nothing is stored or parsing fails.
        String json = PreferenceUtil.getString("update_latest_update_info", null);
        if (!TextUtils.isEmpty(json)) {
            try {
                return JsonMapper.fromJson(UpdateVersionInfo.class, JsonUtils.parseJsonObject(json));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    private void saveAutoInstallPath(String path) {
        PreferenceUtil.putString("update_atuo_install_path", path);
    }

    private void saveLatestUpdateInfo(String json) {
        PreferenceUtil.putString("update_latest_update_info", json);
    }

    private interface ResultCallback {
        void onResult(final int status, final String json);
    }

    /**
     * With a callback, call(Object) returns true only when fetchUpdateInfo produced a pair. In
     * every other case it reports 8000 to any callback and returns false. execute and call() pass
     * null, so they never have a callback to notify.
     */
    private class UpdateTask implements ConditionalCallable {

        public Boolean execute() {
            return call(null);
        }

        @Override
        public Object call() {
            return execute();
        }

        @Override
        public boolean call(Object result) {
            ResultCallback callback = result != null ? (ResultCallback) result : null;
            try {
                Pair2<String> pair = updateRequest.fetchUpdateInfo();
                if (pair != null && callback != null) {
                    // The server's code passes straight through, so a non-zero status reaches the
                    // callback with a null value.
                    callback.onResult(pair.code, pair.value);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (callback != null) {
                // 8000 is the failure status used here when an exception occurs or no pair comes
                // back, matching fetchUpdateInfo's own fallback.
                callback.onResult(8000, null);
            }
            return false;
        }
    }
}
