/*
 * Covers two settings screens. The audio upload choice has two rows that write the wifi-only flag
 * and move a single check mark between them. The feedback form rejects a submit with a field left
 * empty and otherwise posts both fields. The feedback test starts the local servers, clears
 * FeedbackServer's list of received forms and signs in first, so the one form found afterwards is
 * the one this screen sent, carrying the account's ids.
 */
package com.evrovan.dictation.setting;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.dictation.R;
import com.evrovan.dictation.util.AppSettings;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.standin.FeedbackServer;
import com.evrovan.standin.StandInServers;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTestCase {
    /** The app's toasts show their text in their own view. */
    private static String toastText() {
        // Reads the message TextView inside the latest toast's custom view, so the test sees the
        // text as it is displayed.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void audioUploadChoiceIsTheWifiOnlyFlag() {
        Activity screen = Robolectric.setupActivity(AudioUploadSettingActivity.class);
        View wifi = screen.findViewById(R.id.audio_upload_wifi);
        View all = screen.findViewById(R.id.audio_upload_all);
        // Before any tap, the all-networks row carries the check.
        assertEquals(View.VISIBLE, all.findViewById(R.id.select_item_check).getVisibility());

        // Choosing wifi sets the flag and moves the check, so only one row shows select_item_check
        // at a time.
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
        // Once the post has gone through, the screen finishes. The loop waits up to 200 rounds of
        // 25 ms, about five seconds, for that.
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            Thread.sleep(25);
            idleMain();
        }
        assertEquals("提交成功", toastText());
        assertTrue(screen.isFinishing());
        // Exactly one form arrived, which also shows that the first submit, with no contact, sent
        // nothing.
        assertEquals(1, FeedbackServer.received().size());
        Map<String, String> form = FeedbackServer.received().get(0);
        assertEquals("录音后无法保存", form.get("feedbackContent"));
        assertEquals("me@example.com", form.get("contactInfo"));
        // The session id goes out as sgid and the user id as username, alongside the app version.
        assertEquals(account.getSessionId(), form.get("sgid"));
        assertEquals(account.getUserId(), form.get("username"));
        assertEquals("1.0", form.get("version"));
        assertNull(form.get("debug"));
    }
}
