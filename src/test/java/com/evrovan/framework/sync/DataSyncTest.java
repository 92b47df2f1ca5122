package com.evrovan.framework.sync;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.cache.CacheDao;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.cache.store.RecordUtils;
import com.evrovan.framework.cache.store.TransStore;
import com.evrovan.framework.crypto.FileUtils;
import com.evrovan.framework.notify.NotifyCallback;
import com.evrovan.framework.sync.core.SyncVersionRegistry;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.tagstore.TagRecord;
import com.evrovan.framework.tagstore.TagRepository;
import com.evrovan.framework.tagstore.TagStore;
import com.evrovan.standin.StandInServers;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Records and folders synced with the data sync stand-in through the app's NotifyCallback. */
public class DataSyncTest extends AppTestCase {

    @Before
    public void servers() throws Exception {
        StandInServers.start();
    }

    @Test
    public void recordsAndFoldersGoUpAndComeBackOnAnotherDevice() throws Exception {
        AccountDb account = signIn();
        final String dir = account.getCurrentSecureValue();
        final CacheDao dao = SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao();
        final TagStore tags = SystemHolder.getInstance().getComponent(TagRepository.class).getTag();
        final long kept = 1500000000000L;
        final long deleted = kept + 1;
        final long tagId = offMain(() -> {
            assertTrue(tags.addTag("work"));
            long folder = tags.listTags().get(0).id;
            saveRecord(dao, kept, "Meeting", folder);
            new TransStore(dir).saveText(kept, RecordUtils.formatLine(0, 1000, "hello world", 1, 1, false));
            saveRecord(dao, deleted, "Draft", 0);
            return folder;
        });
        assertArrayEquals(new boolean[]{false, true}, sync());

        offMain(() -> {
            dao.deleteItem(deleted);
            return null;
        });
        assertArrayEquals(new boolean[]{false, true}, sync());

        // another device: nothing stored, and a record of its own to send
        final long other = kept + 2;
        offMain(() -> {
            dao.deleteAll();
            tags.clearAll();
            FileUtils.deleteDirectory(dir);
            SyncVersionRegistry.get("dictationitem").clear();
            SyncVersionRegistry.get("dictationrecordtag").clear();
            saveRecord(dao, other, "Interview", 0);
            return null;
        });
        // the record commit is refused as behind, so the records come down first, then it is sent
        assertArrayEquals(new boolean[]{true, true}, sync());

        offMain(() -> {
            List<TagRecord> folders = tags.listTags();
            assertEquals(1, folders.size());
            assertEquals(tagId, folders.get(0).id);
            assertEquals("work", folders.get(0).path);
            DictationItem item = dao.findItem(kept);
            assertEquals("Meeting", item.getText());
            assertEquals(2, item.getType());
            assertEquals(tagId, item.getSize());
            assertEquals("hello world", item.getSourceName());
            assertEquals(10, item.getErrorCount());
            assertEquals("hello world", RecordUtils.buildResult(dir, kept, 200, false).text);
            assertNull(dao.findItem(deleted));
            assertEquals("Interview", dao.findItem(other).getText());
            return null;
        });
        assertArrayEquals(new boolean[]{false, false}, sync());
    }

    /** A saved (status 2), transcribed (flag 2) record: what sync sends. */
    private static void saveRecord(CacheDao dao, long id, String title, long folder) {
        DictationItem item = new DictationItem();
        item.setId(id);
        item.setType(2);
        item.setText(title);
        item.setWordCount(2);
        item.setLevel(2);
        item.setSize(folder);
        dao.insertItem(item);
    }

    private static boolean[] sync() throws InterruptedException {
        final boolean[] result = new boolean[2];
        final CountDownLatch done = new CountDownLatch(1);
        SystemHolder.getInstance().getComponent(NotifyCallback.class).notifyWithFlag((updated, committed) -> {
            result[0] = updated;
            result[1] = committed;
            done.countDown();
        }, false);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return result;
    }
}
