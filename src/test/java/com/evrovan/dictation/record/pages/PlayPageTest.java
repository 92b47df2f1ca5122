/*
 * Tests the playback screen on records made through the real record screen. record plays speech to
 * the microphone and lets RecordPage run past 3 s. It can add a mark with the camera key and wait
 * for a transcript, then it backs out. storedRecord registers the record's MP3 with the shadow
 * media player so playback has a length. Each test opens PlayPage with the list's intent and
 * checks one feature: marks, wave and time, search, summary, paragraph editing, renaming,
 * background play, missing audio, or parts transcribed later. Time moves only by idling the main
 * looper.
 */
package com.evrovan.dictation.record.pages;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.dictation.R;
import com.evrovan.dictation.Segment;
import com.evrovan.dictation.summary.SummaryActivity;
import com.evrovan.dictation.util.AppSettings;
import com.evrovan.dictation.widget.strongertextview.SpanRange;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.cache.store.CachePaths;
import com.evrovan.framework.cache.store.HighlightStore;
import com.evrovan.framework.cache.store.RecordUtils;
import com.evrovan.framework.cache.store.SummaryStore;
import com.evrovan.framework.cache.store.TransStore;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.speech.SpokenAudio;
import com.evrovan.speech.framework.recognize.VoiceRecord;
import com.evrovan.standin.StandInServers;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The playback screen as the main list opens it, on records made through the record screen.
 */
