package com.evrovan.framework.translation;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.translation.tcp_act.TcpResponseResult;
import com.evrovan.framework.util.PreferenceUtil;
import com.evrovan.speech.SpokenAudio;
import com.evrovan.speech.framework.recognize.VoiceRecord;
import com.evrovan.speech.framework.speex.SpeexEncoder;
import com.evrovan.standin.StandInServers;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The background transcription of saved records, as network changes start it (TranslationScheduler). */
public class TranslationSchedulerTest extends AppTestCase {

    @Before
    public void servers() throws Exception {
        StandInServers.start();
    }

    @Test
    public void wifiStartsItAtMostOnceIn12HoursAndItPassesOverTranscribedRecords() throws Exception {
        // listed newest first: one with nothing left to transcribe, then one with a stored part
        save(3000, false);
        save(2000, true);
        // mobile data starts nothing (had it started, the 12 hours would be taken and Wi-Fi would do nothing)
        setWifi(false);
        Thread.sleep(1000);
        assertFalse(completed(2000));
        setWifi(true);
        assertTrue(completes(2000));
        waitFor("the record marked transcribed", () -> offMain(() -> SystemHolder.getInstance()
                .getComponent(DictationDaoProvider.class).getDao().findItem(2000).getFlag()) == 2);

        save(1000, true);
        setWifi(false);
        setWifi(true);
        Thread.sleep(2000);
        assertFalse(completed(1000));
        // half a day after the last run
        PreferenceUtil.putLong("sche_last", System.currentTimeMillis() - 12 * 60 * 60 * 1000 - 1000);
        setWifi(true);
        assertTrue(completes(1000));
    }

    @Test
    public void aPartWrittenAsOneBufferMarkedLastIsStoredAndTranscribed() throws Exception {
        save(4000, false);
        // a short sentence: the recorder writes its part as one buffer, both first and last
        offMain(() -> {
            writeQuietPart(4000, true);
            return null;
        });
        assertFalse(completed(4000));
        setWifi(true);
        assertTrue(completes(4000));
    }

    @Test
    public void afterAUserStartedTranslationEndsWifiStartsItAgain() throws Exception {
        save(6000, true);
        // as the record pages start it, their listener marking each part done
        final TranslationScheduler scheduler = SystemHolder.getInstance().getComponent(TranslationScheduler.class);
        final VoiceRecord request = VoiceRecord.get(6000);
        offMain(() -> {
            scheduler.startTranslation(0, request, () -> { }, new TranslationListener(request, true) {
                @Override
                public void onProgress(int successCount, int failCount) {
                }

                @Override
                public void onError(int err, Exception e) {
                }

                @Override
                public boolean onResult(TcpResponseResult result, long start, boolean isFinished, String timeStamp) {
                    if (isFinished) {
                        new TranslationTable(SystemHolder.getInstance().getComponent(AccountDb.class).getDbHelper()
                                .getWritableDatabase(), 6000).updateState(start, 2);
                    }
                    return true;
                }
            });
            return null;
        });
        assertTrue(completes(6000));
        // its upload returns just after the last answer
        Thread.sleep(1000);

        save(5000, true);
        PreferenceUtil.putLong("sche_last", System.currentTimeMillis() - 12 * 60 * 60 * 1000 - 1000);
        setWifi(true);
        assertTrue(completes(5000));
    }

    /** A saved record, not transcribed; with a stored part of quiet, written as the recorder writes one. */
    private static void save(final long id, final boolean withPart) throws Exception {
        offMain(() -> {
            DictationItem item = new DictationItem(id, 0, "", 2, 0);
            item.setFlag(1);
            SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao().insertItem(item);
            if (withPart) {
                writeQuietPart(id, false);
            }
            return null;
        });
    }

    /** Half a second of quiet as one stored part: one buffer marked first and last, or a full one and an empty last. */
    private static void writeQuietPart(long id, boolean oneBuffer) {
        AccountDb accountDb = SystemHolder.getInstance().getComponent(AccountDb.class);
        VoicePartStorage store = new VoicePartStorage(accountDb.getDbHelper(), 1 << 16, "" + id,
                accountDb.getCurrentDataDir());
        byte[] speex = new SpeexEncoder().encode(SpokenAudio.quiet(500));
        VoicePart part = new VoicePart(speex.length);
        part.setStartTime(8000);
        part.setEndTime(16000);
        part.setPartFlags(true, oneBuffer);
        part.setVoiceData(speex, speex.length, 0);
        store.newWriter().writeBuffer(part);
        if (!oneBuffer) {
            part.setPartFlags(false, true);
            part.setVoiceData(speex, 0, 0);
            store.newWriter().writeBuffer(part);
        }
    }

    private static boolean completed(final long id) throws Exception {
        return offMain(() -> VoiceRecord.get(id).isCompleted());
    }

    private static boolean completes(long id) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (completed(id)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
