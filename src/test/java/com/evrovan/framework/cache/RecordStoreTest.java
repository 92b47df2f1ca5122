/*
 * Saves two records through the DAO from DictationDaoProvider, renames one and records a speech
 * error's sample count on the other, then reads all the fields back off the main thread.
 */
package com.evrovan.framework.cache;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.sys.SystemHolder;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The record table through the app's DictationDaoProvider, as the list and record screens use it. */
public class RecordStoreTest extends AppTestCase {

    @Test
    public void recordsAreSavedRenamedAndKeepTheSampleCountOfASpeechError() throws Exception {
        final CacheDao dao = SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao();
        offMain(() -> {
            save(dao, 100, 0, "first");
            save(dao, 200, 2, "second");
            // a speech error keeps the sample count the record page had
            dao.updateItem(200, -1, -1, 48000);
            dao.updateName(100, "first, renamed");

            assertEquals("first, renamed", dao.findItem(100).getTitle());
            assertEquals(48000, dao.findItem(200).getSampleCount());
            assertEquals("second", dao.findItem(200).getTitle());
            assertEquals(2, dao.findItem(200).getStatus());
            return null;
        });
    }

    private static void save(CacheDao dao, long id, int type, String title) {
        DictationItem item = new DictationItem();
        item.setId(id);
        item.setType(type);
        item.setTitle(title);
        // Both records start at status 2; the later assertion shows the error update keeps it.
        item.setStatus(2);
        dao.insertItem(item);
    }
}
