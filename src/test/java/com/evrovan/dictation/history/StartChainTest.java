/*
 * Follows a cold start from the launcher. The package manager resolves the launcher intent, and
 * that intent names the splash. The splash starts the history list at the 3 s mark, and on a clean
 * install the list starts the four-page startup guide once. A second test backs out of the splash
 * and checks that no jump follows. A third opens the list through a launcher shortcut for a
 * returning user and expects the record screen instead of the guide. Each screen is opened with
 * the intent the one before it started, read back through nextStarted.
 */
package com.evrovan.dictation.history;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evrovan.dictation.R;
import com.evrovan.dictation.guide.GuideStartupActivity;
import com.evrovan.dictation.record.pages.RecordPage;
import com.evrovan.dictation.startup.SplashAdActivity;
import com.evrovan.dictation.util.AppSettings;
import com.evrovan.dictation.widget.OverScrollViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The launcher's splash, the list it opens after 3 s, and the guide of the first start. */
public class StartChainTest extends HistoryScreens {

    /**
     * Builds the intent the home screen sends and lets the package manager choose its activity, so
     * the test follows the manifest instead of naming a class; if nothing resolves, found is null
     * and the dereference below fails.
     */
    private static Intent launcher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ResolveInfo found = app().getPackageManager().resolveActivity(launcher, 0);
        return launcher.setClassName(app(), found.activityInfo.name);
    }

    @Test
    public void launcherOpensTheSplashThenTheListThenTheFirstStartGuide() {
        Intent launcher = launcher();
        assertEquals(SplashAdActivity.class.getName(), launcher.getComponent().getClassName());
        SplashAdActivity splash = open(SplashAdActivity.class, launcher);
        // 2900 ms and then 200 ms bracket the 3 s delay: nothing may be started before it, and the
        // list must be started just after it.
        pass(2900);
        assertNull(nextStarted());
        pass(200);
        Intent main = nextStarted();
        assertEquals(HistoryListActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(splash.isFinishing());

        // a clean install: the list opens the startup guide, once
        HistoryListActivity list = open(HistoryListActivity.class, main);
        assertNotNull(list.findViewById(R.id.histoty_listview));
        Intent guide = nextStarted();
        assertEquals(GuideStartupActivity.class.getName(), guide.getComponent().getClassName());
        GuideStartupActivity pages = open(GuideStartupActivity.class, guide);
        OverScrollViewPager pager = (OverScrollViewPager) pages.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four pages, and only a left drag from there is expected to
        // finish the guide and set the guide-shown flag.
        pager.setCurrentItem(3, false);
        dragLeft(pager);
        assertTrue(pages.isFinishing());
        assertTrue(AppSettings.isGuideStartupPoped());

        // The same intent opened again starts nothing, because the flag checked above is now set.
        open(HistoryListActivity.class, main);
        assertNull(nextStarted());
    }

    @Test
    public void backOnTheSplashCancelsTheJump() {
        ActivityController<SplashAdActivity> splash = Robolectric.buildActivity(SplashAdActivity.class, launcher()).setup();
        splash.get().onBackPressed();
        // The splash is paused, stopped and destroyed before time passes, so the later check
        // covers a jump left pending after the activity is gone.
        splash.pause().stop().destroy();
        pass(3500);
        assertNull(nextStarted());
    }

    @Test
    public void launcherShortcutStartsItsRecording() {
        Intent shortcut = new Intent(app(), HistoryListActivity.class).setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("launcher_jump_page", 1).putExtra("record_type", 0).putExtra("mode", 1);
        // Marks the user as returning before the list opens, so the next started activity can be
        // the record screen and not the guide.
        returningUser();
        Activity list = open(HistoryListActivity.class, shortcut);
        Intent record = nextStarted();
        assertEquals(RecordPage.class.getName(), record.getComponent().getClassName());
        // The shortcut's mode and record_type extras reach the record screen unchanged, and the
        // list stays open beneath it.
        assertEquals(1, record.getIntExtra("mode", -1));
        assertEquals(0, record.getIntExtra("record_type", -1));
        assertFalse(list.isFinishing());
    }

    /**
     * One left swipe sharing a single downTime: a down at x 600, then moves every 40 px from 580
     * to 100 (13 moves), then an up at 100, all at y 400.
     */
    private static void dragLeft(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 400, 0));
        for (int x = 580; x >= 100; x -= 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, 400, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 400, 0));
    }
}
