/*
 * Seeds a record whose flag is 1 together with its stored voice parts, then runs the transcription
 * screen on it against the local servers. The outcome is checked in three places: the summary
 * toast, the transcript lines in TransStore, and the record's flag in the DAO. The test then
 * presses the button that opens the record on PlayPage. Database work runs through offMain, and
 * the waits poll with both looper time and real sleeps because transcription finishes in the
 * background.
 */
package com.evrovan.dictation.translation;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.dictation.R;
import com.evrovan.dictation.Segment;
import com.evrovan.dictation.record.pages.PlayPage;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.cache.store.TransStore;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.translation.VoicePart;
import com.evrovan.framework.translation.VoicePartStorage;
import com.evrovan.speech.SpokenAudio;
import com.evrovan.speech.framework.speex.SpeexEncoder;
import com.evrovan.standin.StandInServers;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screen that transcribes a record's stored parts again, then opens it on the playback screen. */
public class TranslationActivityTest extends AppTestCase {
    /**
     * Used as the record's id, as the key string for its voice part storage, and as the "date"
     * extra that both screens receive.
     */
    private static final long RECORD = 1700000000000L;
    /**
     * Start time of the stored part. The single transcript line must begin here.
     */
    private static final long PART = 8000;

    /**
     * Reads the record's flag through the DAO, off the main thread.
     */
    private static int level() throws Exception {
        return offMain(() -> SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao()
                .findItem(RECORD).getFlag());
    }

    @Test
    public void transcribesTheStoredPartsThenOpensTheRecord() throws Exception {
        StandInServers.start();
        // Speech padded with 500 ms of quiet on both sides, encoded to speex, forms the audio of
        // the part.
        final byte[] speex = new SpeexEncoder().encode(SpokenAudio.join(SpokenAudio.quiet(500),
                SpokenAudio.speak("good morning"), SpokenAudio.quiet(500)));
        final String dir = offMain(() -> {
            // Flag 1 marks the record as still waiting on transcription; the test expects 2
            // afterwards.
            DictationItem item = new DictationItem(RECORD, 0, "", 2, 0);
            item.setFlag(1);
            SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao().insertItem(item);
            AccountDb accountDb = SystemHolder.getInstance().getComponent(AccountDb.class);
            // The storage is keyed by the record id as a string and lives under the current
            // account's data directory.
            VoicePartStorage store = new VoicePartStorage(accountDb.getDbHelper(), 1 << 18, "" + RECORD,
                    accountDb.getCurrentDataDir());
            // The same VoicePart object is written twice, each time through a new writer. It is
            // first flagged as the start and carries all the speex bytes, then flagged as the end
            // with zero bytes of audio.
            VoicePart part = new VoicePart(speex.length);
            part.setStartTime(PART);
            part.setEndTime(PART + 16000 * 3);
            part.setPartFlags(true, false);
            part.setVoiceData(speex, speex.length, 0);
            store.newWriter().writeBuffer(part);
            part.setPartFlags(false, true);
            part.setVoiceData(speex, 0, 0);
            store.newWriter().writeBuffer(part);
            return accountDb.getCurrentDataDir();
        });

        Activity screen = Robolectric.buildActivity(TranslationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TranslationActivity.class).putExtra("date", RECORD))
                .setup().get();
        screen.findViewById(R.id.start_trans).performClick();
        // Polls up to 600 rounds, each advancing the looper by 100 ms and sleeping 50 ms, until
        // the toast reports zero failures and one success. The assertion below fails if it never
        // does.
        for (int i = 0; i < 600 && !"fail:0,suc:1".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals("fail:0,suc:1", ShadowToast.getTextOfLatestToast());
        // One line comes back, starting at the part's start time and holding non-empty recognized
        // text.
        List<Segment> lines = new TransStore(dir).readRecords(RECORD);
        assertEquals(1, lines.size());
        assertEquals(PART, lines.get(0).startTime);
        assertFalse(lines.get(0).text.trim().isEmpty());

        // with no part left waiting, the record counts as transcribed (flag 2)
        for (int i = 0; i < 50 && level() != 2; i++) {
            // The flag may change after the toast, so it is polled up to 50 times, 100 ms apart
            // (five seconds).
            Thread.sleep(100);
        }
        assertEquals(2, level());

        // go_browser starts PlayPage with the record under "date" and finishes this screen.
        screen.findViewById(R.id.go_browser).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayPage.class.getName(), page.getComponent().getClassName());
        assertEquals(RECORD, page.getLongExtra("date", -1));
        assertTrue(screen.isFinishing());
    }
}
