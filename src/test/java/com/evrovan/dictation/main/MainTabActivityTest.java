/*
 * Drives the three-tab host under Robolectric. A fresh passport.user property gives each run a new
 * account name. The record tab's buttons are checked to start the record screen with their type. A
 * record inserted through the DAO off the main thread shows in the list tab, and a tap on it
 * starts the play screen. The account tab shows the name from the property. Tabs are switched by
 * clicking the bottom bar's children at index 1 and 2. Started activities are read back from the
 * application's shadow.
 */
package com.evrovan.dictation.main;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.dictation.R;
import com.evrovan.dictation.record.pages.PlayPage;
import com.evrovan.dictation.record.pages.RecordPage;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.sys.SystemHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three-tab host: record buttons, the list, the account; signed out, it signs in at once. */
public class MainTabActivityTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A view counts as shown only if it exists and Android's isShown holds, which needs it and
     * every parent visible and attached.
     */
    private static boolean shown(View view) {
        return view != null && view.isShown();
    }

    @Test
    public void tabsShowTheRecordButtonsTheListAndTheAccountName() throws Exception {
        // nanoTime makes the name differ per run, so the account tab cannot match a name left by
        // an earlier test.
        System.setProperty("passport.user", "tabs" + System.nanoTime());
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity screen = controller.get();
        idleMain();
        ViewGroup bottomBar = screen.findViewById(R.id.bottomBar);
        assertEquals(3, bottomBar.getChildCount());

        // the record tab: each button opens the record screen with its type
        assertTrue(shown(screen.findViewById(R.id.record_write)));
        assertFalse(shown(screen.findViewById(R.id.history_list)));
        screen.findViewById(R.id.record_interview).performClick();
        Intent record = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordPage.class.getName(), record.getComponent().getClassName());
        // The interview button sends record_type 2; the -1 default would reveal a missing extra.
        assertEquals(2, record.getIntExtra("record_type", -1));

        // the list tab: the records, a tap plays one
        offMain(() -> {
            // The value 1700000000000 is both the item's key and the date extra the play screen
            // must receive; flag 2 is the value PlayPageTest waits for once a record is marked
            // transcribed.
            DictationItem item = new DictationItem(1700000000000L, 0, "", 2, 0);
            item.setTitle("Morning notes");
            item.setFlag(2);
            SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao().insertItem(item);
            return null;
        });
        bottomBar.getChildAt(1).performClick();
        ListView list = screen.findViewById(R.id.history_list);
        // The list fills asynchronously, so this polls up to 50 times at 50 ms (about 2.5 s),
        // idling the main looper each round, until the adapter has a row.
        for (int i = 0; i < 50 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(50);
            idleMain();
        }
        assertTrue(shown(list));
        assertFalse(shown(screen.findViewById(R.id.record_write)));
        assertEquals(1, list.getAdapter().getCount());
        // The shadow list builds its row views here; without this step getChildAt(0) has no row to
        // read.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("Morning notes", ((TextView) row.findViewById(R.id.item_dictation_history_tv_title)).getText().toString());
        shadowOf(list).performItemClick(0);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayPage.class.getName(), play.getComponent().getClassName());
        assertEquals(1700000000000L, play.getLongExtra("date", -1));

        // the account tab: the name it signed in with
        bottomBar.getChildAt(2).performClick();
        idleMain();
        View account = screen.findViewById(R.id.item_account_name);
        assertTrue(shown(account));
        // The account tab must show exactly the property set at the start of the test.
        assertEquals(System.getProperty("passport.user"),
                ((TextView) account.findViewById(R.id.tv_btn_right_title)).getText().toString());
        controller.pause().stop().destroy();
    }
}