public class PlayPageTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        // With the choreographer paused, frames advance only as the test idles the main looper,
        // which keeps the playback time under the test's control.
        ShadowChoreographer.setPaused(true);
        // Every permission the record and play screens ask for is granted before any screen
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH);
        SpokenAudio.playToMicrophone(SpokenAudio.quiet(100));
    }

    private static String accountDir() {
        return SystemHolder.getInstance().getComponent(AccountDb.class).getCurrentDataDir();
    }

    /** Lets app time and real time pass until the condition holds. */

    private static DictationItem item(long date) throws Exception {
        // Items are read off the main thread, as the DAO is used throughout these tests.
        return offMain(() -> SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao()
                .findItem(date));
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * An interview recorded through the record screen, left with back, as a user does; the
     * record's date. Transcribed as it is recorded, it also gets a mark from a remote's key.
     */
    private long record(String words, boolean transcribed) throws Exception {
        SpokenAudio.playToMicrophone(SpokenAudio.join(SpokenAudio.quiet(1000), SpokenAudio.speak(words),
                SpokenAudio.quiet(2500)));
        final RecordPage page = Robolectric.buildActivity(RecordPage.class, new Intent(app, RecordPage.class)
                .putExtra("mode", 1).putExtra("record_type", 2)).setup().get();
        // Zero-padded HH:MM:SS sorts as the times do, so a string compare with "00:00:03" means at
        // least 3 s has run, past the 1 s of leading quiet.
        waitFor("the words", () -> text(page, R.id.wave_mask_view_time).compareTo("00:00:03") >= 0);
        if (transcribed) {
            // The camera key's up event adds the mark; the test then waits for it in
            // HighlightStore and for transcript text.
            page.onKeyUp(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
            final HighlightStore marks = new HighlightStore(page.dataDir);
            waitFor("the mark", () -> !marks.readHighlights(page.recordDate).isEmpty());
            waitFor("the transcript", () -> page.transcriptEditor.getText().length() > 0);
        }
        page.onBackPressed();
        // Back alone is not enough: the wait holds until the page finishes and the stored item
        // reaches status 2.
        waitFor("the record to be kept", () -> page.isFinishing() && item(page.recordDate).getStatus() == 2);
        return page.recordDate;
    }

    /**
     * A record with its transcript, a mark and its MP3; the MP3's length (16 kbit/s) is what the
     * shadow player plays.
     */
    private long storedRecord() throws Exception {
        // The no-transcribe switch is turned off, so the record is transcribed as it is made and
        // gets its mark.
        AppSettings.setRecordNoTranslateSwitch(false);
        long date = record("good morning", true);
        String mp3 = CachePaths.speexPath(accountDir(), date);
        // 16 kbit/s is 2000 bytes a second, or 2 bytes a millisecond, so a 6000-byte file plays
        // for 3000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3),
                new ShadowMediaPlayer.MediaInfo((int) (new File(mp3).length() / 2), 0));
        return date;
    }

    private PlayPage open(Intent intent) throws Exception {
        final PlayPage page = Robolectric.buildActivity(PlayPage.class, intent).setup().get();
        // The page loads the record asynchronously; any text in the editor means loading is done.
        waitFor("the record", () -> page.textEditor.getText().length() > 0);
        return page;
    }

    /** The list's intent for a transcribed record. */
    private Intent listIntent(long date) {
        // keyword is an explicit null String, the list's extra when no search is active.
        return PlayPage.createIntent(app, date).putExtra("record_type", 2).putExtra("keyword", (String) null);
    }

    private static WaveMainView wave(PlayPage page) {
        // The wave is found by its type among the layout's children, not by an id.
        ViewGroup layout = page.findViewById(R.id.wave_view_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof WaveMainView) {
                return (WaveMainView) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no wave");
    }

    /** The index at the wave's centre line. */
    private static int waveIndex(WaveMainView wave) throws Exception {
        // Both offsets are private, so reflection reads them; their difference is the centre
        // index, where each index is 500 ms, as the mark checks assume.
        Field offset = WaveMainView.class.getDeclaredField("curOffset");
        offset.setAccessible(true);
        Field min = WaveMainView.class.getDeclaredField("minOffset");
        min.setAccessible(true);
        return offset.getInt(wave) - min.getInt(wave);
    }

    /**
     * A single move, then a draw into a bitmap the view's size, then the up; all three events
     * share one downTime, so they form one gesture.
     */
    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 50, 0));
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    @Test
    public void savedRecordShowsItsTranscriptAndMarks() throws Exception {
        long date = storedRecord();
        final PlayPage page = open(listIntent(date));
        List<Segment> stored = new TransStore(accountDir()).readRecords(date);
        // The <sg-new-pr/> tag is removed and the text trimmed before comparing, since the editor
        // shows neither.
        assertTrue(page.textEditor.getText().toString().contains(stored.get(0).text.replace("<sg-new-pr/>", "").trim()));
        long markTime = new HighlightStore(accountDir()).readHighlights(date).get(0);
        // Marks are stored in ms and the wave steps 500 ms per index, so a mark at 1750 ms is
        // index 3.
        int markIndex = (int) (markTime / 500);
        assertTrue(page.highlightManager.isHighlighted(markIndex));
        assertEquals(markIndex, page.highlightManager.getFirstHighlighted());
        // A freshly opened record sits at 00:00:00.
        assertEquals("00:00:00", text(page, R.id.wave_mask_view_time));
    }

    @Test
    public void playingMovesTheWaveAndTheTimeAndADragSeeks() throws Exception {
        final PlayPage page = open(listIntent(storedRecord()));
        WaveMainView wave = wave(page);
        page.findViewById(R.id.play_start).performClick();
        // 2100 ms after play, the time reads 00:00:02 and the wave sits at index 4, since 2000 /
        // 500 = 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("00:00:02", text(page, R.id.wave_mask_view_time));
        assertEquals(4, waveIndex(wave));
        // the paragraph heard then is highlighted
        assertEquals(page.transcriptEditor.getSegmentAtTime(2000).getPlainText(),
                page.textEditor.getCursorSelection().getText().toString());
        // The second click pauses, so another second passes with the index still at 4.
        page.findViewById(R.id.play_start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(4, waveIndex(wave));

        // a drag to the left moves later in the record: one index per dp
        float density = app.getResources().getDisplayMetrics().density;
        // 4 dp to the left, scaled by density, moves four indexes from 4 to 8, which is 4000 ms
        // and the 00:00:04 shown.
        drag(wave, 100 * density, 96 * density);
        assertEquals(8, waveIndex(wave));
        assertEquals("00:00:04", text(page, R.id.wave_mask_view_time));
        page.findViewById(R.id.play_start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Play resumes from the dragged point, so one second later the time reads 00:00:05.
        assertEquals("00:00:05", text(page, R.id.wave_mask_view_time));
    }

    @Test
    public void aMarkAddedAtTheCentreIsSavedAndTheButtonsStepBetweenMarks() throws Exception {
        long date = storedRecord();
        final PlayPage page = open(listIntent(date));
        final HighlightStore store = new HighlightStore(accountDir());
        final long first = store.readHighlights(date).get(0);
        // from the start, "next" goes to the recorded mark
        page.findViewById(R.id.play_next_mark).performClick();
        // first / 500 turns the mark's ms into a wave index.
        assertEquals(first / 500, waveIndex(wave(page)));

        float density = app.getResources().getDisplayMetrics().density;
        // A 2 dp drag moves the centre two indexes past the recorded mark, where the new mark
        // goes.
        drag(wave(page), 100 * density, 98 * density);
        final int index = waveIndex(wave(page));
        final AtomicBoolean told = new AtomicBoolean();
        // The receiver is registered before the click, so the change broadcast cannot arrive
        // unheard.
        SystemHolder.getInstance().getBroadcastManager().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.set(true);
            }
        }, new IntentFilter("intent_action_dictation_change"));
        page.findViewById(R.id.mark_btn).performClick();
        // The new mark is stored at the centre index times 500 ms, and the earlier one is kept
        // beside it.
        waitFor("the new mark", () -> store.readHighlights(date).contains(index * 500L));
        assertTrue(store.readHighlights(date).contains(first));
        waitFor("the list to hear of it", told::get);

        // The previous and next buttons now step between the two marks in time order.
        page.findViewById(R.id.play_previous_mark).performClick();
        assertEquals(first / 500, waveIndex(wave(page)));
        page.findViewById(R.id.play_next_mark).performClick();
        assertEquals(index, waveIndex(wave(page)));
    }

    @Test
    public void aKeywordListsTheParagraphsThatHoldIt() throws Exception {
        long date = storedRecord();
        String heard = new TransStore(accountDir()).readRecords(date).get(0).text.replace("<sg-new-pr/>", "").trim();
        // The first word of the stored transcript is bound to match; "zebra" is not in the spoken
        // phrase, so it matches nothing.
        String word = heard.split(" ")[0];
        final PlayPage page = open(listIntent(date).putExtra("keyword", word));
        assertEquals(View.VISIBLE, page.findViewById(R.id.play_search_area).getVisibility());
        ListView list = page.findViewById(R.id.play_search_result_list);
        // Exactly one paragraph holds the word, and choosing its row hides the search area.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(text(page, R.id.play_search_count).contains(word));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(View.GONE, page.findViewById(R.id.play_search_area).getVisibility());

        final PlayPage none = open(listIntent(date).putExtra("keyword", "zebra"));
        assertEquals(View.GONE, none.findViewById(R.id.play_search_area).getVisibility());
    }

    @Test
    public void selectedTextSentToTheSummaryIsSavedWithTheRecord() throws Exception {
        long date = storedRecord();
        final PlayPage page = open(listIntent(date));
        waitFor("the layout", () -> page.textEditor.getLayout() != null);
        EditText editor = page.textEditor;
        Layout layout = editor.getLayout();
        // x is the left edge of the character at offset 2, in view coordinates; y is 5 px below
        // the first line's top.
        float x = layout.getPrimaryHorizontal(2) + editor.getTotalPaddingLeft();
        float y = layout.getLineTop(0) + 5 + editor.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The long press after the down at that point selects two characters and opens a popup;
        // the send item is found by its label.
        editor.performLongClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertNotNull(menu);
        ViewGroup items = (ViewGroup) menu.getContentView();
        View send = null;
        for (int i = 0; i < items.getChildCount(); i++) {
            if ("发送到摘要".equals(((TextView) items.getChildAt(i)).getText().toString())) {
                send = items.getChildAt(i);
            }
        }
        // the long press selected the characters pressed
        SpanRange selected = page.textEditor.getCursorSelection();
        String chosen = page.transcriptEditor.getTextRange(selected.getStart(), selected.getEnd());
        assertEquals(2, chosen.length());
        send.performClick();
        // The summary screen receives the selection as SUMMARY_CONTENT_APPEND, along with the
        // record's date.
        Intent asked = shadowOf(page).getNextStartedActivity();
        assertEquals(chosen, asked.getStringExtra("SUMMARY_CONTENT_APPEND"));
        assertEquals(date, asked.getLongExtra("date", 0));

        final SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class, asked).setup().get();
        final EditText content = summary.findViewById(R.id.summary_content);
        waitFor("the summary", () -> content.getText().length() > 0);
        // The summary shows the selection trimmed, after a U+25CF bullet and a space.
        assertEquals("\u25cf " + chosen.trim(), content.getText().toString());
        ((ViewGroup) summary.findViewById(R.id.toolbar_menu)).getChildAt(0).performClick();
        waitFor("the summary to close", summary::isFinishing);
        assertEquals("\u25cf " + chosen.trim(), new String(new SummaryStore(accountDir()).readBytes(date)));
        assertEquals("\u25cf " + chosen.trim(), item(date).getComments());
    }

    @Test
    public void aLineBreakSplitsTheEditedParagraphAndADeleteAtItsStartJoinsItBack() throws Exception {
        long date = storedRecord();
        final PlayPage page = open(listIntent(date));
        waitFor("the layout", () -> page.textEditor.getLayout() != null);
        final EditText editor = page.textEditor;
        String before = page.transcriptEditor.getSegment(0).getPlainText();
        Layout layout = editor.getLayout();
        float x = layout.getPrimaryHorizontal(2) + editor.getTotalPaddingLeft();
        float y = layout.getLineTop(0) + 5 + editor.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A tap, a down and an up at the same spot, puts the editor in selection mode, which the
        // test waits for before editing.
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor("the edit mode", page.textEditor::isSelectionMode);

        int cut = before.length() / 2;
        // A newline in the middle splits the paragraph: the first keeps the text before the cut,
        // trimmed, and the second starts at the cut.
        editor.getText().insert(cut, "\n");
        waitFor("the split", () -> page.transcriptEditor.getSegment(1) != null);
        assertEquals(before.substring(0, cut).trim(), page.transcriptEditor.getSegment(0).getPlainText().trim());
        assertEquals(before.substring(cut), page.transcriptEditor.getSegment(1).getPlainText());
        assertTrue(page.textEditor.isSelectionMode());

        int start = page.transcriptEditor.getSegment(1).getStartIndex();
        // Deleting the character just before the second paragraph, the inserted newline, joins the
        // two again; the editor text then ends in two newlines.
        editor.getText().delete(start - 1, start);
        waitFor("the join", () -> page.transcriptEditor.getSegment(1) == null);
        String joined = before.substring(0, cut).trim() + before.substring(cut);
        assertEquals(joined, page.transcriptEditor.getSegment(0).getPlainText());
        assertEquals(joined + "\n\n", editor.getText().toString());
        // The joined text reaches the TransStore file only after editing is finished.
        page.findViewById(R.id.record_page_modify_finish).performClick();
        waitFor("the edit to end", () -> !page.textEditor.isSelectionMode());
        final TransStore store = new TransStore(accountDir());
        waitFor("the file", () -> joined.equals(store.readRecords(date).get(0).text.replace("<sg-new-pr/>", "")));
    }

    @Test
    public void aTitleTypedInTheDialogRenamesTheRecord() throws Exception {
        final long date = storedRecord();
        final PlayPage page = open(listIntent(date));
        page.findViewById(R.id.record_page_title).performClick();
        // The title click starts an input screen for a result, passing the current title as
        // Extra_Input; the result is then fed back by hand.
        Intent asked = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(text(page, R.id.record_page_title), asked.getStringExtra("Extra_Input"));
        shadowOf(page).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("Result_Text", "Interview"));
        assertEquals("Interview", text(page, R.id.record_page_title));
        waitFor("the new name", () -> "Interview".equals(item(date).getTitle()));
    }

    @Test
    public void theAudioGoesOnInTheBackgroundOnlyWhileTheSwitchAllowsIt() throws Exception {
        long date = storedRecord();
        ActivityController<PlayPage> controller = Robolectric.buildActivity(PlayPage.class, listIntent(date)).setup();
        final PlayPage page = controller.get();
        waitFor("the record", () -> page.textEditor.getText().length() > 0);
        page.findViewById(R.id.play_start).performClick();
        // Before the switch is turned off, a second passes while paused and the time still reaches
        // 00:00:01.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("00:00:01", text(page, R.id.wave_mask_view_time));
        controller.resume();

        // With the switch off, pausing stops playback: the time stays at 00:00:01 and the button
        // shows its play label again.
        AppSettings.setPlayBackgroundSwitch(false);
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("00:00:01", text(page, R.id.wave_mask_view_time));
        assertEquals("播放", ((TextView) page.findViewById(R.id.play_start).findViewById(R.id.controller_unit_title))
                .getText().toString());
    }

    @Test
    public void aRecordWhoseAudioIsNotHereDoesNotPlay() throws Exception {
        final long date = 1700000000000L;
        // One transcript line from 0 to 2000 ms is written, with no audio file behind it.
        new TransStore(accountDir()).writeText(date, RecordUtils.formatLine(0, 2000, "synced words", -1, 1, false));
        offMain(() -> {
            SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao()
                    .insertItem(new DictationItem(date, 0, "", 2, 0));
            return null;
        });
        // a device's player refuses a missing file
        String mp3 = CachePaths.speexPath(accountDir(), date);
        // Registering a FileNotFoundException for the MP3 path makes the shadow player refuse it.
        ShadowMediaPlayer.addException(DataSource.toDataSource(mp3), new FileNotFoundException(mp3));
        final PlayPage page = open(PlayPage.createIntent(app, date));
        assertTrue(page.textEditor.getText().toString().startsWith("synced words"));
        page.findViewById(R.id.play_start).performClick();
        // Play fails with this toast, and the button keeps its play label.
        assertEquals("请先下载音频", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message))
                .getText().toString());
        assertEquals("播放", ((TextView) page.findViewById(R.id.play_start).findViewById(R.id.controller_unit_title))
                .getText().toString());
    }

    @Test
    public void partsLeftWaitingAreTranscribedWhenTheListAsks() throws Exception {
        // Transcribing while recording is switched off, so the record is kept with no transcript
        // lines.
        AppSettings.setRecordNoTranslateSwitch(true);
        final long date = record("good morning", false);
        assertTrue(new TransStore(accountDir()).readRecords(date).isEmpty());
        String mp3 = CachePaths.speexPath(accountDir(), date);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3),
                new ShadowMediaPlayer.MediaInfo((int) (new File(mp3).length() / 2), 0));
        // should_batch_trans with lastPercent 0.0 asks the page to transcribe the waiting parts;
        // the waits follow: transcript text, VoiceRecord completed, the offer area leaving view,
        // and flag 2.
        final PlayPage page = Robolectric.buildActivity(PlayPage.class, PlayPage.createIntent(app, date)
                .putExtra("record_type", 2).putExtra("should_batch_trans", true).putExtra("lastPercent", 0.0))
                .setup().get();
        waitFor("the transcript", () -> page.transcriptEditor.getText().length() > 0);
        waitFor("the parts to be done", () -> offMain(() -> VoiceRecord.get(date).isCompleted()));
        assertFalse(new TransStore(accountDir()).readRecords(date).isEmpty());
        waitFor("the offer to go", () -> page.findViewById(R.id.wave_trans_process_area).getVisibility() != View.VISIBLE);
        waitFor("the record marked transcribed", () -> item(date).getFlag() == 2);
    }
}
