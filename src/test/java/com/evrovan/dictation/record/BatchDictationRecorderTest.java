package com.evrovan.dictation.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.dictation.RecognitionListener;
import com.evrovan.dictation.Segment;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.cache.CacheDao;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.cache.store.AudioEncoder;
import com.evrovan.framework.cache.store.CachePaths;
import com.evrovan.framework.cache.store.FrameCallback;
import com.evrovan.framework.cache.store.RecordUtils;
import com.evrovan.framework.cache.store.TransStore;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.speech.SpokenAudio;
import com.evrovan.speech.framework.recognize.VoiceRecord;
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
    @Before
    public void servers() throws Exception {
        StandInServers.start();
    }

    /** The recording screen's part: shows the results, stores the MP3 and marks parts done. */
    static class Page implements RecognitionListener {
        final List<Segment> segments = new CopyOnWriteArrayList<>();
        final List<Segment> results = new CopyOnWriteArrayList<>();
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
            mp3.encodeAndNotify(data, false, -1);
        }

        @Override
        public void onError(int errMsgId, Exception e, long endPointMs) {
            recorder.quitPreProcess();
            ended.countDown();
        }

        @Override
        public void onResult(long endPointMs, String result, List<Segment> vad) {
            results.addAll(vad);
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

    private final long id = 1700000000000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private AccountDb accountDb;
    private String root;

    /** Records the phrase between quiet stretches, as RecordPage does. */
    private Page record(String phrase, final boolean tapeMode, boolean translate) throws Exception {
        accountDb = SystemHolder.getInstance().getComponent(AccountDb.class);
        root = accountDb.getCurrentSecureValue();
        SpokenAudio.playToMicrophone(SpokenAudio.join(SpokenAudio.quiet(1000), SpokenAudio.speak(phrase),
                SpokenAudio.quiet(2500)));
        final Page page = new Page();
        page.mp3 = new AudioEncoder(id, 320, 60, 16000, 1, new FrameCallback() {
            @Override
            public void onFrame(byte amplitude, boolean shouldPause, long pcmDataTotalLength) {
            }
        });
        page.recorder = offMain(() -> new BatchDictationRecorder(id, 0, accountDb.getDbHelper(), "" + id, root,
                context, tapeMode ? 28000 : 120000, 0, tapeMode));
        page.recorder.setListener(page);
        page.recorder.setTranslateEnabled(translate);
        page.recorder.start2();
        return page;
    }

    private void finish(Page page) throws Exception {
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

        assertEquals(1, page.results.size());
        Segment heard = page.results.get(0);
        assertFalse(heard.text.trim().isEmpty());
        assertEquals(heard.text, page.segments.get(0).text);
        // the sentence starts where the speech does (less the VAD's pre-roll) and spans it, in samples
        assertTrue("" + heard.startTime, heard.startTime > 0 && heard.startTime < 16000);
        assertTrue("" + heard.endTime, heard.endTime - heard.startTime > 16000);

        // the part is stored, and marked done once its result came
        assertEquals(null, offMain(() -> page.recorder.getRecordAt(heard.startTime)));
        assertEquals(1.0, offMain(() -> page.recorder.getProgress()), 0.0);
        File speex = new File(CachePaths.batTransPath(root, "" + id), heard.startTime + ".speex");
        assertTrue(speex.length() > 0);
        assertEquals(speex.length(), new File(CachePaths.oriSpeexPath(root, id)).length());
        assertTrue(new File(CachePaths.speexPath(root, id)).length() > 1000);
    }

    @Test
    public void tapeModeUploadsThroughTheOlderProtocol() throws Exception {
        final Page page = record("good morning", true, true);
        assertTrue("no result", page.resulted.await(60, TimeUnit.SECONDS));
        finish(page);
        assertFalse(page.results.get(0).text.trim().isEmpty());
    }

    @Test
    public void storedPartsAreTranscribedInTheBackgroundOnWifi() throws Exception {
        signIn();
        final Page page = record("good morning", false, false);
        for (int i = 0; i < 300 && !offMain(() -> page.recorder.hasPendingRecords()); i++) {
            Thread.sleep(100);
        }
        finish(page);
        assertTrue(page.results.isEmpty());
        assertFalse(offMain(() -> VoiceRecord.get(id).isCompleted()));
        // saved, its transcription not done
        final CacheDao records = SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao();
        DictationItem saved = new DictationItem(id, 0, "", 2, 0);
        saved.setLevel(1);
        offMain(() -> {
            records.insertItem(saved);
            return null;
        });
        final CountDownLatch notified = new CountDownLatch(1);
        SystemHolder.getInstance().getBroadcastManager().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notified.countDown();
            }
        }, new IntentFilter("intent_action_dictation_sync"));

        setWifi(true);
        for (int i = 0; i < 600 && notified.getCount() > 0; i++) {
            Thread.sleep(100);
            idleMain();
        }
        assertEquals("not notified", 0, notified.getCount());
        assertTrue(offMain(() -> VoiceRecord.get(id).isCompleted()));
        List<Segment> lines = new TransStore(root).readRecords(id);
        assertEquals(1, lines.size());
        String heard = lines.get(0).text;
        assertFalse(heard.trim().isEmpty());
        assertEquals(new File(CachePaths.transPath(root, id)).length(), new File(CachePaths.oriTransPath(root, id)).length());
        DictationItem item = offMain(() -> records.findItem(id));
        assertEquals(heard, item.getSourceName());
        assertEquals(RecordUtils.countChars(heard), item.getErrorCount());
        assertEquals(1.0, item.getRatio(), 0.0);
    }
}
