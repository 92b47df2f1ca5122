package com.evrovan.dictation.history;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.dictation.R;
import com.evrovan.dictation.util.AppSettings;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.cache.CacheDao;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.sys.SystemHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of the main list and the folder screen share: records stored through the app's
 * DAO, the list's rows, touches, popups and toasts.
 */
abstract class HistoryScreens extends AppTestCase {
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    /**
     * Starts a screen with its intent. The screens are destroyed after the test, so that they
     * leave the local broadcast manager (one per process) and the folder listeners.
     */
    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static CacheDao dao() {
        return SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao();
    }

    static void returningUser() {
        AppSettings.setGuideStartupPoped();
        AppSettings.setVersionWhenInstall("1.0");
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Stores a record, changed after those stored before it: status 2 saved (1 still recording,
     * 3 appended to), flag 2 transcribed.
     */
    static void save(long id, int type, long folder, int status, int flag) throws Exception {
        pass(5);
        Thread.sleep(5);
        DictationItem item = new DictationItem();
        item.setId(id);
        item.setType(type);
        item.setTitle("record " + id);
        item.setFolderId(folder);
        item.setStatus(status);
        item.setFlag(flag);
        item.setProgress(0.5);
        offMain(() -> {
            dao().insertItem(item);
            return null;
        });
    }

    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // app time runs with the wall clock (the screens post delayed work)
            pass(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idleMain();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets app time pass (the screens allow one navigation per 1.2 s). */
    static void pass(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static ListView listView(Activity screen, int id) {
        return (ListView) screen.findViewById(id);
    }

    /** The record ids the list shows, top down. */
    static List<Long> shownIds(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<Long> ids = new ArrayList<Long>();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            ids.add(adapter.getItemId(i));
        }
        return ids;
    }

    /** The row (a swipe-menu row) of the record at this data position, laid out. */
    static View row(ListView list, int dataPosition) {
        int position = list.getHeaderViewsCount() + dataPosition;
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void clickRow(ListView list, int dataPosition) {
        int position = list.getHeaderViewsCount() + dataPosition;
        View row = row(list, dataPosition);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    static void longClickRow(ListView list, int dataPosition) {
        int position = list.getHeaderViewsCount() + dataPosition;
        View row = row(list, dataPosition);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getAdapter().getItemId(position));
    }

    /** Swipes the row to the left, as a finger does, and taps the menu item at this index. */
    static void swipeMenu(ListView list, int dataPosition, int index) {
        View row = row(list, dataPosition);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(list, t, MotionEvent.ACTION_DOWN, 600, y);
        for (int x = 580; x >= 200; x -= 20) {
            touch(list, t, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(list, t, MotionEvent.ACTION_UP, 200, y);
        pass(300);
        // the menu lies over the row's content
        ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
        menu.getChildAt(index).performClick();
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    static View popup() {
        PopupWindow window = shadowOf(app()).getLatestPopupWindow();
        return window.getContentView();
    }

    /** Confirms the dialog the screen shows. */
    static void confirm() {
        popup().findViewById(R.id.confirm_dilog_ok).performClick();
    }
}
