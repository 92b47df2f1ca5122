/*
 * Drives the about screen under Robolectric. It checks the version line, then uses repeated taps
 * on one of three items followed by a tap on the action bar to flip hidden settings or start a
 * screen. It also checks that the privacy item opens the web screen with its page address. Each
 * test builds its own AboutActivity, and settings are read back through PreferenceUtil and
 * AppSettings after the taps.
 */
package com.evrovan.dictation.setting;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.dictation.R;
import com.evrovan.dictation.record.TestActivity;
import com.evrovan.dictation.util.AppSettings;
import com.evrovan.dictation.widget.webview.SledogWebView;
import com.evrovan.framework.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends AppTestCase {
    /**
     * Clicks the view with this id the given number of times in a row, looking it up on each pass,
     * as quick repeated user taps would.
     */
    private static void tap(Activity screen, int id, int times) {
        for (int i = 0; i < times; i++) {
            screen.findViewById(id).performClick();
        }
    }

    @Test
    public void hiddenTogglesFlipTheirSettings() {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = Robolectric.setupActivity(AboutActivity.class);
        View actionBar = screen.findViewById(R.id.actionBar);
        assertEquals("当前版本 1.0", ((TextView) screen.findViewById(R.id.item_version)).getText().toString());

        // Five taps on the weixin item and then the action bar turn the use_tcp_translator
        // preference on.
        tap(screen, R.id.item_about_weixin, 5);
        actionBar.performClick();
        assertTrue(PreferenceUtil.getBoolean("use_tcp_translator", false));
        // the weixin count is reset: a later action-bar tap does not flip it again
        actionBar.performClick();
        assertTrue(PreferenceUtil.getBoolean("use_tcp_translator", false));

        tap(screen, R.id.item_about_weixin, 1);
        // Same pattern for the mail item: five taps and then the action bar turn the show-crash
        // setting on.
        tap(screen, R.id.item_about_mail, 5);
        actionBar.performClick();
        assertTrue(AppSettings.isShowCrash());

        // Five taps on the qq item, then the action bar, start TestActivity instead of changing a
        // setting.
        tap(screen, R.id.item_about_qq, 5);
        actionBar.performClick();
        assertEquals(TestActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyPageOpensInTheWebScreen() {
        Activity screen = Robolectric.setupActivity(AboutActivity.class);
        screen.findViewById(R.id.item_privcy).performClick();
        Intent page = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The web screen receives the page address in its "url" extra.
        assertEquals(SledogWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("http://corp.example/private.html", page.getStringExtra("url"));
    }
}
