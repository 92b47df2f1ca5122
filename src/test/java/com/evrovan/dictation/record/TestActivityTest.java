/*
 * Tests the developer screen against one stored part. Before each test, a DictationItem with flag
 * 1 is inserted. A VoicePart spanning samples 8000 to 56000 is then written twice through
 * VoicePartStorage, with its flags swapped and the second write carrying no bytes. The screen is
 * opened and given the record's date and the part's start. One test decodes the part to a WAV and
 * sends it for transcription. The other hashes a byte range, checks the replies to a wrong date,
 * and runs the scheduled sync.
 */
package com.evrovan.dictation.record;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.dictation.R;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.crypto.Md5Utils;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.translation.VoicePart;
import com.evrovan.framework.translation.VoicePartStorage;
import com.evrovan.framework.util.PreferenceUtil;
import com.evrovan.speech.SpokenAudio;
import com.evrovan.speech.framework.recognize.VoiceRecord;
import com.evrovan.speech.framework.speex.SpeexEncoder;
import com.evrovan.standin.StandInServers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The developer screen that About's hidden toggle opens, on a part stored as the recorder stores one. */
public class TestActivityTest extends AppTestCase {
    /**
     * The record's date key; PART is the part's start in samples and also names its files.
     */
    private static final long RECORD = 1700000000000L;
    private static final long PART = 8000;
    private byte[] speex;
    private Activity screen;

    @Before
    public void storePart() throws Exception {
        StandInServers.start();
        // These bytes are both the part's stored data and the reference for the hash and WAV size
        // checks.
        speex = new SpeexEncoder().encode(SpokenAudio.join(SpokenAudio.quiet(500), SpokenAudio.speak("good morning"),
                SpokenAudio.quiet(500)));
        offMain(() -> {
            DictationItem item = new DictationItem(RECORD, 0, "", 2, 0);
            item.setFlag(1);
            SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao().insertItem(item);
            AccountDb accountDb = SystemHolder.getInstance().getComponent(AccountDb.class);
            VoicePartStorage store = new VoicePartStorage(accountDb.getDbHelper(), 1 << 18, "" + RECORD,
                    accountDb.getCurrentDataDir());
            VoicePart part = new VoicePart(speex.length);
            part.setStartTime(PART);
            // End is start plus 3 s at 16000 samples a second: 8000 + 48000 = 56000.
            part.setEndTime(PART + 16000 * 3);
            // The first write carries every speex byte; the second, with the flags reversed,
            // carries zero bytes.
            part.setPartFlags(true, false);
            part.setVoiceData(speex, speex.length, 0);
            store.newWriter().writeBuffer(part);
            part.setPartFlags(false, true);
            part.setVoiceData(speex, 0, 0);
            store.newWriter().writeBuffer(part);
            return null;
        });
        // Date and start are typed after setup, since each button reads them from the fields when
        // clicked.
        screen = Robolectric.setupActivity(TestActivity.class);
        type(R.id.time, "" + RECORD);
        type(R.id.start_time, "" + PART);
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }


    @Test
    public void decodesAStoredPartToWavAndSendsItForTranscription() throws Exception {
        screen.findViewById(R.id.start_translate).performClick();
        String dir = SystemHolder.getInstance().getComponent(AccountDb.class).getCurrentDataDir();
        // The decoded file is read from bat_trans/<date>/<start>_decoded.wav under the account's
        // data dir.
        byte[] wav = Files.readAllBytes(new File(dir + "/bat_trans/" + RECORD + "/" + PART + "_decoded.wav").toPath());
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // the header counts the samples that follow it: 320 samples (640 bytes) per speex frame
        int frames = speex.length / new com.evrovan.speech.framework.speex.SpeexDecoder().getFrameSize();
        // 44 bytes is the canonical PCM WAV header; for example, 20 frames give 44 + 12800 bytes.
        assertEquals(44 + frames * 640, wav.length);
        // Bytes 40 to 42 hold the low three bytes of the little-endian data size; the fourth is
        // left out because the size stays under 16 MB.
        assertEquals(frames * 640, (wav[40] & 255) | (wav[41] & 255) << 8 | (wav[42] & 255) << 16);

        // The server's JSON reply is shown as text; waitFor polls until it reports an amount of 1.
        waitFor("the transcription", () -> text(R.id.result_txt).contains("\"amount\":1"));
        assertTrue(text(R.id.result_txt), text(R.id.result_txt).startsWith("Suc"));
    }

    @Test
    public void hashesAByteRangeAndSyncsSavedRecords() throws Exception {
        // The offsets are inclusive, so 10 to 19 is hashed as copyOfRange(10, 20), ten bytes.
        type(R.id.offset_start_time, "10");
        type(R.id.offset_end_time, "19");
        screen.findViewById(R.id.start_md5).performClick();
        assertEquals(Md5Utils.hashBytes(Arrays.copyOfRange(speex, 10, 20)), text(R.id.md5_result));
        // A date of 1 matches no record, so the hash button writes a message into the result field
        // and the transcribe button shows a toast.
        type(R.id.time, "1");
        screen.findViewById(R.id.start_md5).performClick();
        assertEquals("请核对时间", text(R.id.md5_result));
        screen.findViewById(R.id.start_translate).performClick();
        assertEquals("输入正确的时间", ShadowToast.getTextOfLatestToast());

        // on Wi-Fi within 12 hours of the last background run, only the button starts one
        PreferenceUtil.putLong("sche_last", System.currentTimeMillis());
        setWifi(true);
        // sche_last is then rewritten to 12 h plus 1 s ago (43200000 + 1000 ms) before the button
        // is pressed.
        PreferenceUtil.putLong("sche_last", System.currentTimeMillis() - 12 * 60 * 60 * 1000 - 1000);
        screen.findViewById(R.id.test_schedule).performClick();
        // The sync counts as done once VoiceRecord for the date reports completed, read off the
        // main thread.
        waitFor("the record to be transcribed", () -> offMain(() -> VoiceRecord.get(RECORD).isCompleted()));
    }
}
