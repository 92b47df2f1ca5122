/*
 * Runs speech, made by SpokenAudio and separated by noise, through the VAD from
 * VadFactory.createWithSilence in buffers of 4000 samples. A listener turns the onSpeech flags
 * into sessions: bit 1 opens a session and bit 2 closes it. Two phrases should give two sessions
 * whose bounds lie near the phrases; pure noise should give no session but still reach onEnd.
 */
package com.evrovan.speech.framework.vad;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.speech.SpokenAudio;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VoiceDetectionTest extends AppTestCase {

    /** Sessions as [begin, end, samples handed out]; onEnd count in ends. */
    static class Sessions implements VadListener {
        final List<long[]> sessions = new ArrayList<>();
        int ends;

        @Override
        public void onSpeech(short[] pcm, int flag, long begin, long end, Object extra) {
            // Flag bit 1 starts a session. Its end stays -1 until a chunk carries bit 2.
            if ((flag & 1) != 0) {
                sessions.add(new long[]{begin, -1, 0});
            }
            // Assumes a session is already open: a chunk without bit 1 before any start would have
            // no session to add to.
            long[] session = sessions.get(sessions.size() - 1);
            session[2] += pcm.length;
            if ((flag & 2) != 0) {
                session[1] = end;
            }
        }

        @Override
        public void onEnd(Object extra) {
            ends++;
        }

        @Override
        public void onError(int code, Exception error, Object extra) {
            // Any VAD error fails the test at once.
            throw new AssertionError(error);
        }
    }

    /** Feeds the audio in the recorder's buffers, to the VAD the recorder makes. */
    private static Sessions detect(short[] audio) {
        VadProcessor vad = VadFactory.createWithSilence(16000, 320, 0, 120000, 4000, true, 1200, 200);
        Sessions out = new Sessions();
        // The last buffer takes what is left: 10000 samples go in as 4000, 4000 and 2000.
        for (int pos = 0; pos < audio.length; pos += 4000) {
            short[] buffer = new short[Math.min(4000, audio.length - pos)];
            System.arraycopy(audio, pos, buffer, 0, buffer.length);
            vad.process(buffer, 0, out, null);
        }
        return out;
    }

    @Test
    public void splitsSpeechFromSilence() throws Exception {
        short[] first = SpokenAudio.speak("hello there");
        short[] second = SpokenAudio.speak("good morning");
        // The second phrase starts after 1 s of noise (16000 samples), the first phrase and 2 s of
        // noise (32000 samples).
        int start2 = 16000 + first.length + 32000;
        Sessions out = detect(SpokenAudio.join(SpokenAudio.quiet(1000), first, SpokenAudio.quiet(2000), second,
                SpokenAudio.quiet(2000)));

        assertEquals(2, out.sessions.size());
        long[] one = out.sessions.get(0);
        long[] two = out.sessions.get(1);
        // each session starts shortly before its phrase (pre-roll) and ends in the quiet after it
        assertTrue(one[0] > 0 && one[0] <= 16000);
        // The first session may end up to 3200 samples (0.2 s at 16 kHz) before its phrase ends,
        // but must end before the second phrase begins.
        assertTrue(one[1] >= 16000 + first.length - 3200 && one[1] < start2);
        assertTrue(two[0] > one[1] && two[0] <= start2);
        assertTrue(two[1] >= start2 + second.length - 3200);
        // sessions hand out whole speex frames
        assertEquals(0, one[2] % 320);
        // The samples handed out must cover at least the session's span.
        assertTrue(one[2] >= one[1] - one[0]);
    }

    @Test
    public void reportsTheEndWhenNobodySpeaks() {
        // Three seconds of noise alone must open no session, yet still report an end.
        Sessions out = detect(SpokenAudio.quiet(3000));
        assertEquals(0, out.sessions.size());
        assertTrue(out.ends > 0);
    }
}
