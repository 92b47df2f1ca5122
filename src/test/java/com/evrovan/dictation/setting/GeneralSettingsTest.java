/*
 * Checks the general settings screen and the desktop-shortcut screen under Robolectric. Switch
 * rows are flipped through their inner click target, and the stored values are read back through
 * AppSettings; two other rows start sub-screens instead. The no-disturb switch depends on the
 * phone permissions in PHONE: when they are held beforehand it turns on at once, and when the
 * permission result refuses them it stays off. The shortcut test waits for a launcher broadcast
 * sent after the tap and checks the launch intent carried inside it.
 */
package com.evrovan.dictation.setting;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.dictation.R;
import com.evrovan.dictation.history.HistoryListActivity;
import com.evrovan.dictation.util.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * GeneralSettingActivity and ShortcutSettingActivity come into the build with HistoryListActivity
 * (the shortcut's target), and this test with them.
 */
public class GeneralSettingsTest extends AppTestCase {
    /**
     * The three phone permissions the no-disturb switch relies on. Granting them up front lets it
     * turn on directly, and the denied test hands back one result per entry.
     */
    private static final String[] PHONE = {Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS};

    /**
     * Clicks the btn_switch_click_response child inside the row with this id, the view these tests
     * tap to flip a switch.
     */
    private static void flip(Activity screen, int switchId) {
        screen.findViewById(switchId).findViewById(R.id.btn_switch_click_response).performClick();
    }

    @Test
    public void generalSwitchesStoreTheirSettingsAndOpenTheSubScreens() {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = Robolectric.setupActivity(GeneralSettingActivity.class);
        flip(screen, R.id.auto_download_switch);
        assertFalse(AppSettings.isUpdateAutoDownloadApk());
        flip(screen, R.id.play_background_switch);
        assertFalse(AppSettings.isPlayBackgroundSwitch());
        flip(screen, R.id.record_back_task_switch);
        assertFalse(AppSettings.isRecordBackgroundSwitch());

        // no-disturb: granted at once when the phone permissions are held already
        shadowOf(app).grantPermissions(PHONE);
        flip(screen, R.id.record_no_disturb_switch);
        assertTrue(AppSettings.isRecordNoDisturbSwitch());

        // This row and the desktop shortcut row are clicked directly rather than through flip, and
        // each starts its sub-screen instead of storing a value.
        screen.findViewById(R.id.sync_wifi_only_switch).performClick();
        assertEquals(AudioUploadSettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.desktop_shortcut).performClick();
        assertEquals(ShortcutSettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void generalNoDisturbDeniedStaysOff() {
        Activity screen = Robolectric.setupActivity(GeneralSettingActivity.class);
        // Without the permissions granted, the flip does not take effect by itself. The test then
        // delivers the refusal under request code 101, with PERMISSION_DENIED for each of the
        // three entries.
        flip(screen, R.id.record_no_disturb_switch);
        screen.onRequestPermissionsResult(101, PHONE, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(AppSettings.isRecordNoDisturbSwitch());
    }

    @Test
    public void shortcutScreenAsksTheLauncherForTheShortcut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both launcher shortcut permissions are granted before the screen is set up.
        shadowOf(app).grantPermissions("com.android.launcher.permission.INSTALL_SHORTCUT",
                "com.android.launcher.permission.UNINSTALL_SHORTCUT");
        Activity screen = Robolectric.setupActivity(ShortcutSettingActivity.class);
        screen.findViewById(R.id.shortcut_caifang).performClick();
        Intent install = null;
        // The install broadcast shows up only after the tap's follow-up work. The loop therefore
        // polls up to 200 times, 25 ms apart (about five seconds), calling idleMain each round. If
        // several install broadcasts were sent, the last one in the list is kept.
        for (int i = 0; i < 200 && install == null; i++) {
            Thread.sleep(25);
            idleMain();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                    install = sent;
                }
            }
        }
        assertEquals("采访", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The shortcut's launch intent travels inside the broadcast as EXTRA_SHORTCUT_INTENT. It
        // must target HistoryListActivity with record_type 2, mode 1 and launcher_jump_page 1.
        Intent launch = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(HistoryListActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(2, launch.getIntExtra("record_type", -1));
        assertEquals(1, launch.getIntExtra("mode", -1));
        assertEquals(1, launch.getIntExtra("launcher_jump_page", -1));
    }
}
