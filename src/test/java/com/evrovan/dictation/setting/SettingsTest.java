package com.evrovan.dictation.setting;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.dictation.R;
import com.evrovan.dictation.util.AppSettings;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.standin.FeedbackServer;
import com.evrovan.standin.StandInServers;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {
    private static final String[] PHONE = {Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS};

    /** The app's toasts show their text in their own view. */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    private static void flip(Activity screen, int switchId) {
        screen.findViewById(switchId).findViewById(R.id.btn_switch_click_response).performClick();
    }

    @Test
    public void recordSwitchesStoreWhatTheReadersSee() {
        Activity screen = Robolectric.setupActivity(RecordSettingActivity.class);
        assertTrue(AppSettings.isRecordBackgroundSwitch());
        flip(screen, R.id.record_back_task_switch);
        assertFalse(AppSettings.isRecordBackgroundSwitch());
        assertTrue(AppSettings.isRecordNoTranslateSwitch());
        flip(screen, R.id.record_no_trans_switch);
        assertFalse(AppSettings.isRecordNoTranslateSwitch());

        // a screen opened later shows the stored values: one more tap turns them back on
        screen = Robolectric.setupActivity(RecordSettingActivity.class);
        flip(screen, R.id.record_back_task_switch);
        assertTrue(AppSettings.isRecordBackgroundSwitch());
    }

    @Test
    public void noDisturbIsStoredOnceThePhonePermissionsAreAnswered() {
        Activity screen = Robolectric.setupActivity(RecordSettingActivity.class);
        flip(screen, R.id.record_no_disturb_switch);
        // the system asks; nothing is stored before the answer
        assertEquals(101, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertFalse(AppSettings.isRecordNoDisturbSwitch());

        screen.onRequestPermissionsResult(101, PHONE, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(AppSettings.isRecordNoDisturbSwitch());

        flip(screen, R.id.record_no_disturb_switch);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
        screen.onRequestPermissionsResult(101, PHONE, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(AppSettings.isRecordNoDisturbSwitch());

        flip(screen, R.id.record_no_disturb_switch);
        assertFalse(AppSettings.isRecordNoDisturbSwitch());
    }

    /**
     * A slow finger (10 px in 500 ms, no fling) from the screen's left edge to x, then up; the
     * page's slide is let run.
     */
    private static void dragFromLeftEdge(Activity screen, int x) {
        View decor = screen.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 200, 0));
        for (int to = 12; to <= x; to += 10) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + to * 50, MotionEvent.ACTION_MOVE, to, 200, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + x * 50, MotionEvent.ACTION_UP, x, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aPageDraggedFromItsLeftEdgePastAThirdCloses() {
        Activity screen = Robolectric.setupActivity(AudioUploadSettingActivity.class);
        int width = screen.getWindow().getDecorView().getWidth();
        dragFromLeftEdge(screen, width * 3 / 8);
        assertFalse(screen.isFinishing());
        dragFromLeftEdge(screen, width / 2);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void audioUploadChoiceIsTheWifiOnlyFlag() {
        Activity screen = Robolectric.setupActivity(AudioUploadSettingActivity.class);
        View wifi = screen.findViewById(R.id.audio_upload_wifi);
        View all = screen.findViewById(R.id.audio_upload_all);
        assertEquals(View.VISIBLE, all.findViewById(R.id.select_item_check).getVisibility());

        wifi.performClick();
        assertTrue(AppSettings.isSyncOnlyWifi());
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.select_item_check).getVisibility());
        assertEquals(View.INVISIBLE, all.findViewById(R.id.select_item_check).getVisibility());

        all.performClick();
        assertFalse(AppSettings.isSyncOnlyWifi());
    }

    @Test
    public void feedbackPostsTheTypedTextWithTheAccount() throws Exception {
        StandInServers.start();
        FeedbackServer.received().clear();
        AccountDb account = signIn();

        Activity screen = Robolectric.setupActivity(FeedActivity.class);
        ((EditText) screen.findViewById(R.id.feedback_edit_content)).setText("录音后无法保存");
        screen.findViewById(R.id.btn_submit).performClick();
        // both fields are needed: nothing is sent
        assertEquals("问题描述或者联系方式不能为空", toastText());

        ((EditText) screen.findViewById(R.id.feedback_edit_contact)).setText("me@example.com");
        screen.findViewById(R.id.btn_submit).performClick();
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            Thread.sleep(25);
            idleMain();
        }
        assertEquals("提交成功", toastText());
        assertTrue(screen.isFinishing());
        assertEquals(1, FeedbackServer.received().size());
        Map<String, String> form = FeedbackServer.received().get(0);
        assertEquals("录音后无法保存", form.get("feedbackContent"));
        assertEquals("me@example.com", form.get("contactInfo"));
        assertEquals(account.getSessionId(), form.get("sgid"));
        assertEquals(account.getUserId(), form.get("username"));
        assertEquals("1.0", form.get("version"));
        assertNull(form.get("debug"));
    }
}
