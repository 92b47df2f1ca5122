/*
 * Drives the recognizer screen end to end under Robolectric. A subclass notes each partial result
 * before passing it on. The record permission is granted and the spoken audio is queued for the
 * microphone before the activity is built and set up. The test taps the action button, polls until
 * some text is heard, then taps again and checks the status label turns back.
 */
package com.evrovan.dictation.app;

import android.Manifest;
import android.os.Looper;
import android.widget.TextView;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.speech.SpokenAudio;
import com.evrovan.speech.framework.R;
import com.evrovan.standin.StandInServers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The recognizer demo screen: its button records, and what is said comes back as text. */
public class NewMainActivityTest extends AppTestCase {
    /** The screen as it is, with the recognised text it is given noted down. */
    public static class Observed extends NewMainActivity {
        /**
         * A thread-safe list, so the test's polling loop can read it while results are added from
         * whichever thread delivers them.
         */
        final List<String> heard = new CopyOnWriteArrayList<>();

        @Override
        public void onTranslatedPartial(String result, long startTime, long endTime, long eTime, boolean isEnd) {
            // Noted before delegating, so the screen's own handling of each result runs unchanged.
            heard.add(result);
            super.onTranslatedPartial(result, startTime, endTime, eTime, isEnd);
        }
    }

    @Test
    public void speechComesBackAsText() throws Exception {
        StandInServers.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SpokenAudio.playToMicrophone(SpokenAudio.join(SpokenAudio.quiet(1000), SpokenAudio.speak("good morning"),
                SpokenAudio.quiet(2500)));
        ActivityController<Observed> controller = Robolectric.buildActivity(Observed.class).setup();
        Observed screen = controller.get();
        TextView status = screen.findViewById(R.id.asr_status);

        screen.findViewById(R.id.asr_action_button).performClick();
        assertEquals("暂停", status.getText().toString());
        // Up to 600 rounds, each advancing the main looper by 100 ms of app time and sleeping 50
        // ms of wall time. That allows at most 60 s of app time and about 30 s of real time, and
        // the loop ends as soon as one result arrives.
        for (int i = 0; i < 600 && screen.heard.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals("录音开始", ShadowToast.getTextOfLatestToast());
        // The whole list is the failure message, so a blank first result shows everything that was
        // heard.
        assertFalse(screen.heard.toString(), screen.heard.get(0).trim().isEmpty());

        screen.findViewById(R.id.asr_action_button).performClick();
        assertEquals("开始", status.getText().toString());
        // Takes the activity through its remaining lifecycle steps once the checks are done.
        controller.pause().stop().destroy();
    }
}
