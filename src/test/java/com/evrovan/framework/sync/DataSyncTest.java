/*
 * Tests data sync through the app's own paths against the servers StandInServers starts. A save
 * goes through recordAndSave, and the sync that follows it is observed as a broadcast; later syncs
 * are called directly on NotifyCallback. Both paths report a pair [updated, committed]. The first
 * test uploads two records and a folder, deletes one record, then wipes local data, files and sync
 * versions to act as a fresh device, and checks that everything comes back. The second test never
 * uses the network: it hands a server folder update straight to the tag store's SyncSource side to
 * check how folder names that clash are resolved.
 */
package com.evrovan.framework.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.article.CacheProto.CacheEntry;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.cache.CacheDao;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.cache.store.RecordUtils;
import com.evrovan.framework.crypto.FileUtils;
import com.evrovan.framework.notify.NotifyCallback;
import com.evrovan.framework.sync.core.SyncSource;
import com.evrovan.framework.sync.core.SyncVersionRegistry;
import com.evrovan.framework.sync.model.SyncDataItem;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.tagstore.TagRecord;
import com.evrovan.framework.tagstore.SqliteTagStore;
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
        // Runs before each test, so every sync in these tests has servers to reach.
        StandInServers.start();
    }

    @Test
    public void recordsAndFoldersGoUpAndComeBackOnAnotherDevice() throws Exception {
        AccountDb account = signIn();
        final String dir = account.getCurrentDataDir();
        final CacheDao dao = SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao();
        final TagStore tags = SystemHolder.getInstance().getComponent(TagRepository.class).getTagStore();
        // Three record ids one apart (kept, deleted and, later, other), so each record can be
        // found again on its own.
        final long kept = 1500000000000L;
        final long deleted = kept + 1;
        // offMain runs the block off the main thread and returns its value. The new folder's id is
        // read as the first listed tag, which assumes a freshly signed-in account has no other
        // folder.
        final long tagId = offMain(() -> {
            assertTrue(tags.addTag("work"));
            return tags.listTags().get(0).id;
        });
        // a save syncs: the transcribed record goes up
        assertArrayEquals(new boolean[]{false, true}, saveAndSync(kept, tagId, "good morning"));
        // A second record with folder 0 (no folder). As with the first save, nothing comes down
        // and a commit goes up.
        assertArrayEquals(new boolean[]{false, true}, saveAndSync(deleted, 0, "thank you"));
        // Snapshots of the record as uploaded, and of the text RecordUtils builds from its files,
        // taken now so the restored copy can be compared after the local files are wiped.
        final DictationItem sent = offMain(() -> dao.findItem(kept));
        final String heard = RecordUtils.buildResult(dir, kept, 200, false).text;

        // The local delete must reach the server on the next sync, which should then commit and
        // pull nothing.
        offMain(() -> {
            dao.deleteItem(deleted);
            return null;
        });
        assertArrayEquals(new boolean[]{false, true}, sync());

        // another device: nothing stored, and a record of its own to send
        final long other = kept + 2;
        // The data directory is deleted too, so the text checked later can only come from files
        // that were downloaded. Clearing both version registries makes the client look as if it
        // never synced either type.
        offMain(() -> {
            dao.deleteAll();
            tags.clearAll();
            FileUtils.deleteDirectory(dir);
            SyncVersionRegistry.get("dictationitem").clear();
            SyncVersionRegistry.get("dictationrecordtag").clear();
            return null;
        });
        // the record commit is refused as behind, so the records come down first, then it is sent
        assertArrayEquals(new boolean[]{true, true}, saveAndSync(other, 0, "see you later"));

        offMain(() -> {
            List<TagRecord> folders = tags.listTags();
            assertEquals(1, folders.size());
            assertEquals(tagId, folders.get(0).id);
            assertEquals("work", folders.get(0).path);
            DictationItem item = dao.findItem(kept);
            assertEquals(sent.getTitle(), item.getTitle());
            assertEquals(sent.getType(), item.getType());
            assertEquals(tagId, item.getFolderId());
            // Flag 2 is the value TranslationSchedulerTest waits for as marked transcribed, so the
            // transcribed state comes back with the record.
            assertEquals(2, item.getFlag());
            assertEquals(sent.getTranslation(), item.getTranslation());
            assertEquals(sent.getWordCount(), item.getWordCount());
            assertEquals(heard, RecordUtils.buildResult(dir, kept, 200, false).text);
            // The deletion made on the first device also reaches the second one.
            assertNull(dao.findItem(deleted));
            assertEquals(2, dao.findItem(other).getStatus());
            return null;
        });
        // With everything in step, a further sync has nothing to pull and nothing to commit.
        assertArrayEquals(new boolean[]{false, false}, sync());
    }

    @Test
    public void aServerFolderClashingWithANameAndItsNumberedCopyTakesTheNumberedName() throws Exception {
        signIn();
        final TagStore tags = SystemHolder.getInstance().getComponent(TagRepository.class).getTagStore();
        offMain(() -> {
            // Two local folders already hold the name "work" and its numbered copy "work(1)"
            // before the server's "work" arrives.
            tags.insertRecord(new TagRecord(1L, "work", true, 1));
            tags.insertRecord(new TagRecord(2L, "work(1)", true, 1));
            byte[] sent = CacheEntry.newBuilder().setDate(3L).setName("work").setType(1).setLastModify(5L)
                    .buildChecked().toByteArray();
            // The store is cast to SyncSource and fed one insert, keyed by the server id "3",
            // whose change time 5 matches the entry's lastModify. applyUpdates must report
            // success.
            assertTrue(((SyncSource) tags).applyUpdates(List.of(new SyncDataItem("3", sent, "insert", 5L))));
            // Only two folders may be listed: id 1 keeps "work", and the path "work(1)" must
            // resolve to the server's id 3.
            List<TagRecord> folders = tags.listTags();
            assertEquals(2, folders.size());
            for (TagRecord folder : folders) {
                assertEquals(folder.id == 1L ? "work" : "work(1)", folder.path);
            }
            assertEquals(3L, ((SqliteTagStore) tags).getTagIdByPath("work(1)"));
            return null;
        });
    }

    /** A record saved through the record screen: what the app's own sync after the save says. */
    private static boolean[] saveAndSync(long id, long folder, String words) throws Exception {
        final boolean[] result = new boolean[2];
        final CountDownLatch done = new CountDownLatch(1);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The two extras give the pair in the same order as sync(): first whether records
                // came down, then whether a commit went up.
                result[0] = intent.getBooleanExtra("intent_action_dictation_sync_updated", false);
                result[1] = intent.getBooleanExtra("intent_action_dictation_sync_commited", false);
                done.countDown();
            }
        };
        // The receiver is registered before the save starts, so the sync broadcast that follows
        // the save cannot arrive unheard. It is unregistered once the latch has dropped.
        SystemHolder.getInstance().getBroadcastManager().registerReceiver(receiver, new IntentFilter("intent_action_dictation_sync"));
        recordAndSave(id, folder, words);
        waitFor("the sync", () -> done.getCount() == 0);
        SystemHolder.getInstance().getBroadcastManager().unregisterReceiver(receiver);
        return result;
    }

    private static boolean[] sync() throws InterruptedException {
        final boolean[] result = new boolean[2];
        final CountDownLatch done = new CountDownLatch(1);
        // The false argument is passed as it stands. The callback fills the same two-slot result
        // as the broadcast path.
        SystemHolder.getInstance().getComponent(NotifyCallback.class).sync((updated, committed) -> {
            result[0] = updated;
            result[1] = committed;
            done.countDown();
        }, false);
        // If the callback does not arrive within 30 seconds, the test fails here instead of
        // returning a half-filled result.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return result;
    }
}
