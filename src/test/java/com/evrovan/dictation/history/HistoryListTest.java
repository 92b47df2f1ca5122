/*
 * Tests the history list screen against records written straight through the DAO: order and
 * filters, which page a row opens with which extras, batch and swipe moves and deletes, search,
 * sync, the drawer entries and the floating record menu. Each test opens the list as a returning
 * user through openList and then drives it with the row, touch and popup helpers of
 * HistoryScreens, waiting on the shown ids. Screens the list starts are not run; their intents are
 * taken with nextStarted and answers come back through receiveResult. Consecutive navigations in
 * one test are spaced with navigationGap.
 */
package com.evrovan.dictation.history;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.dictation.R;
import com.evrovan.dictation.guide.GuideBluetoothActivity;
import com.evrovan.dictation.history.sort.SortPreference;
import com.evrovan.dictation.history.tag.DictationTagActivity;
import com.evrovan.dictation.record.pages.PlayPage;
import com.evrovan.dictation.record.pages.RecordPage;
import com.evrovan.dictation.setting.AboutActivity;
import com.evrovan.dictation.setting.FeedActivity;
import com.evrovan.dictation.setting.GeneralSettingActivity;
import com.evrovan.dictation.widget.webview.SledogWebView;

import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.cache.store.CachePaths;
import com.evrovan.framework.cache.store.RecordUtils;
import com.evrovan.framework.cache.store.TransStore;
import com.evrovan.framework.crypto.FileUtils;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.upload.AccountUploadRouter;
import com.evrovan.framework.upload.UploadStore;
import com.evrovan.standin.StandInServers;
import com.evrovan.standin.UpdateServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryListTest extends HistoryScreens {

    /** The list as a returning user opens it: guides seen, permissions granted. */
    private HistoryListActivity openList() {
        // Must run before open, so the screen is created with the guides already marked as seen
        // and the permissions already held.
        returningUser();
        HistoryListActivity list = open(HistoryListActivity.class, null);
        // Callers read rows right away, and shownIds would fail on a null adapter, so both the
        // list and its adapter are awaited.
        waitUntil(() -> list.findViewById(R.id.histoty_listview) != null
                && ((ListView) list.findViewById(R.id.histoty_listview)).getAdapter() != null);
        return list;
    }

    @Test
    public void listShowsStoredRecordsSortedAsChosenByTypeAndFolder() throws Exception {
        // save spaces records a few milliseconds apart, so change order follows save order: 1000
        // is the newest, then 3000, then 2000.
        save(2000, 2, 5, 2, 2);
        save(3000, 0, 5, 2, 2);
        save(1000, 0, 0, 2, 2);
        HistoryListActivity list = openList();
        ListView rows = listView(list, R.id.histoty_listview);
        // newest change first
        waitUntil(() -> shownIds(rows).size() == 3);
        // The order follows save order, not id: 1000 was saved last and comes first.
        assertEquals(Arrays.asList(1000L, 3000L, 2000L), shownIds(rows));
        // a record saved elsewhere (the record page) shows once the change is announced
        save(4000, 2, 0, 2, 2);
        // A stored row reaches the open list only once the change is announced through
        // notifyChanged.
        offMain(() -> {
            dao().notifyChanged();
            return null;
        });
        waitUntil(() -> shownIds(rows).size() == 4);
        // Saved last, 4000 now heads the change-time order.
        assertEquals(4000L, (long) shownIds(rows).get(0));

        // the "more" menu: by creation time, then by type
        sort(list, 1);
        waitUntil(() -> shownIds(rows).equals(Arrays.asList(4000L, 3000L, 2000L, 1000L)));
        assertEquals(1, SortPreference.getSortType(0));
        sort(list, 2);
        View tabs = list.findViewById(R.id.history_tab_title);
        // Order 2 shows the tab bar, and the first tab lists only the type 0 records, 1000 and
        // 3000.
        waitUntil(() -> tabs.getVisibility() == View.VISIBLE && shownIds(rows).equals(Arrays.asList(1000L, 3000L)));
        // The other tab switches to the type 2 records, 4000 and 2000.
        tabs.findViewById(R.id.tab_caifang).performClick();
        waitUntil(() -> shownIds(rows).equals(Arrays.asList(4000L, 2000L)));

        // a folder chosen on the folder page
        list.findViewById(R.id.toolbar_title).performClick();
        Intent folders = nextStarted();
        assertEquals(DictationTagActivity.class.getName(), folders.getComponent().getClassName());
        // The list receives folder 5 named work as if it had been picked on the folder page.
        shadowOf(list).receiveResult(folders, Activity.RESULT_OK,
                new Intent().putExtra("TAG_SELECT", 5L).putExtra("TAG_NAME", "work"));
        tabs.findViewById(R.id.tab_xiezuo).performClick();
        // Only 3000 is both type 0 and in folder 5; 2000 is in folder 5 but is type 2.
        waitUntil(() -> shownIds(rows).equals(Arrays.asList(3000L)));
        assertEquals("work", ((TextView) list.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void rowOpensTheRecordPageOrThePlayPageWithTheExtrasTheCodeSets() throws Exception {
        save(4000, 0, 0, 1, 0);   // still recording: record page, mode 2
        save(3000, 2, 0, 3, 0);   // status 3: record page, mode 3 (append), not at once
        save(2000, 2, 0, 2, 1);   // saved, not transcribed: play page, batch transcription
        save(1000, 0, 0, 2, 2);   // saved and transcribed: play page
        HistoryListActivity list = openList();
        ListView rows = listView(list, R.id.histoty_listview);
        waitUntil(() -> shownIds(rows).size() == 4);

        // Rows run newest change first, so data position 3 is 4000, which was saved first.
        clickRow(rows, 3);
        Intent opened = nextStarted();
        assertEquals(RecordPage.class.getName(), opened.getComponent().getClassName());
        assertEquals(4000L, opened.getLongExtra("date", -1));
        assertEquals(2, opened.getIntExtra("mode", -1));
        assertEquals(0, opened.getIntExtra("record_type", -1));

        // Without the wait, the next click would fall inside the list's navigation limit and start
        // nothing.
        navigationGap();
        clickRow(rows, 2);
        opened = nextStarted();
        assertEquals(RecordPage.class.getName(), opened.getComponent().getClassName());
        assertEquals(3000L, opened.getLongExtra("date", -1));
        assertEquals(3, opened.getIntExtra("mode", -1));
        assertEquals(2, opened.getIntExtra("record_type", -1));
        // A default of true makes this check fail if the extra is missing.
        assertFalse(opened.getBooleanExtra("record_immediate", true));

        navigationGap();
        clickRow(rows, 1);
        opened = nextStarted();
        assertEquals(PlayPage.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("record_type", -1));
        assertTrue(opened.getBooleanExtra("should_batch_trans", false));
        // save gives every record a progress of 0.5, and the play page gets it as lastPercent.
        assertEquals(0.5, opened.getDoubleExtra("lastPercent", -1), 0);

        navigationGap();
        clickRow(rows, 0);
        opened = nextStarted();
        assertEquals(PlayPage.class.getName(), opened.getComponent().getClassName());
        // A record that is already transcribed gets neither of the batch-transcription extras.
        assertFalse(opened.hasExtra("should_batch_trans"));
        assertFalse(opened.hasExtra("lastPercent"));
    }

    @Test
    public void batchEditMovesAndDeletesTheChosenRecords() throws Exception {
        save(3000, 0, 0, 2, 2);
        save(2000, 0, 0, 2, 2);
        save(1000, 2, 0, 2, 2);
        HistoryListActivity list = openList();
        ListView rows = listView(list, R.id.histoty_listview);
        waitUntil(() -> shownIds(rows).size() == 3);

        // a long press starts batch editing with that row chosen; a tap chooses another
        longClickRow(rows, 0);
        // The rows read 1000, 2000, 3000 top down, so this chooses 2000 alongside 1000.
        clickRow(rows, 1);
        View bar = list.findViewById(R.id.batch_edit);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.findViewById(R.id.action_move).performClick();
        Intent move = nextStarted();
        assertEquals(DictationTagActivity.class.getName(), move.getComponent().getClassName());
        // The move picker is the folder page opened with TAG_MODE 1; the swipe move below asks for
        // the same mode.
        assertEquals(1, move.getIntExtra("TAG_MODE", -1));
        shadowOf(list).receiveResult(move, Activity.RESULT_OK,
                new Intent().putExtra("TAG_SELECT", 9L).putExtra("TAG_NAME", "work"));
        // The toast ends with the TAG_NAME that came back, here "work".
        waitUntil(() -> "已移动到work".equals(lastToast()));
        // The bar is INVISIBLE rather than GONE once the move ends batch editing.
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // Only the two chosen records moved to folder 9; 3000 stayed in folder 0.
        assertEquals(Arrays.asList(9L, 9L, 0L), offMain(() -> Arrays.asList(
                dao().findItem(1000).getFolderId(), dao().findItem(2000).getFolderId(), dao().findItem(3000).getFolderId())));

        waitUntil(() -> shownIds(rows).size() == 3);
        // The row of 3000 is found by id after the list reloads, not by an assumed position.
        longClickRow(rows, shownIds(rows).indexOf(3000L));
        bar.findViewById(R.id.action_delete).performClick();
        confirm();
        // Either order of the two remaining records is accepted.
        waitUntil(() -> shownIds(rows).equals(Arrays.asList(2000L, 1000L)) || shownIds(rows).equals(Arrays.asList(1000L, 2000L)));
        assertEquals("成功删除所选记录", lastToast());
        assertNull(offMain(() -> dao().findItem(3000)));
    }

    @Test
    public void swipeMenuMovesAndDeletesARecordWithItsUploadAndFiles() throws Exception {
        save(2000, 0, 0, 2, 2);
        // 1000, saved last, is the top row and sits in folder 3, which the move picker should open
        // on.
        save(1000, 0, 3, 2, 2);
        AccountDb account = SystemHolder.getInstance().getComponent(AccountDb.class);
        // Record 2000 gets a speex file and a queued upload, so its delete can be checked to clear
        // both.
        UploadStore uploads = SystemHolder.getInstance().getComponent(AccountUploadRouter.class).getTask();
        String speex = CachePaths.speexPath(account.getCurrentDataDir(), 2000);
        FileUtils.writeFile(speex, new byte[]{1, 2, 3});
        offMain(() -> {
            uploads.addTask(2000, speex);
            return null;
        });
        HistoryListActivity list = openList();
        ListView rows = listView(list, R.id.histoty_listview);
        waitUntil(() -> shownIds(rows).equals(Arrays.asList(1000L, 2000L)));

        // item 0: move, from the folder the record is in
        swipeMenu(rows, 0, 0);
        Intent move = nextStarted();
        assertEquals(DictationTagActivity.class.getName(), move.getComponent().getClassName());
        // The folder page opens with the record's current folder, 3, already chosen.
        assertEquals(3L, move.getLongExtra("TAG_SELECT", -1));
        assertEquals(1, move.getIntExtra("TAG_MODE", -1));
        shadowOf(list).receiveResult(move, Activity.RESULT_OK,
                new Intent().putExtra("TAG_SELECT", 0L).putExtra("TAG_NAME", "默认文件夹"));
        waitUntil(() -> "已移动到默认文件夹".equals(lastToast()));
        assertEquals(0L, (long) offMain(() -> dao().findItem(1000).getFolderId()));

        // item 2: delete, after the confirmation
        waitUntil(() -> shownIds(rows).size() == 2);
        // The row of 2000 is looked up by id because the move may have reloaded the rows.
        swipeMenu(rows, shownIds(rows).indexOf(2000L), 2);
        confirm();
        waitUntil(() -> shownIds(rows).equals(Arrays.asList(1000L)));
        assertNull(offMain(() -> dao().findItem(2000)));
        assertFalse(new File(speex).exists());
        // No uploads are left pending; try-with-resources closes the cursor after it is counted.
        assertEquals(0, (int) offMain(() -> {
            try (Cursor pending = uploads.queryAll()) {
                return pending.getCount();
            }
        }));
    }

    @Test
    public void swipeMenuOpenedFiveTimesWithin3sCopiesTheRecordsFolderOut() throws Exception {
        save(1000, 0, 0, 2, 2);
        String speex = CachePaths.speexPath(
                SystemHolder.getInstance().getComponent(AccountDb.class).getCurrentDataDir(), 1000);
        FileUtils.writeFile(speex, new byte[]{1, 2, 3});
        HistoryListActivity list = openList();
        ListView rows = listView(list, R.id.histoty_listview);
        waitUntil(() -> shownIds(rows).size() == 1);
        // The expected copy: the app's external "debug" directory, a folder named by the record
        // id, and the speex file's own name.
        File copy = new File(app().getExternalFilesDir("debug"), "1000/" + new File(speex).getName());
        // item 1, the divider, closes the menu again
        for (int i = 0; i < 4; i++) {
            swipeMenu(rows, 0, 1);
        }
        // Four openings are not enough to write the copy.
        assertFalse(copy.exists());
        swipeMenu(rows, 0, 1);
        // The fifth opening copied the file with its three bytes intact.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void searchFindsARecordByItsTranscriptAndOpensIt() throws Exception {
        save(2000, 0, 0, 2, 2);
        save(1000, 2, 0, 2, 1);
        String dir = SystemHolder.getInstance().getComponent(AccountDb.class).getCurrentDataDir();
        // Only 1000 gets a transcript, and its line holds the word searched for below.
        offMain(() -> new TransStore(dir).saveText(1000, RecordUtils.formatLine(0, 1000, "meet at the harbour", 1, 1, false)));
        HistoryListActivity list = openList();
        waitUntil(() -> shownIds(listView(list, R.id.histoty_listview)).size() == 2);

        ((ViewGroup) list.findViewById(R.id.toolbar_menu)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.search_layout).getVisibility());
        ((EditText) list.findViewById(R.id.search_input)).setText("harbour");
        ListView results = listView(list, R.id.search_result_list_view);
        // Setting the text alone starts the search; the result list must become visible and hold
        // exactly one match.
        waitUntil(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() == 1);
        assertEquals("共1个结果", ((TextView) list.findViewById(R.id.search_result_count)).getText().toString());

        // The match opens record 1000's play page, carrying the typed keyword and the record's
        // type, 2.
        results.performItemClick(null, 0, 0);
        Intent opened = nextStarted();
        assertEquals(PlayPage.class.getName(), opened.getComponent().getClassName());
        assertEquals("harbour", opened.getStringExtra("keyword"));
        assertEquals(2, opened.getIntExtra("record_type", -1));
    }

    @Test
    public void pullToSyncSignsInAndSyncsWithTheStandInServers() throws Exception {
        StandInServers.start();
        // nanoTime makes the passport.user name different on each run.
        System.setProperty("passport.user", "user" + System.nanoTime());
        save(1000, 2, 0, 2, 2);
        HistoryListActivity list = openList();
        ListView rows = listView(list, R.id.histoty_listview);
        waitUntil(() -> shownIds(rows).size() == 1);
        // A one-element array lets the anonymous receiver set a flag the test can read afterwards.
        final boolean[] committed = new boolean[1];
        SystemHolder.getInstance().getBroadcastManager().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The |= keeps the flag true once any broadcast has reported a commit, whatever
                // later ones say.
                committed[0] |= intent.getBooleanExtra("intent_action_dictation_sync_commited", false);
            }
        }, new IntentFilter("intent_action_dictation_sync"));

        // The drag runs from y 100 to 700, so the list is pulled 600 px down from its top.
        pullDown(rows);
        waitUntil(() -> "同步完成".equals(lastToast()));
        AccountDb account = SystemHolder.getInstance().getComponent(AccountDb.class);
        assertTrue(account.isLoggedIn());
        // the record kept while signed out is the account's now, and went to the sync server
        assertEquals("record 1000", offMain(() -> dao().findItem(1000).getTitle()));
        assertTrue(committed[0]);
        // After signing in, the drawer's account line shows the new user's name.
        assertEquals(account.getUserName(),
                ((TextView) list.findViewById(R.id.item_account_tv_name)).getText().toString());
    }

    /** The list allows one navigation per 1.2 s of the wall clock. */
    private static void navigationGap() throws InterruptedException {
        // 1250 ms of wall clock, 50 ms more than the list's 1.2 s gap between navigations.
        Thread.sleep(1250);
    }

    @Test
    public void drawerOpensSettingsFeedbackAboutHelpTheUpdateCheckAndLogout() throws Exception {
        StandInServers.start();
        File apk = File.createTempFile("published", ".apk");
        // A 4096-byte file published as version 2.0, for the update check below to find.
        Files.write(apk.toPath(), new byte[4096]);
        UpdateServer.publish("2.0", apk);
        // Signed in before the list opens, so the drawer shows this account and offers logout.
        AccountDb account = signIn();
        HistoryListActivity list = openList();
        View tips = list.findViewById(R.id.actionbar_new_tips);
        // The marker is visible at first and is expected to be gone after the help entry has been
        // opened.
        assertEquals(View.VISIBLE, tips.getVisibility());

        // the action bar's menu button opens the drawer
        list.findViewById(R.id.btn_back_close).performClick();
        DrawerLayout drawer = (DrawerLayout) list.findViewById(R.id.drawer_layout);
        // the drawer slides in as frames are drawn
        Bitmap frame = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        waitUntil(() -> {
            list.getWindow().getDecorView().draw(new Canvas(frame));
            return drawer.isDrawerOpen(Gravity.START);
        });
        assertEquals(account.getUserName(), ((TextView) list.findViewById(R.id.item_account_tv_name)).getText().toString());

        list.findViewById(R.id.general_settings_switch).performClick();
        // Each entry's intent is taken at once, so the next entry's start is checked on its own.
        assertEquals(GeneralSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        navigationGap();
        list.findViewById(R.id.item_account_feed).performClick();
        assertEquals(FeedActivity.class.getName(), nextStarted().getComponent().getClassName());
        navigationGap();
        list.findViewById(R.id.item_account_about).performClick();
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
        navigationGap();
        list.findViewById(R.id.help_settings_entry).performClick();
        assertEquals(SledogWebView.class.getName(), nextStarted().getComponent().getClassName());
        waitUntil(() -> tips.getVisibility() == View.GONE);

        // the update check offers the newer version; "download" opens its address
        navigationGap();
        list.findViewById(R.id.item_account_check_update).performClick();
        waitUntil(() -> popup().findViewById(R.id.btn_check) != null);
        // The title names the published version, 2.0.
        assertEquals("新版本 2.0", ((TextView) popup().findViewById(R.id.confirm_dilog_title)).getText().toString());
        assertEquals("下载", ((TextView) popup().findViewById(R.id.confirm_dilog_ok)).getText().toString());
        confirm();
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The address is shown in the failure message; its path ends with the apk name built from
        // version 2.0.
        assertTrue(download.getDataString(), download.getDataString().endsWith("/app/apk/dictation-2.0.apk"));
        assertEquals("开始下载", lastToast());
        // The published version is cleared once the check is done.
        UpdateServer.publish(null, null);

        list.findViewById(R.id.item_account_logout).performClick();
        // Logout asks first, and confirm accepts.
        confirm();
        assertFalse(account.isLoggedIn());
        assertEquals("未登录", ((TextView) list.findViewById(R.id.item_account_tv_name)).getText().toString());
        // Once signed out, the drawer hides the logout entry.
        assertEquals(View.GONE, list.findViewById(R.id.item_account_logout).getVisibility());
    }

    @Test
    public void floatMenuStartsEachRecordTypeWithTheBluetoothGuideBeforeTheFirstInterview() throws Exception {
        HistoryListActivity list = openList();
        View menu = list.findViewById(R.id.float_action_btn);
        View xiezuo = list.findViewById(R.id.float_action_record_xiezuo);
        View caifang = list.findViewById(R.id.float_action_record_caifang);
        menu.performClick();
        // 400 ms of app time lets the menu open before its items are used.
        pass(400);
        assertEquals(View.VISIBLE, xiezuo.getVisibility());
        // the first two taps close the tips shown over the opened menu, one after the other
        xiezuo.performClick();
        xiezuo.performClick();
        xiezuo.performClick();
        Intent record = nextStarted();
        assertEquals(RecordPage.class.getName(), record.getComponent().getClassName());
        assertEquals(1, record.getIntExtra("mode", -1));
        assertEquals(0, record.getIntExtra("record_type", -1));
        // Folder id 0 is the default folder, the same id the folder page hands back for it.
        assertEquals(0L, record.getLongExtra("dictation_tag_id", -1));

        navigationGap();
        pass(400);
        menu.performClick();
        pass(400);
        caifang.performClick();
        // The first interview starts the Bluetooth guide instead of the record page.
        Intent guide = nextStarted();
        assertEquals(GuideBluetoothActivity.class.getName(), guide.getComponent().getClassName());
        // The guide is built from that intent as a real screen so that its buttons can be pressed.
        GuideBluetoothActivity bluetooth = open(GuideBluetoothActivity.class, guide);
        // The check box is ticked before confirming; the last section shows the guide is then
        // skipped.
        bluetooth.findViewById(R.id.btn_check).performClick();
        bluetooth.findViewById(R.id.guide_btn_confirm).performClick();
        record = nextStarted();
        assertEquals(RecordPage.class.getName(), record.getComponent().getClassName());
        assertEquals(2, record.getIntExtra("record_type", -1));
        assertEquals(1, record.getIntExtra("mode", -1));
        // Confirming starts recording and ends the guide.
        assertTrue(bluetooth.isFinishing());

        // "don't show again": the next interview starts at once
        navigationGap();
        pass(400);
        menu.performClick();
        pass(400);
        caifang.performClick();
        record = nextStarted();
        assertEquals(RecordPage.class.getName(), record.getComponent().getClassName());
        assertEquals(2, record.getIntExtra("record_type", -1));
    }

    /** Pulls the list down from its top, as a finger does. */
    private static void pullDown(ListView rows) {
        // Lays the list out first so the touch lands on real rows.
        row(rows, 0);
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        // Thirty moves in 20 px steps, from 120 to 700, all sharing the one down time.
        for (int y = 120; y <= 700; y += 20) {
            rows.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 300, y, 0));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 300, 700, 0));
    }

    /** Picks an order from the action bar's "more" menu (entry 0 is batch edit). */
    private static void sort(HistoryListActivity list, int order) {
        ViewGroup menu = (ViewGroup) list.findViewById(R.id.toolbar_menu);
        // Child 1 of the toolbar menu is the "more" button.
        menu.getChildAt(1).performClick();
        ViewGroup entries = (ViewGroup) popup().findViewById(R.id.sledog_pop_right_menu_container);
        // Child 1 + order, so order 1 taps child 2 and order 2 taps child 3.
        entries.getChildAt(1 + order).performClick();
    }
}
