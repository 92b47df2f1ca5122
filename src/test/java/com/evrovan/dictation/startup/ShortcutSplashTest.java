/*
 * Checks that the shortcut splash waits out its animation, then starts RecordPage with the
 * record_type and mode extras it was launched with, and finishes itself.
 */
package com.evrovan.dictation.startup;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.dictation.record.pages.RecordPage;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShortcutSplashTest extends AppTestCase {

    @Test
    public void shortcutSplashPlaysThenOpensTheRecordPageWithItsLaunchExtras() {
        Application app = RuntimeEnvironment.getApplication();
        Intent shortcut = new Intent(app, ShortcutSplashActivity.class)
                .putExtra("record_type", 2).putExtra("mode", 1);
        ShortcutSplashActivity splash = Robolectric.buildActivity(ShortcutSplashActivity.class, shortcut).setup().get();
        // the animation's two frames take 600 ms, then 50 ms more
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // At 500 ms the 650 ms total has not yet elapsed, so no screen has started.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Another 200 ms brings the looper to 700 ms, past 650, so RecordPage has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent record = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordPage.class.getName(), record.getComponent().getClassName());
        // Both extras are passed on unchanged from the shortcut intent.
        assertEquals(2, record.getIntExtra("record_type", -1));
        assertEquals(1, record.getIntExtra("mode", -1));
        assertTrue(splash.isFinishing());
    }
}
