/*
 * Exercises the folder page through its own controls. Folders are added with the toolbar's first
 * button and the name dialog, and renamed or deleted through the row swipe menu. The default
 * folder entry ends the page with its id. Each dialog is answered by feeding its result back to
 * the page, and stored folders are read back from the tag store through offMain.
 */
package com.evrovan.dictation.history;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evrovan.dictation.R;
import com.evrovan.dictation.history.tag.DictationTagActivity;
import com.evrovan.dictation.record.pages.SaveDialog;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.tagstore.TagRecord;
import com.evrovan.framework.tagstore.TagRepository;

import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The folder page: new, renamed and deleted folders, and the folder it hands back. */
public class DictationTagTest extends HistoryScreens {

    /**
     * Lists the stored folders through the app's tag repository, run by offMain rather than
     * directly on the test thread.
     */
    private static List<TagRecord> folders() throws Exception {
        return offMain(() -> SystemHolder.getInstance().getComponent(TagRepository.class).getTagStore().listTags());
    }

    /** Answers the name dialog the page opened. */
    private static void answer(DictationTagActivity page, String name) {
        // Consumes the next started activity, so the page must already have launched the dialog
        // and each call takes exactly one start.
        Intent ask = nextStarted();
        assertEquals(SaveDialog.class.getName(), ask.getComponent().getClassName());
        // Returns the typed name under "Result_Text" as if the dialog had finished with OK.
        shadowOf(page).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("Result_Text", name));
    }

    @Test
    public void foldersAreAddedRenamedAndDeletedWithTheirRecords() throws Exception {
        DictationTagActivity page = open(DictationTagActivity.class,
                new Intent(app(), DictationTagActivity.class).putExtra("TAG_SELECT", -1L));
        ListView rows = listView(page, R.id.tag_listview);

        ((ViewGroup) page.findViewById(R.id.toolbar_menu)).getChildAt(0).performClick();
        answer(page, "work");
        // The adapter is checked first because shownIds reads it and would fail while it is still
        // null.
        waitUntil(() -> rows.getAdapter() != null && shownIds(rows).size() == 1);
        // With a single folder stored, index 0 is the new one; its id is kept to show a rename
        // does not change it.
        long work = folders().get(0).id;
        // the names in use are refused
        ((ViewGroup) page.findViewById(R.id.toolbar_menu)).getChildAt(0).performClick();
        answer(page, "work");
        assertEquals("文件夹已存在", lastToast());
        ((ViewGroup) page.findViewById(R.id.toolbar_menu)).getChildAt(0).performClick();
        answer(page, "全部");
        assertEquals("不能使用这个名字", lastToast());
        // Both refused names left the store holding only the first folder.
        assertEquals(1, folders().size());

        // swipe item 0: rename
        swipeMenu(rows, 0, 0);
        // Peeking leaves the dialog intent queued, so answer can still take it.
        assertEquals("work", shadowOf(app()).peekNextStartedActivity().getStringExtra("Extra_Input"));
        answer(page, "home");
        waitUntil(() -> "文件夹已修改".equals(lastToast()));
        assertEquals("home", folders().get(0).path);
        assertEquals(work, folders().get(0).id);

        // swipe item 2: delete; a folder holding records asks first, and takes them along
        save(1000, 0, work, 2, 2);
        ((ViewGroup) page.findViewById(R.id.toolbar_menu)).getChildAt(0).performClick();
        answer(page, "later");
        // The row at data position 0 shows a count of 1, so it is the folder holding record 1000
        // and is the one deleted next.
        waitUntil(() -> shownIds(rows).size() == 2 && "1".equals(countShown(rows, 0)));
        swipeMenu(rows, 0, 2);
        confirm();
        waitUntil(() -> shownIds(rows).size() == 1);
        assertEquals("later", folders().get(0).path);
        // The record stored in the deleted folder is gone along with it.
        assertNull(offMain(() -> dao().findItem(1000)));

        // an empty folder goes at once; choosing the default folder hands it back
        swipeMenu(rows, 0, 2);
        // No confirm step here: with no records inside, the delete happens at once.
        waitUntil(() -> shownIds(rows).isEmpty());
        assertTrue(folders().isEmpty());
        page.findViewById(R.id.tag_default).performClick();
        assertTrue(page.isFinishing());
        // The default folder is handed back as id 0; the -1 default makes a missing extra fail.
        assertEquals(0L, shadowOf(page).getResultIntent().getLongExtra("TAG_SELECT", -1));
    }

    /** The record count a folder row shows. */
    private static String countShown(ListView rows, int dataPosition) {
        // Goes through row(), which lays the list out first so the row view exists.
        return ((android.widget.TextView) row(rows, dataPosition).findViewById(R.id.select_item_count)).getText().toString();
    }
}
