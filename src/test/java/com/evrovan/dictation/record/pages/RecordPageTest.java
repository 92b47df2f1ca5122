/*
 * Robolectric tests that open RecordPage with intents for new, reopened and appended records, feed
 * sound to the microphone, and check what the page shows and stores. A test usually queues audio
 * with say, opens the page with open, polls for a condition with waitFor, and then reads the state
 * label, the editors, the transcript and mark stores and the record row from the DAO. The
 * controller field is shared: open sets it, the lifecycle tests drive it, and leave uses it to
 * back out of a page that is still open. Audio has to be queued before the page starts recording,
 * because the page picks it up while it records.
 */
package com.evrovan.dictation.record.pages;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.dictation.R;
import com.evrovan.dictation.Segment;
import com.evrovan.dictation.util.AppSettings;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.cache.store.CachePaths;
import com.evrovan.framework.cache.store.HighlightStore;
import com.evrovan.framework.cache.store.RecordUtils;
import com.evrovan.framework.cache.store.TransStore;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.util.PreferenceUtil;
import com.evrovan.speech.SpokenAudio;
import com.evrovan.standin.StandInServers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The record screen as HistoryListActivity starts it: it records what is said to the microphone,
 * shows what the recognition stand-in heard, and keeps the record.
 */
public class RecordPageTest extends AppTestCase {
    /**
     * The application whose system services (telephony, notifications, clipboard, input method)
     * the tests read and drive through shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each open call, so it always refers to the last page opened; leave and the
     * pause/stop/restart tests act on it.
     */
    private ActivityController<RecordPage> controller;

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        // frames come as app time passes (the wave view's mark button pulses for ever)
        ShadowChoreographer.setPaused(true);
        // Every permission is granted before any page opens, so checks the page makes on these
        // permissions succeed without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.PROCESS_OUTGOING_CALLS);
        // A short stretch of silence is queued, so a page opened without say still has input to
        // record.
        SpokenAudio.playToMicrophone(SpokenAudio.quiet(100));
    }

    /** A page left open still records: back stops it and keeps the record, as a user leaves it. */
    @After
    public void leave() throws Exception {
        // Tests that already called leave have a finishing page here, so the second call from
        // @After does nothing.
        if (controller != null && !controller.get().isFinishing()) {
            final RecordPage page = controller.get();
            page.onBackPressed();
            // Status 2 is the value a record holds once it has been saved; while the page is open
            // and unsaved it holds 1.
            waitFor("the record to be kept", () -> item(page.recordDate).getStatus() == 2);
            // the saving thread then queues the uploads and finishes the page
            for (int i = 0; i < 10; i++) {
                // Each round moves the paused main looper on by 100 ms and also sleeps in real
                // time, so both the saving thread and main-thread callbacks progress; ten rounds
                // give about one second of each.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
        }
    }

    private RecordPage open(Intent intent) {
        // setup() takes the activity through create, start and resume, so the page is visible and
        // may already be recording when this returns.
        controller = Robolectric.buildActivity(RecordPage.class, intent).setup();
        return controller.get();
    }

    private Intent newRecord(int type) {
        // Mode 1 opens a new record; the tests use mode 2 to reopen and mode 3 to append, both
        // with a date extra. Record type 2 is the interview.
        return new Intent(app, RecordPage.class).putExtra("mode", 1).putExtra("record_type", type);
    }

    private static void say(String words) throws Exception {
        // The words come after one second of quiet and are followed by 2.5 seconds of quiet, so
        // they begin after the page has started listening and end with silence.
        SpokenAudio.playToMicrophone(SpokenAudio.join(SpokenAudio.quiet(1000), SpokenAudio.speak(words),
                SpokenAudio.quiet(2500)));
    }

    /** Lets app time and real time pass until the condition holds. */

    private static String text(Activity page, int id) {
        // The cast fails for an id whose view is not a TextView.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Recording with transcription, or without (an interview while the no-translate switch is on). */
    private static boolean recording(Activity page) {
        String state = text(page, R.id.wave_mask_view_state);
        // The state label shows one of these two texts while recording, depending on whether
        // transcription is on.
        return "正在听写中".equals(state) || "正在录音中".equals(state);
    }

    private static boolean paused(Activity page) {
        return "已暂停".equals(text(page, R.id.wave_mask_view_state));
    }

    private static DictationItem item(long date) throws Exception {
        // The DAO lookup goes through offMain, and the record is found by its date, the same key
        // the page keeps in recordDate.
        return offMain(() -> SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao()
                .findItem(date));
    }

    /** A new record that heard the words and was paused. */
    private RecordPage recordAndPause(int type, String words) throws Exception {
        // The audio is queued before the page opens so it is already waiting when recording
        // starts.
        say(words);
        final RecordPage page = open(newRecord(type));
        waitFor("the transcript", () -> page.transcriptEditor.getText().length() > 0);
        // Pausing rather than saving leaves the record unsaved, at status 1.
        page.findViewById(R.id.record_area_rec_pause).performClick();
        waitFor("the pause", () -> paused(page));
        return page;
    }

    @Test
    public void newRecordShowsWhatWasSaidAndIsSavedUnderTheTitleGiven() throws Exception {
        final RecordPage page = recordAndPause(0, "good morning");
        String heard = page.transcriptEditor.getText().toString().trim();
        // The text editor holds the transcript's words, possibly with other text around them, so
        // only containment is checked.
        assertTrue(page.textEditor.getText().toString().contains(heard));
        assertEquals("写作", text(page, R.id.record_page_title));
        List<Segment> stored = new TransStore(page.dataDir).readRecords(page.recordDate);
        // The stored segment carries a paragraph marker that the editor does not show; after
        // removing it, the text matches what was heard.
        assertEquals(heard, stored.get(0).text.replace("<sg-new-pr/>", "").trim());
        DictationItem record = item(page.recordDate);
        assertEquals(0, record.getType());
        assertEquals(1, record.getStatus());

        page.findViewById(R.id.record_area_save).performClick();
        // Save starts SaveDialog for a result, and the default title it passes is the record
        // type's name.
        Intent asked = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("写作", asked.getStringExtra("Extra_Input"));
        SaveDialog dialog = Robolectric.buildActivity(SaveDialog.class, asked).setup().get();
        ((EditText) dialog.findViewById(R.id.save_content)).setText("Morning notes");
        dialog.findViewById(R.id.save_confirm_btn).performClick();
        waitFor("the dialog to close", dialog::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // Robolectric does not pass results between activities, so the dialog's result intent is
        // handed to the page by hand.
        shadowOf(page).receiveResult(asked, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());

        waitFor("the page to close", page::isFinishing);
        record = item(page.recordDate);
        assertEquals("Morning notes", record.getTitle());
        assertEquals(2, record.getStatus());
        // With 16 kHz audio, more than 16000 samples is over one second, which the 3.5 seconds of
        // quiet plus the words exceed.
        assertTrue(record.getSampleCount() > 16000);
    }

    @Test
    public void theKeptMp3HoldsAllTheAudioTheEncoderWasGiven() throws Exception {
        final RecordPage page = recordAndPause(0, "good morning");
        leave();
        // whole blocks go to the encoder; the tail under a block is kept for the next session
        long encoded = page.sampleCount.get() / page.blockSize * page.blockSize;
        // 16 kbit/s mono at 16 kHz: MPEG-2 Layer III frames (header ff f3 28) of 72 bytes, 576 samples each
        byte[] mp3 = Files.readAllBytes(Paths.get(CachePaths.speexPath(page.dataDir, page.recordDate)));
        for (int p = 0; p < mp3.length; p += 72)
            assertEquals("frame at " + p, 0xfff328, (mp3[p] & 0xff) << 16 | (mp3[p + 1] & 0xff) << 8 | mp3[p + 2] & 0xff);
        // Example: a 5040-byte file is 70 frames, which is 70 × 576 = 40320 samples, enough to
        // cover 40000 encoded samples.
        assertTrue(mp3.length / 72 * 576 + " samples < " + encoded, mp3.length / 72 * 576 >= encoded);
    }

    @Test
    public void eachRecordTypeHasItsTitleAndOnlyInterviewsTakeMarks() throws Exception {
        // Types 0 and 1 are checked together because neither shows the mark button.
        for (int type = 0; type < 2; type++) {
            final RecordPage page = open(newRecord(type));
            assertEquals(RecordPage.typeNames[type], text(page, R.id.record_page_title));
            assertEquals(View.GONE, page.findViewById(R.id.record_area_tag).getVisibility());
            waitFor("the recording", () -> recording(page));
            // Each page is left before the next one opens, so only one records at a time and its
            // record is kept.
            leave();
        }
        final RecordPage page = open(newRecord(2));
        assertEquals("采访", text(page, R.id.record_page_title));
        waitFor("the recording", () -> recording(page));
        // with the no-translate switch on (its default) an interview is recorded without its text
        assertEquals("正在录音中", text(page, R.id.wave_mask_view_state));
        assertEquals(View.VISIBLE, page.findViewById(R.id.record_no_translate_frame).getVisibility());
        View tag = page.findViewById(R.id.record_area_tag);
        assertEquals(View.VISIBLE, tag.getVisibility());
        assertTrue(tag.isEnabled());

        // a Bluetooth remote's key marks the moment, at the next buffer of sound
        page.onKeyUp(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
        final HighlightStore marks = new HighlightStore(page.dataDir);
        waitFor("the mark", () -> !marks.readHighlights(page.recordDate).isEmpty());

        page.findViewById(R.id.record_area_rec_pause).performClick();
        waitFor("the pause", () -> paused(page));
        // A paused page disables the mark button, so marks can only be taken while sound is coming
        // in.
        assertFalse(tag.isEnabled());
        // The type chosen in the intent is stored on the record row.
        assertEquals(2, item(page.recordDate).getType());
    }

    @Test
    public void reopenedRecordGoesOnAndAnAppendStartsWithATimeLine() throws Exception {
        RecordPage first = recordAndPause(0, "good morning");
        final long date = first.recordDate;
        final String firstText = first.transcriptEditor.getText().toString();
        leave();

        // mode 2: the transcript is back, and recording goes on where it stopped
        say("thank you very much");
        final RecordPage reopened = open(new Intent(app, RecordPage.class).putExtra("mode", 2)
                .putExtra("date", date).putExtra("record_type", 0));
        // The reopened page restores the earlier transcript into the text editor before any new
        // audio is transcribed.
        waitFor("the transcript", () -> firstText.equals(reopened.textEditor.getText().toString()));
        // A reopened record starts paused; recording only resumes on the start button.
        assertTrue(paused(reopened));
        reopened.findViewById(R.id.record_area_rec_start).performClick();
        waitFor("the second sentence", () -> reopened.transcriptEditor.getText().length() > firstText.length());
        List<Segment> stored = new TransStore(reopened.dataDir).readRecords(date);
        // Each session adds one segment, so two sessions give two.
        assertEquals(2, stored.size());
        // the new part's time goes on from where the first session stopped
        RecordUtils.sortByTime(stored);
        assertTrue(stored.toString(), stored.get(1).startTime > stored.get(0).endTime);
        leave();

        // mode 3 more than ten minutes after the last append: a time line, saved without a dialog
        PreferenceUtil.putLong("Setting_Record_Append_Date_" + date, System.currentTimeMillis() - 11 * 60 * 1000);
        final RecordPage append = open(new Intent(app, RecordPage.class).putExtra("mode", 3)
                .putExtra("date", date).putExtra("record_type", 0).putExtra("record_immediate", false));
        // The time line is recognised by a date character it contains.
        waitFor("the time line", () -> append.transcriptEditor.getText().toString().contains("年"));
        append.findViewById(R.id.record_area_save).performClick();
        // No activity was started, meaning save went ahead without asking for a title.
        assertNull(shadowOf(append).getNextStartedActivity());
        waitFor("the page to close", append::isFinishing);
        // The two earlier segments plus the time line give three.
        assertEquals(3, new TransStore(append.dataDir).readRecords(date).size());
        assertEquals(2, item(date).getStatus());
    }

    @Test
    public void interviewRecordedWithoutTextIsTranscribedWhenAsked() throws Exception {
        say("good morning");
        final RecordPage page = open(newRecord(2));
        // The time label is zero-padded HH:MM:SS, so comparing strings orders times correctly; for
        // example, "00:00:07" compares above "00:00:05".
        waitFor("the words to be recorded", () -> text(page, R.id.wave_mask_view_time).compareTo("00:00:05") >= 0);
        final long date = page.recordDate;
        leave();
        // With the no-translate switch on, the interview was recorded but nothing was transcribed.
        assertEquals("", page.transcriptEditor.getText().toString());

        // reopened once the switch is off, the page offers the transcription of what waits
        AppSettings.setRecordNoTranslateSwitch(false);
        final RecordPage reopened = open(new Intent(app, RecordPage.class).putExtra("mode", 2)
                .putExtra("date", date).putExtra("record_type", 2));
        View offer = reopened.findViewById(R.id.wave_trans_process_area);
        waitFor("the offer", () -> offer.getVisibility() == View.VISIBLE);
        reopened.findViewById(R.id.wave_trans_process_controller).performClick();
        waitFor("the transcript", () -> reopened.transcriptEditor.getText().length() > 0);
        assertFalse(reopened.transcriptEditor.getText().toString().trim().isEmpty());
        // The offer disappears once the waiting audio has been transcribed.
        waitFor("the offer to go", () -> offer.getVisibility() != View.VISIBLE);
        // each result is kept in the transcript files, not copied to the clipboard
        assertEquals(1, new TransStore(reopened.dataDir).readRecords(date).size());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertFalse(clipboard.hasPrimaryClip());
    }

    @Test
    public void callsPauseTheRecordingAndItGoesOnAfterHangUp() throws Exception {
        // The no-disturb switch is what makes call state changes pause the recording.
        AppSettings.setRecordNoDisturbSwitch(true);
        final RecordPage page = open(newRecord(0));
        waitFor("the recording", () -> recording(page));

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The ringing state alone pauses the page; the call is never answered.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000000");
        waitFor("the pause", () -> paused(page));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "13800000000");
        waitFor("the recording again", () -> recording(page));

        // with background recording on (its default), so does a call the user makes
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "10086"));
        waitFor("the pause", () -> paused(page));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        waitFor("the recording again", () -> recording(page));
    }

    @Test
    public void backgroundRecordingShowsItsNotificationWhoseStopButtonEndsTheRecord() throws Exception {
        AppSettings.setRecordBackgroundSwitch(true);
        final RecordPage page = open(newRecord(0));
        waitFor("the recording", () -> recording(page));

        // Only paused, not stopped, and recording carries on in the background while the
        // notification is shown.
        controller.pause();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The background notification is posted under id 102, and it is removed again when the
        // record ends.
        Notification shown = shadowOf(notifications).getNotification(102);
        assertNotNull(shown);
        assertTrue(recording(page));

        // Applying the RemoteViews inflates the notification's layout into real views, so its stop
        // button can be clicked like any other view.
        View content = shown.contentView.apply(app, new FrameLayout(app));
        content.findViewById(R.id.record_background_notification_stop_btn).performClick();
        waitFor("the page to close", page::isFinishing);
        assertNull(shadowOf(notifications).getNotification(102));
        waitFor("the record to be kept", () -> item(page.recordDate).getStatus() == 2);
    }

    @Test
    public void recordingGoesOnWhenThePageIsLeftAndReturnedTo() throws Exception {
        final RecordPage page = open(newRecord(0));
        waitFor("the recording", () -> recording(page));
        // left, it records in the background (the default); then back on the page
        controller.pause().stop();
        controller.restart().resume();
        // The time is read after the page returns, so a larger value later shows that recording
        // went on after the return.
        final String back = text(page, R.id.wave_mask_view_time);
        say("good morning");
        waitFor("the transcript", () -> page.transcriptEditor.getText().length() > 0);
        assertTrue(recording(page));
        assertTrue(text(page, R.id.wave_mask_view_time).compareTo(back) > 0);
    }

    @Test
    public void aReopenedPageLeftAndReturnedToBeforeContinueStaysPaused() throws Exception {
        final RecordPage page = open(new Intent(app, RecordPage.class).putExtra("mode", 2)
                .putExtra("date", System.currentTimeMillis()).putExtra("record_type", 0));
        // initialized becomes true once the reopened page has finished loading, and only then is
        // its state label meaningful.
        waitFor("the page", () -> page.initialized);
        assertTrue(paused(page));
        // left and returned to (background recording on, its default): it still waits for "继续"
        controller.pause().stop();
        controller.restart().resume();
        // One second of app time passes with no start press, which gives the page time to start
        // recording if it wrongly did so on resume.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(paused(page));
        page.findViewById(R.id.record_area_rec_start).performClick();
        waitFor("the recording", () -> recording(page));
    }

    @Test
    public void editingAParagraphWritesTheTranscriptFile() throws Exception {
        final RecordPage page = recordAndPause(0, "good morning");
        waitFor("the transcript to be editable", () -> {
            EditText editor = page.textEditor;
            // Coordinates for the tap need a laid-out editor that is on screen.
            return editor.getLayout() != null && page.textEditor.isShown();
        });
        // a tap on the paragraph selects it for editing
        EditText editor = page.textEditor;
        Layout layout = editor.getLayout();
        // The point lies just inside the first line, near its third character; the padding is
        // added to turn layout coordinates into view coordinates.
        float x = layout.getPrimaryHorizontal(2) + editor.getTotalPaddingLeft();
        float y = layout.getLineTop(0) + 5 + editor.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap, which puts the editor into
        // selection mode.
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor("the edit mode", page.textEditor::isSelectionMode);

        // the keyboard shows and types into the view that has the focus
        InputMethodManager ime = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        waitFor("the keyboard", () -> shadowOf(ime).isSoftInputVisible());
        // The input connection comes from whichever view holds the focus, as the keyboard would
        // type into it, not necessarily the editor itself.
        InputConnection keyboard = page.getWindow().getCurrentFocus().onCreateInputConnection(new EditorInfo());
        // The selection runs from the start to the first line break, so the first paragraph is
        // replaced and later paragraphs are kept.
        keyboard.setSelection(0, editor.getText().toString().indexOf('\n'));
        keyboard.commitText("edited words", 1);
        // a quick input inserts its sign at the cursor
        editor.setSelection("edited words".length());
        page.findViewById(R.id.input_sem).performClick();
        page.findViewById(R.id.record_page_modify_finish).performClick();
        waitFor("the edit to end", () -> !page.textEditor.isSelectionMode());
        final TransStore store = new TransStore(page.dataDir);
        // The edit is written back into the first stored segment, with the typed words followed by
        // the inserted sign.
        waitFor("the file", () -> store.readRecords(page.recordDate).get(0).text.startsWith("edited words："));
        // The record row's translation field holds the preview text, and it is updated from the
        // edit as well.
        waitFor("the preview", () -> item(page.recordDate).getTranslation().startsWith("edited words："));
    }
}
