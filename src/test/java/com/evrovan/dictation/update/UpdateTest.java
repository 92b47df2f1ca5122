/*
 * Runs the app's update flow end to end under Robolectric. Before each test, a 250 KiB APK is
 * published as version 2.0 and the UpdateManager singleton is cleared; after each test both are
 * reset. check() and checkStatus() turn the asynchronous check callback into a value on the test
 * thread. Daily checks are triggered by zeroing last_app_update_time and broadcasting a
 * connectivity change. UpdateServer.rangesAsked() logs each download request's byte range, such as
 * bytes=0-. Notification 100 is what the daily check posts once it has found the newer version.
 */
package com.evrovan.dictation.update;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.dictation.R;
import com.evrovan.dictation.history.HistoryListActivity;
import com.evrovan.dictation.update.entity.UpdateVersionInfo;
import com.evrovan.dictation.update.net.Downloader;
import com.evrovan.dictation.util.AppSettings;
import com.evrovan.framework.crypto.FileUtils;
import com.evrovan.framework.crypto.Md5Utils;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.util.PreferenceUtil;
import com.evrovan.standin.StandInServers;
import com.evrovan.standin.UpdateServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestCase {
    private Application app;
    private byte[] apk;
    private File apkFile;

    /** One UpdateManager per process: each test's app gets its own. */
    private static void newUpdateManager() throws Exception {
        // Setting the private static field to null drops any manager an earlier test left behind.
        // It runs both before and after each test, so no download state or running check carries
        // across tests.
        Field instance = UpdateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void publishVersion2() throws Exception {
        newUpdateManager();
        app = RuntimeEnvironment.getApplication();
        // 250 * 1024 = 256000 bytes. The fixed seed 7 makes the APK identical on every run, and
        // its size leaves room for the download to break part way.
        apk = new byte[250 * 1024];
        new Random(7).nextBytes(apk);
        apkFile = File.createTempFile("published", ".apk");
        Files.write(apkFile.toPath(), apk);
        // The installed app counts as 1.0, so publishing 2.0 makes every check in these tests find
        // a newer version unless a test republishes.
        UpdateServer.publish("2.0", apkFile);
        // signed out, as the app starts
        StandInServers.start();
    }

    @After
    public void unpublish() throws Exception {
        // Publishing null clears the version, so a later test class using the same server sees
        // nothing published.
        UpdateServer.publish(null, null);
        newUpdateManager();
    }

    private static UpdateVersionInfo check() throws Exception {
        // The queue holds one result. It hands the callback's status and info from whatever thread
        // runs it to the test thread. If no callback arrives within 20 s, poll returns null and
        // reading result[0] fails the test.
        final BlockingQueue<Object[]> results = new ArrayBlockingQueue<Object[]>(1);
        UpdateManager.getInstance().checkForUpdate(new UpdateCheckCallback() {
            @Override
            public void onCheckResult(int status, UpdateVersionInfo versionInfo) {
                results.add(new Object[]{status, versionInfo});
            }
        });
        Object[] result = results.poll(20, TimeUnit.SECONDS);
        // Status 0 is a check that found a newer version; 1 means none and 101 means another check
        // is still running.
        assertEquals(0, result[0]);
        return (UpdateVersionInfo) result[1];
    }

    @Test
    public void checkReportsTheNewerVersionOnly() throws Exception {
        UpdateVersionInfo info = check();
        assertEquals("2.0", info.version);
        assertEquals(apk.length, info.totalSize);
        assertEquals(FileUtils.readWholeFile(apkFile.getPath()), info.md5);

        // the installed version (1.0) is the newest: status 1, "no new version"
        UpdateServer.publish("1.0", apkFile);
        assertEquals(1, checkStatus());
    }

    /** A check's status once no other check runs (101: one is running). */
    private static int checkStatus() throws Exception {
        final BlockingQueue<Integer> status = new ArrayBlockingQueue<Integer>(1);
        // There are at most 400 tries with a 25 ms sleep after each busy reply, so a check left
        // running longer than about 10 s of sleeps makes this return 101.
        for (int i = 0; i < 400; i++) {
            UpdateManager.getInstance().checkForUpdate(new UpdateCheckCallback() {
                @Override
                public void onCheckResult(int code, UpdateVersionInfo versionInfo) {
                    status.add(code);
                }
            });
            int code = status.poll(20, TimeUnit.SECONDS);
            if (code != 101) {
                return code;
            }
            Thread.sleep(25);
        }
        return 101;
    }

    /** A connectivity change, as the system sends it, until the daily check has asked for the APK. */
    private void networkChangesUntilDownloadAsked(int requests) throws Exception {
        for (int i = 0; i < 400 && UpdateServer.rangesAsked().size() < requests; i++) {
            // The preference is zeroed again on every pass because a check that ran stamps it, and
            // the next broadcast would otherwise not count as a due daily check.
            PreferenceUtil.putLong("last_app_update_time", 0L);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idleMain();
            Thread.sleep(25);
        }
    }

    private Notification waitForUpdateNotification() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // This polls for notification id 100 for about 10 s. It returns null if nothing was
        // posted, and callers assert on that.
        for (int i = 0; i < 400 && shadowOf(notifications).getNotification(100) == null; i++) {
            Thread.sleep(25);
        }
        return shadowOf(notifications).getNotification(100);
    }

    @Test
    public void dailyCheckDownloadResumesAfterABreakAndOffersTheInstall() throws Exception {
        // The server cuts the next download after 122880 bytes, and the partial file stays on disk
        // as the part to resume from.
        UpdateServer.breakNextDownloadAfter(120 * 1024);
        networkChangesUntilDownloadAsked(1);
        // the broken download leaves its part; the next day's check asks for the rest
        networkChangesUntilDownloadAsked(2);
        Notification notification = waitForUpdateNotification();
        assertNotNull(notification);
        // The first request starts at 0. After the break at 120 * 1024, the resumed request asks
        // from byte 122880 onward, so exactly two ranges are logged.
        assertEquals(Arrays.asList("bytes=0-", "bytes=" + (120 * 1024) + "-"), UpdateServer.rangesAsked());

        String path = UpdateManager.getInstance().getAutoInstallPath();
        assertTrue(path.endsWith(".apk"));
        // A byte-for-byte match shows that the resumed tail was appended to the kept part rather
        // than written over it.
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
        assertEquals("2.0", UpdateManager.getInstance().getLatestUpdateInfo().version);

        // the notification's tap offers the system's install of the downloaded file
        notification.contentIntent.send();
        idleMain();
        // Sending the PendingIntent and idling the main looper records the started activity on the
        // shadow application, which is where it is read from.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(path, install.getData().getPath());
    }

    @Test
    public void noAutoDownloadOrAnIgnoredVersionFetchesNothing() throws Exception {
        AppSettings.setUpdateAutoDownloadApk(false);
        // With auto-download off, the check still posts the notification, but the server logs no
        // range and no install path exists.
        networkChangesUntilNotified();
        assertTrue(UpdateServer.rangesAsked().isEmpty());
        assertNull(UpdateManager.getInstance().getAutoInstallPath());
        // without a download the tap opens the download address
        waitForUpdateNotification().contentIntent.send();
        idleMain();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("https://dictation.example/app/apk/"));

        AppSettings.setUpdateAutoDownloadApk(true);
        // With auto-download back on but 2.0 marked as ignored, the daily check must skip the
        // download.
        AppSettings.setUpdateIgnoredVersion("2.0");
        PreferenceUtil.putLong("last_app_update_time", 0L);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleMain();
        // a check of one's own runs once the daily one has ended
        assertEquals(0, checkStatus());
        // The check still reports 2.0 as new with status 0, yet nothing was fetched, so the
        // ignored setting stops only the download.
        assertTrue(UpdateServer.rangesAsked().isEmpty());
    }

    private void networkChangesUntilNotified() throws Exception {
        PreferenceUtil.putLong("last_app_update_time", 0L);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleMain();
        assertNotNull(waitForUpdateNotification());
    }

    @Test
    public void aDownloadThatFailsItsChecksumIsDropped() throws Exception {
        UpdateVersionInfo info = check();
        // This replaces the reported digest so the downloaded bytes cannot match it.
        info.md5 = "0123456789abcdef0123456789abcdef";
        final List<String> downloaded = new ArrayList<String>();
        // The assertions that follow read the server log and the callback list without waiting, so
        // they rely on download() having made its request before it returns.
        new Downloader().download(info, new DownloadCallback() {
            @Override
            public void onDownloaded(String path) {
                downloaded.add(path);
            }
        });
        assertEquals(Arrays.asList("bytes=0-"), UpdateServer.rangesAsked());
        assertTrue(downloaded.isEmpty());
        // neither the APK nor its part is kept
        String name = Md5Utils.hashBytes(info.downloadUrl.getBytes());
        assertFalse(new File(SystemHolder.getInstance().getDownloadDir(), name + ".apk").exists());
        assertFalse(new File(SystemHolder.getInstance().getDownloadDir(), name + ".temp").exists());
    }

    /** The main list as a returning user opens it, and the dialog it shows 300 ms later. */
    private PopupWindow openTheList(List<ActivityController<HistoryListActivity>> lists) {
        // setup() takes the activity through create, start and resume. The controller is kept so
        // the test can tear every opened list down at the end.
        lists.add(Robolectric.buildActivity(HistoryListActivity.class).setup());
        // Advancing the main looper by 300 ms runs the delayed dialog. Without this,
        // getLatestPopupWindow would still return the previous popup or null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void theMainListOffersTheDownloadedVersionUntilToldNotToRemind() throws Exception {
        networkChangesUntilDownloadAsked(1);
        assertNotNull(waitForUpdateNotification());
        // These flags make the list open as it does for a returning user on 1.0, which is the case
        // in which it offers the downloaded version.
        AppSettings.setGuideStartupPoped();
        AppSettings.setVersionWhenInstall("1.0");
        // Audio and storage permissions are granted up front, before any list is opened.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<ActivityController<HistoryListActivity>> lists = new ArrayList<ActivityController<HistoryListActivity>>();

        PopupWindow popup = openTheList(lists);
        View content = popup.getContentView();
        // The confirm button carries the install label only when a downloaded APK is on offer.
        assertEquals("安装", ((TextView) content.findViewById(R.id.confirm_dilog_ok)).getText().toString());
        content.findViewById(R.id.confirm_dilog_cancel).performClick();
        assertFalse(popup.isShowing());

        // cancelled unticked: offered again; ticked, it installs and is offered no more
        popup = openTheList(lists);
        // Ticking btn_check before confirming is what stops further reminders; the earlier cancel
        // left it unticked.
        popup.getContentView().findViewById(R.id.btn_check).performClick();
        popup.getContentView().findViewById(R.id.confirm_dilog_ok).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(UpdateManager.getInstance().getAutoInstallPath(), install.getData().getPath());
        // assertSame passes only if no newer popup was shown, so the third opening offered
        // nothing.
        assertSame(popup, openTheList(lists));
        // Every controller is taken through pause, stop and destroy so no activity outlives the
        // test.
        for (ActivityController<HistoryListActivity> list : lists) {
            list.pause().stop().destroy();
        }
    }
}
