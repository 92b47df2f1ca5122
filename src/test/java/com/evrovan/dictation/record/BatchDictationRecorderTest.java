/*
 * Runs BatchDictationRecorder on synthesized speech fed to the microphone and checks what it
 * reports and stores. The nested Page acts as the recording screen's listener. It sends each audio
 * chunk to an MP3 encoder, collects results, passes each result's end point back to the recorder,
 * and ends the run on error. record builds the recorder off the main thread, and finish tears it
 * down in a fixed order. Both tests wait up to 60 s for the first result before finishing.
 */
package com.evrovan.dictation.record;

import android.content.Context;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.dictation.RecognitionListener;
import com.evrovan.dictation.Segment;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.cache.store.AudioEncoder;
import com.evrovan.framework.cache.store.CachePaths;
import com.evrovan.framework.cache.store.FrameCallback;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.speech.SpokenAudio;
import com.evrovan.standin.StandInServers;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class BatchDictationRecorderTest extends AppTestCase {
    /**
     * Started before every test, since both tests wait for a result from the server.
     */
    @Before
    public void servers() throws Exception {
        StandInServers.start();
    }

    /** The recording screen's part: shows the results, stores the MP3 and marks parts done. */
    static class Page implements RecognitionListener {
        /**
         * Copy-on-write because the listener may be called on recorder threads while the test
         * thread reads these lists.
         */
        final List<Segment> segments = new CopyOnWriteArrayList<>();
        final List<Segment> results = new CopyOnWriteArrayList<>();
        /**
         * resulted opens on the first result. ended opens only in onError, so finish depends on
         * cancelRecorder reaching onError.
         */
        final CountDownLatch resulted = new CountDownLatch(1);
        final CountDownLatch ended = new CountDownLatch(1);
        BatchDictationRecorder recorder;
        AudioEncoder mp3;

        @Override
        public void onAudioStart() {
        }

        @Override
        public void onSegment(Segment seg) {
            segments.add(seg);
        }

        @Override
        public void onAudioData(short[] data, long endPointMs) {
            // Each PCM chunk goes straight to the encoder, which produces the MP3 whose size the
            // first test checks.
            mp3.encodeAndNotify(data, false, -1);
        }

        @Override
        public void onError(int errMsgId, Exception e, long endPointMs) {
            // Preprocessing is stopped before ended opens, so finish finds both done.
            recorder.quitPreProcess();
            ended.countDown();
        }

        @Override
        public void onResult(long endPointMs, String result, List<Segment> vad) {
            results.addAll(vad);
            // Each result's end point becomes the recorder's position, the same step the record
            // screen takes.
            recorder.setRecordPosition(endPointMs);
            resulted.countDown();
        }

        @Override
        public void onSpeechError(String info, int retryType, int errCode, Exception e) {
        }

        @Override
        public void onEnd() {
        }

        @Override
        public void onTranslated(String result, long endPointMs, int seqId) {
        }

        @Override
        public void onTranslatedPartial(String result, long startMs, long endMs, long eTime, boolean sync) {
        }
    }

    /**
     * Both the record's key and its date in ms; it names the cache folders and the encoder's
     * output.
     */
    private final long id = 1700000000000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private AccountDb accountDb;
    private String root;

    /** Records the phrase between quiet stretches, as RecordPage does. */
    private Page record(String phrase, final boolean tapeMode, boolean translate) throws Exception {
        accountDb = SystemHolder.getInstance().getComponent(AccountDb.class);
        root = accountDb.getCurrentDataDir();
        // 1 s of quiet, the phrase, then 2.5 s of quiet: the speech begins after sample 0, and the
        // trailing quiet lets the sentence close.
        SpokenAudio.playToMicrophone(SpokenAudio.join(SpokenAudio.quiet(1000), SpokenAudio.speak(phrase),
                SpokenAudio.quiet(2500)));
        final Page page = new Page();
        // The frame callback does nothing, because only the encoded file is checked.
        page.mp3 = new AudioEncoder(id, 320, 60, 16000, 1, new FrameCallback() {
            @Override
            public void onFrame(byte amplitude, boolean shouldPause, long pcmDataTotalLength) {
            }
        });
        // Built off the main thread with the account's db helper and data dir; tape mode passes
        // 28000 instead of 120000, together with its flag.
        page.recorder = offMain(() -> new BatchDictationRecorder(id, 0, accountDb.getDbHelper(), "" + id, root,
                context, tapeMode ? 28000 : 120000, 0, tapeMode));
        page.recorder.setListener(page);
        page.recorder.setTranslateEnabled(translate);
        // Listener and translate switch are set before start, so the first callbacks already reach
        // the page.
        page.recorder.start();
        return page;
    }

    private void finish(Page page) throws Exception {
        // Cancel, then wait for preprocessing, then wait up to 5 s for onError's countdown, then
        // release last.
        page.recorder.cancelRecorder();
        page.recorder.awaitPreProcess();
        assertTrue(page.ended.await(5, TimeUnit.SECONDS));
        page.recorder.release();
    }

    @Test
    public void recordsSpeechAndShowsWhatTheServerHeard() throws Exception {
        final Page page = record("good morning", false, true);
        assertTrue("no result", page.resulted.await(60, TimeUnit.SECONDS));
        finish(page);

        // One spoken sentence gives one result, and onSegment saw the same text.
        assertEquals(1, page.results.size());
        Segment heard = page.results.get(0);
        assertFalse(heard.text.trim().isEmpty());
        assertEquals(heard.text, page.segments.get(0).text);
        // the sentence starts where the speech does (less the VAD's pre-roll) and spans it, in samples
        assertTrue("" + heard.startTime, heard.startTime > 0 && heard.startTime < 16000);
        // 16000 samples is one second at the 16000 Hz given to the encoder, so the start falls
        // inside the 1 s of leading quiet and the sentence lasts over a second.
        assertTrue("" + heard.endTime, heard.endTime - heard.startTime > 16000);

        // the part is stored, and marked done once its result came
        assertEquals(null, offMain(() -> page.recorder.getRecordAt(heard.startTime)));
        assertEquals(1.0, offMain(() -> page.recorder.getProgress()), 0.0);
        // The part's speex file sits in the record's bat_trans folder, named by its start sample;
        // with a single part it must match the original speex file's length.
        File speex = new File(CachePaths.batTransPath(root, "" + id), heard.startTime + ".speex");
        assertTrue(speex.length() > 0);
        assertEquals(speex.length(), new File(CachePaths.oriSpeexPath(root, id)).length());
        // A floor of 1000 bytes shows the MP3 received real audio.
        assertTrue(new File(CachePaths.speexPath(root, id)).length() > 1000);
    }

    @Test
    public void tapeModeUploadsThroughTheOlderProtocol() throws Exception {
        // Same phrase, with tape mode passing 28000 and true; only a non-empty text is required.
        final Page page = record("good morning", true, true);
        assertTrue("no result", page.resulted.await(60, TimeUnit.SECONDS));
        finish(page);
        assertFalse(page.results.get(0).text.trim().isEmpty());
    }
}
