/*
 * Tests the upload store that AccountUploadRouter hands out. The first test saves a record while
 * on Wi-Fi and polls until fetchRemoteSize for that id equals the length of the local speex file,
 * so the whole file has arrived. It then runs a createUploadTask task, which opens a seekable
 * source on a new ".download" path, and expects it to report the full length and write identical
 * bytes. The second test queues a path that cannot be read, and reads the counts passed to
 * startUpload's callback.
 */
package com.evrovan.framework.upload;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.cache.store.CachePaths;
import com.evrovan.framework.cache.upload.model.ChunkInfo;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.thread.AsyncTask2;
import com.evrovan.framework.thread.TaskScheduler;
import com.evrovan.speech.framework.audio.source.SpeechSeekableSource;
import com.evrovan.standin.StandInServers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A record's audio through the app's AccountUploadRouter, to the file stand-in in chunks and back. */
public class FileUploadTest extends AppTestCase {

    @Before
    public void servers() throws Exception {
        StandInServers.start();
    }

    @Test
    public void aSaveOnWifiUploadsItsAudioAndItDownloadsTheSame() throws Exception {
        AccountDb account = signIn();
        // a network change finds nothing to upload yet
        setWifi(true);
        final long id = 1500000000000L;
        recordAndSave(id, 0, "good morning");
        final String path = CachePaths.speexPath(account.getCurrentDataDir(), id);
        final byte[] audio = Files.readAllBytes(new File(path).toPath());
        final UploadStore uploads = SystemHolder.getInstance().getComponent(AccountUploadRouter.class).getTask();
        // Polls until the remote size equals the local file's length, so the copy below only
        // starts after the whole file is on the server.
        waitFor("the upload", () -> offMain(() -> uploads.fetchRemoteSize(id)) == audio.length);

        String copy = path + ".download";
        // Starts at -1, so if onComplete never runs, the length check below fails even for an
        // empty file.
        final AtomicInteger completed = new AtomicInteger(-1);
        AsyncTask2<?> download = uploads.createUploadTask(new SpeechSeekableSource(copy, new Object()).open(),
                new ChunkInfo(String.valueOf(id), id, copy, 0), new UploadCallback() {
                    @Override
                    public void onComplete(int length) {
                        completed.set(length);
                    }

                    @Override
                    public void onProgress(int offset, int total) {
                    }

                    @Override
                    public void onFailed(int offset, int total, int resultCode, long startTime) {
                        // Wherever this throw lands, a failed transfer also leaves completed at
                        // -1, so the checks below fail as well.
                        throw new AssertionError("download failed: " + resultCode);
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }
                }, 0);
        // Waits on the submitted task's future for at most 30 seconds. idleMain then runs before
        // the checks, which covers a completion callback delivered on the main thread.
        SystemHolder.getInstance().getComponent(TaskScheduler.class).submit(download).get(30, TimeUnit.SECONDS);
        idleMain();
        assertEquals(audio.length, completed.get());
        assertArrayEquals(audio, Files.readAllBytes(new File(copy).toPath()));
    }

    @Test
    public void aFileThatCannotBeReadCountsAsFailed() throws Exception {
        signIn();
        final UploadStore uploads = SystemHolder.getInstance().getComponent(AccountUploadRouter.class).getTask();
        offMain(() -> {
            // Id 42 is paired with a path under a directory that does not exist, so the file
            // cannot be opened.
            uploads.addTask(42, "/no such dir/speex_42.data");
            return null;
        });
        // The callback reports (finish, pending, reason). The test expects nothing finished, one
        // file counted in the middle slot, and reason 0.
        assertArrayEquals(new int[]{0, 1, 0}, upload(uploads));
    }

    private static int[] upload(UploadStore uploads) throws InterruptedException {
        final int[] result = new int[3];
        final CountDownLatch done = new CountDownLatch(1);
        // The three counts are copied out before the latch drops, so they are all set when await
        // returns.
        uploads.startUpload((finish, pending, reason) -> {
            result[0] = finish;
            result[1] = pending;
            result[2] = reason;
            done.countDown();
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return result;
    }
}
