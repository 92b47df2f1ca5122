/*
 * Signs in and out through the AccountDb component and checks which per-account stores the app
 * then reads. The passport.user system property sets the user name that a sign-in yields. signIn()
 * runs the main looper so the login callback can fire, and moveSignedOutData() waits on TagSyncer,
 * which moves signed-out records, uploads and folders into the signed-in store. dao() and tags()
 * look their store up through SystemHolder on each call, and database work runs through offMain.
 */
package com.evrovan.framework.accountdb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.cache.CacheDao;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.cache.store.CachePaths;
import com.evrovan.framework.cache.store.RecordUtils;
import com.evrovan.framework.passport.account.LoginCallback;
import com.evrovan.framework.sync.TagSyncer;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.tagstore.TagRepository;
import com.evrovan.framework.tagstore.TagStore;
import com.evrovan.framework.upload.AccountUploadRouter;
import com.evrovan.framework.upload.UploadStore;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign-in through the app's AccountDb (PassportManager, PassportService) and its per-account data. */
public class AccountTest extends AppTestCase {

    @Test
    public void signInAndOutSwitchTheAccountDatabase() throws Exception {
        // The nanoTime suffix gives each run a fresh user, so a record saved under an earlier
        // run's account cannot make the lookups pass or fail.
        String user = "switch" + System.nanoTime();
        System.setProperty("passport.user", user);
        final AccountDb account = SystemHolder.getInstance().getComponent(AccountDb.class);
        final AtomicInteger changes = new AtomicInteger();
        // The receiver counts account-change broadcasts on the app's own broadcast manager: one
        // per sign-in and one per sign-out.
        SystemHolder.getInstance().getBroadcastManager().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes.incrementAndGet();
            }
        }, new IntentFilter("intent_action_account_change"));

        assertTrue(signIn(account));
        assertTrue(account.isLoggedIn());
        // Exactly one change after the first sign-in; a second here would mean the sign-in was
        // broadcast twice.
        assertEquals(1, changes.get());
        assertEquals(user, account.getUserName());
        assertNotNull(account.getSessionId());
        // what the list does after a sign-in; it opens the signed-out database as well
        moveSignedOutData();
        // The insert lands in the signed-in account's database because the DAO is fetched after
        // the sign-in.
        offMain(() -> {
            save(dao(), 900, "mine");
            return null;
        });

        account.logout();
        // The sign-out's work on the main looper is run before the state and the change count are
        // read.
        idleMain();
        assertFalse(account.isLoggedIn());
        assertEquals(2, changes.get());
        offMain(() -> {
            assertNull(dao().findItem(900));
            return null;
        });

        assertTrue(signIn(account));
        offMain(() -> {
            // Record 900 is visible again after signing back in, so the account's database
            // outlives the sign-out.
            assertEquals("mine", dao().findItem(900).getTitle());
            return null;
        });
    }

    @Test
    public void recordsAndFoldersMadeSignedOutMoveIntoTheAccount() throws Exception {
        System.setProperty("passport.user", "back" + System.nanoTime());
        final AccountDb account = SystemHolder.getInstance().getComponent(AccountDb.class);
        // Two ids one apart keep the account's own record distinct from the one made signed out.
        final long mine = 1600000000000L;
        final long id = mine + 1;
        // the account's own record, then one made signed out
        assertTrue(signIn(account));
        recordAndSave(mine, 0, "thank you");
        account.logout();
        // This is read after the sign-out, so it names the signed-out data directory that the next
        // record and tag go into.
        final String signedOutDir = account.getCurrentDataDir();
        offMain(() -> {
            assertTrue(tags().addTag("notes"));
            return null;
        });
        recordAndSave(id, 0, "good morning");
        // The recognised text and the audio bytes are captured before signing in, so they can be
        // compared with the copies in the account's directory after the move.
        final String heard = RecordUtils.buildResult(signedOutDir, id, 200, false).text;
        byte[] audio = Files.readAllBytes(Paths.get(CachePaths.speexPath(signedOutDir, id)));
        assertTrue(signIn(account));
        assertTrue(moveSignedOutData());

        final String dir = account.getCurrentDataDir();
        offMain(() -> {
            // Status 2 on the moved record is what the app keeps for it after the move.
            assertEquals(2, dao().findItem(id).getStatus());
            assertEquals(heard, RecordUtils.buildResult(dir, id, 200, false).text);
            assertFalse(RecordUtils.buildResult(dir, mine, 200, false).text.isEmpty());
            assertEquals("notes", tags().listTags().get(0).path);
            return null;
        });
        // The audio moves unchanged, and the account's own audio file still exists with content.
        assertArrayEquals(audio, Files.readAllBytes(Paths.get(CachePaths.speexPath(dir, id))));
        assertTrue(Files.size(Paths.get(CachePaths.speexPath(dir, mine))) > 0);
        // After signing out, the signed-out store no longer has the moved record or the tag, so
        // moving takes them out of it.
        account.logout();
        offMain(() -> {
            assertNull(dao().findItem(id));
            assertEquals(0, tags().countTags());
            return null;
        });
    }

    @Test
    public void aSyncWhileSignedOutKeepsTheSignedOutRecordsUploadsAndFolders() throws Exception {
        final AccountDb account = SystemHolder.getInstance().getComponent(AccountDb.class);
        assertFalse(account.isLoggedIn());
        // The upload store is taken from AccountUploadRouter while signed out, so tasks added here
        // belong to the signed-out user.
        final UploadStore uploads = SystemHolder.getInstance().getComponent(AccountUploadRouter.class).getTask();
        offMain(() -> {
            save(dao(), 800, "kept");
            uploads.addTask(800, CachePaths.speexPath(account.getCurrentDataDir(), 800));
            assertTrue(tags().addTag("notes"));
            return null;
        });
        // signed out, both ids name the same stores
        moveSignedOutData();
        offMain(() -> {
            assertEquals("kept", dao().findItem(800).getTitle());
            // The cursor is closed by try-with-resources. One pending task shows the sync kept the
            // upload rather than dropping or duplicating it.
            try (Cursor pending = uploads.queryAll()) {
                assertEquals(1, pending.getCount());
            }
            assertEquals(1, tags().countTags());
            assertEquals("notes", tags().listTags().get(0).path);
            return null;
        });
    }

    /**
     * This returns true only if onSuccess ran during the looper idle. onFail is left empty, so a
     * failed sign-in shows up as false.
     */
    private static boolean signIn(AccountDb account) {
        final AtomicBoolean done = new AtomicBoolean();
        // get() returns the activity without driving its lifecycle, so the activity exists only to
        // host the login.
        account.login(Robolectric.buildActivity(Activity.class).get(), new LoginCallback() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onFail(String error) {
            }
        });
        idleMain();
        return done.get();
    }

    /** TagSyncer: records, uploads and folders of the signed-out user into the account; true when all moved. */
    private static boolean moveSignedOutData() throws InterruptedException {
        // The callback writes results on another thread. The countDown/await pair on the latch
        // makes the writes visible here once await returns.
        final boolean[] result = new boolean[2];
        final CountDownLatch done = new CountDownLatch(1);
        SystemHolder.getInstance().getComponent(TagSyncer.class).sync((records, uploads) -> {
            result[0] = records;
            result[1] = uploads;
            done.countDown();
        });
        // If the sync never reports back within 20 s, the test fails here instead of reading unset
        // results.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result[0] && result[1];
    }

    /**
     * This is fetched anew on each call, so no test holds a DAO across a sign-in or sign-out.
     */
    private static CacheDao dao() {
        return SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao();
    }

    private static TagStore tags() {
        return SystemHolder.getInstance().getComponent(TagRepository.class).getTagStore();
    }

    /**
     * Only the id and title are set; the tests that use it read nothing else back.
     */
    private static void save(CacheDao dao, long id, String title) {
        DictationItem item = new DictationItem();
        item.setId(id);
        item.setTitle(title);
        dao.insertItem(item);
    }
}
