package com.evrovan.framework.cache;

import android.database.Cursor;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.sync.core.SyncSource;
import com.evrovan.framework.sync.model.SyncDataItem;
import com.evrovan.framework.sys.SystemHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The record table through the app's DictationDaoProvider, as the list and record screens use it. */
public class RecordStoreTest extends AppTestCase {

    @Test
    public void recordsAreSavedListedSortedMovedAndSoftDeleted() throws Exception {
        final CacheDao dao = SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao();
        offMain(() -> {
            save(dao, 100, 0, "first");
            save(dao, 200, 2, "second");
            save(dao, 300, 2, "third");
            // a speech error keeps the sample count the record page had
            dao.updateItem(200, -1, -1, 48000);
            Thread.sleep(5);
            dao.updateName(100, "first, renamed");

            assertEquals("first, renamed", dao.findItem(100).getText());
            assertEquals(48000, dao.findItem(200).getStartTime());
            assertEquals("second", dao.findItem(200).getText());
            assertEquals(2, dao.findItem(200).getWordCount());
            // 1 newest created first, any other sort newest modified first; type filters
            assertEquals(List.of(300L, 200L, 100L), ids(dao.queryPages(-1, -1, 1)));
            assertEquals(100L, (long) ids(dao.queryPages(-1, -1, 2)).get(0));
            assertEquals(List.of(300L, 200L), ids(dao.queryPages(2, -1, 1)));

            dao.updateDate(300, 77);
            assertEquals(List.of(300L), ids(dao.queryPages(-1, 77, 1)));
            assertEquals(List.of(200L, 100L), ids(dao.queryPages(-1, 0, 1)));
            assertEquals(1, dao.getCount(77));
            assertEquals(2, dao.getCount(0));

            dao.deleteItem(200);
            assertNull(dao.findItem(200));
            assertEquals(List.of(300L, 100L), ids(dao.queryPages(-1, -1, 1)));
            assertEquals(2, dao.getCount(-1));
            // the row stays, to be sent as deleted
            List<String> pending = new ArrayList<>();
            for (SyncDataItem item : ((SyncSource) dao).getDataItems()) {
                pending.add(item.getServerId() + " " + item.getOperation());
            }
            assertEquals(List.of("200 delete"), pending);
            return null;
        });
    }

    private static void save(CacheDao dao, long id, int type, String title) {
        DictationItem item = new DictationItem();
        item.setId(id);
        item.setType(type);
        item.setText(title);
        item.setWordCount(2);
        dao.insertItem(item);
    }

    private static List<Long> ids(Cursor cursor) {
        List<Long> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
        }
        cursor.close();
        return ids;
    }
}
