/*
 * Records dictation audio on an Android screen, feeds it to a batch recognizer, and shows the
 * growing transcript in an editable text view above a waveform. Audio arrives through onAudioData:
 * it is counted in sampleCount, buffered in audioBuffer and cut into fixed blocks for
 * audioEncoder, and a block can carry a tag mark queued by markTagOnKey. Recognition results come
 * back through onResult/onSegment and onSegmentsReceived/saveSentence. paragraphManager filters
 * them, session stores them, and they go into transcriptEditor directly, or are queued while the
 * user edits text. recordState guards the engine's start, pause and stop, while the recording flag
 * drives the UI toggle. Leaving through back, save or a stop broadcast ends in saveRecordAsync,
 * which releases the recorder, stores the item, queues the upload and finishes the activity.
 */
package com.evrovan.dictation.record.pages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.dictation.R;
import com.evrovan.dictation.RecognitionListener;
import com.evrovan.dictation.Segment;
import com.evrovan.dictation.record.BatchDictationRecorder;
import com.evrovan.dictation.record.SentenceBoundaryTracker;
import com.evrovan.dictation.record.block.NoDisturbSettings;
import com.evrovan.dictation.record.block.RecordBackgroundOutCallEvent;
import com.evrovan.dictation.record.block.RecordNoDisturbInCallEvent;
import com.evrovan.dictation.record.notification.RecordBackgroundNotificationManager;
import com.evrovan.dictation.record.pages.highlight.MarkListener;
import com.evrovan.dictation.record.pages.highlight.SpeechMark;
import com.evrovan.dictation.record.pages.transcript.ResultCallback;
import com.evrovan.dictation.record.pages.transcript.Transcript;
import com.evrovan.dictation.record.pages.transcript.TranscriptEditor;
import com.evrovan.dictation.record.pages.transcript.TranscriptSegment;
import com.evrovan.dictation.record.pages.transcript.ItemTracker;
import com.evrovan.dictation.util.AppSettings;
import com.evrovan.dictation.util.FileLogger;
import com.evrovan.dictation.util.LogHelper;
import com.evrovan.dictation.util.ToastHelper;
import com.evrovan.dictation.widget.DictationTabButton;
import com.evrovan.dictation.widget.ProcessDialog;
import com.evrovan.dictation.widget.SledogActionBar;
import com.evrovan.dictation.widget.VoiceTrackerToastView;
import com.evrovan.dictation.widget.strongertextview.FloatMenuCallback;
import com.evrovan.dictation.widget.strongertextview.IndexListener;
import com.evrovan.dictation.widget.strongertextview.PageProvider;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.bluetooth.BluetoothControl;
import com.evrovan.framework.bluetooth.BluetoothState;
import com.evrovan.framework.cache.CacheDao;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.notify.NotifyCallback;
import com.evrovan.framework.cache.store.AudioEncoder;
import com.evrovan.framework.cache.store.CachePaths;
import com.evrovan.framework.cache.store.FrameCallback;
import com.evrovan.framework.cache.store.RecordResult;
import com.evrovan.framework.cache.store.RecordUtils;
import com.evrovan.framework.cache.store.TransStore;
import com.evrovan.framework.upload.AccountUploadRouter;
import com.evrovan.framework.upload.UploadResultListener;
import com.evrovan.framework.upload.UploadStore;
import com.evrovan.framework.location.LocationInfo;
import com.evrovan.framework.location.LocationListener;
import com.evrovan.framework.location.LocationManager;
import com.evrovan.framework.net.NetworkStatus;
import com.evrovan.framework.net.NetworkStatusListener;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.thread.AsyncTask2;
import com.evrovan.framework.translation.TranslationSegment;
import com.evrovan.framework.util.KeyboardUtil;
import com.evrovan.framework.util.PreferenceUtil;
import com.evrovan.framework.util.ResourceUtil;
import com.evrovan.framework.util.ViewUtils;
import com.evrovan.speech.framework.buffer.ShortRingBuffer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class RecordPage extends BasePage implements RecognitionListener, OnRecordsListener, FrameCallback {
    /**
     * Indexed by recordType (0 to 2); the entry becomes the default title in initViews and the
     * prefilled input of the save dialog.
     */
    public static final String[] typeNames = {
            ResourceUtil.getString(R.string.dictation_type_xiezuo),
            ResourceUtil.getString(R.string.dictation_type_suibi),
            ResourceUtil.getString(R.string.dictation_type_caifang),
    };
    /**
     * Indexed by recordType and logged each time the editor leaves selection mode, so recordType
     * must stay within 0..2.
     */
    private static final String[] pingbackCodes = { "12ZTBJ", "11ZTBJ", "13ZTBJ" };
    /**
     * Clamped copy of pendingCursor that restoreSelection applies to the editor after a short
     * delay.
     */
    int cursorPosition;
    /**
     * Holds samples that have not yet gone to the encoder. It is created in onCreate with room for
     * 80000 samples (ten blocks of 8000) and first filled with audio restored from the session.
     * Access goes through bufferLock.
     */
    ShortRingBuffer audioBuffer;
    /**
     * Set in startRecordSession's result callback whether or not setup failed;
     * onNetworkStateChanged ignores changes until then.
     */
    boolean initialized;
    /**
     * Takes focus away from textEditor when selection mode ends and whenever setEditingEnabled
     * runs.
     */
    EditText inputEditText;
    /**
     * 切换录音等按钮的区域
     */
    View bottomControlPanel;
    SledogActionBar actionBar;
    /**
     * Read from the "mode" extra, default 1. Mode 1 starts a new record dated now and records at
     * once; 2 and 3 reopen the record with the given date, and 3 also saves straight away without
     * the dialog. onCreate rewrites the intent to mode 2, so a recreated activity reopens this
     * record.
     */
    private int mode;
    private View maskView;
    private FrameLayout waveViewLayout;
    private WaveBackgroundView waveBackgroundView;
    private RecordNoDisturbInCallEvent noDisturbInCallListener;
    private RecordBackgroundOutCallEvent backgroundOutCallListener;
    private BroadcastReceiver mainReceiver;
    /**
     * Time of the last pause made by pauseForInterruption while recording; the call receiver
     * compares it with the current time to decide whether to resume after hang-up.
     */
    private long stopTime;
    /**
     * Set when an incoming ring or off-hook just stopped an active recording; the matching hang-up
     * broadcast then restarts it and clears the flag.
     */
    private boolean resumeAfterInterrupt;
    /**
     * Set by the pause button listener to whether that tap stopped an active recording; onResume
     * reads it before restarting the engine.
     */
    private boolean pausedBySwipe;
    /**
     * Throttles showNoNetworkToast to at most one toast every 2000 ms.
     */
    private long lastNoNetworkToastTime;
    private DictationTabButton tagButton;
    private DictationTabButton saveButton;
    private DictationTabButton recordStartButton;
    private TextView titleView;
    private View bottomSpaceHolder;
    /**
     * Last segment handed to the text view for a clickable offset by the PageProvider in
     * initViews.
     */
    private Transcript hoveredParagraph;
    /**
     * Set when the save dialog is cancelled, so the onResume that follows returns right after
     * super.onResume.
     */
    private boolean skipNextResume;
    private boolean selectionMode;
    /**
     * Previous selectionMode value; the keyboard is shown only on the switch into selection mode,
     * not on repeated index callbacks.
     */
    private boolean lastSelectionMode;
    /**
     * In mode 1 the start button label changes once, on the first toggle, and this flag prevents a
     * second change.
     */
    private boolean recordLabelPending;
    private WaveMainView waveMainView;
    private WaveMaskView waveMaskView;
    private SentenceBoundaryTracker voiceTracker;
    private VoiceTrackerToastView voiceToastView;
    private ProcessDialog loadingDialog;
    private AudioEncoder audioEncoder;
    private String pingbackPrefix;
    private BatchDictationRecorder recordEngine;
    private CharSequence pendingText;
    /**
     * UI-level recording flag flipped only by toggleRecording; recordState separately tracks which
     * engine calls have been made.
     */
    private boolean recording;
    /**
     * Engine state guarding start, pause and stop; once STOPPED, toggleRecording, startRecording
     * and pauseRecording do nothing.
     */
    private RecordState recordState;
    private FileLogger eventLogger;
    /**
     * Last total reported to onPageProgress; onTranslateProgress drops reports whose buffer plus
     * cached count falls below it.
     */
    private volatile int bufferedTotal;
    /**
     * True after a forced flush has handed the leftover samples to the session; writeSamples
     * clears it again.
     */
    private volatile boolean flushPending;
    private RecordSession session;
    /**
     * Byte size (two per sample) of the audio restored from the session in onCreate; compute
     * subtracts half of it from the stored sample count to position writtenSamples.
     */
    private int headerBytes;
    private BroadcastReceiver bluetoothReceiver;
    /**
     * While true, finish() logs one event. It is cleared when setup fails and after a confirmed
     * save, so those paths finish without that log.
     */
    private boolean finishLogPending = true;
    /**
     * Segment start saved by a long click for restoreSelection; -1 means no pending position.
     */
    private int pendingCursor = -1;
    /**
     * Decides which recognized segments are emitted and reports batches of replaced segments
     * through its ChangeListener.
     */
    private ItemTracker paragraphManager = new ItemTracker();
    /**
     * Number of samples the encoder gets per call in flushFullBlocks; any shorter tail goes to the
     * session only on a forced flush.
     */
    int blockSize = 8000;
    /**
     * Total samples including earlier sessions of the same record, since compute seeds it with the
     * stored item's count; saved into the item by saveRecordInfo.
     */
    AtomicLong sampleCount = new AtomicLong(0);
    /**
     * Set by markTagOnKey and consumed by the next onAudioData, so several presses before one
     * audio buffer arrives add a single mark.
     */
    AtomicBoolean markPending = new AtomicBoolean(false);
    /**
     * Mark positions in sampleCount divided by 16. They are appended in ascending order as
     * sampleCount grows, which the binary search in findBlockIndex needs.
     */
    volatile List<Long> blockMarks = new ArrayList<Long>();
    /**
     * Guards audioBuffer, blockMarks and writtenSamples across the audio callback and the flush
     * paths.
     */
    Object bufferLock = new Object();
    /**
     * Samples already taken out of audioBuffer. Example: a stored count of 48000 with 8000
     * restored samples (headerBytes 16000) gives 40000, and flushing the restored block brings it
     * to 48000, in step with sampleCount.
     */
    long writtenSamples = 0;
    /**
     * Set once saving starts so back presses are ignored; a cancelled save dialog resets it.
     */
    boolean exiting = false;
    boolean dateProvided = false;
    /**
     * Coalesces bursts of Bluetooth broadcasts so the button is refreshed once, 300 ms after the
     * first of them.
     */
    private AtomicBoolean bluetoothChanged = new AtomicBoolean(false);
    /**
     * Shows the throttled no-network toast whenever a status update reports no network.
     */
    NetworkStatusListener networkStatusListener = new NetworkStatusListener() {
        @Override
        public void checkForUpdate(NetworkStatus status) {
            if (!status.isNetworkAvailable()) {
                showNoNetworkToast();
            }
        }
    };
    /**
     * False until the first onResume, which also shows the no-network toast if needed; later
     * resumes may restart background recording.
     */
    private boolean hasResumed = false;
    /**
     * Once hideLoading has run, showLoading does nothing, so the dialog cannot come back after
     * saving ends.
     */
    private AtomicBoolean dialogDismissed = new AtomicBoolean(false);
    /**
     * Request code that identifies the save dialog's result in onActivityResult.
     */
    int saveRequestCode = 7890;
    /**
     * Ensures that only the first stopping save runs; later stopping calls return at once.
     */
    boolean stopping = false;
    boolean selectionActive = false;
    private Object stateLock = new Object();
    private volatile int editCursor = 0;
    /**
     * Cached from waveMainView the first time refreshWaveData sees it at zero or below.
     */
    private int progressStopIndex = 0;
    /**
     * Stored record for recordDate. It is null until compute finds it or the first recording start
     * creates it, and every save path checks for null.
     */
    private DictationItem currentDictationItem = null;
    /**
     * True while the text view is in selection mode; new segments are then queued in
     * transcriptEditor instead of shown.
     */
    private AtomicBoolean userEditing = new AtomicBoolean(false);
    boolean firstStart = true;
    /**
     * Set when saveSentence inserts a segment; loadBatchThenRefresh reloads from the session only
     * once per set.
     */
    private AtomicBoolean needsReload = new AtomicBoolean(false);
    /**
     * Blocks re-entry into handleModeChange until its delayed step or finishModeChange clears it.
     */
    private AtomicBoolean changingMode = new AtomicBoolean(false);
    /**
     * Makes deleteRemoteRecord run only for the first tag mark of this page.
     */
    private boolean markRequested = false;

    /**
     * Clamps the pending cursor into the text: -1 becomes 0, and with 50 characters a value of 60
     * becomes 49. Any exception is swallowed.
     */
    private void restoreSelection() {
        try {

            // Consumes pendingCursor so a later call without a new long click starts from -1 and
            // lands at 0.
            cursorPosition = pendingCursor;
            pendingCursor = -1;
            if (cursorPosition <= 0)
                cursorPosition = 0;
            else if (cursorPosition >= textEditor.length())
                cursorPosition = textEditor.length() - 1;
            // Delayed 80 ms so the selection is applied after the text view has handled the edit.
            mainLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textEditor.setSelection(cursorPosition);

                }
            }, 80);

        } catch (Exception e) {
        }
    }

    /**
     * Builds the transcript model before the text view and then wires menus, mode changes, clicks
     * and model updates between the two.
     */
    private void initEditor() {
        transcriptEditor = new TranscriptEditor();
        createEditor();
        updateEditable();
        showEditLockToast();

        textEditor.setCreateActionMenuCallBack(new SegmentMenuCallback() {
            // No menu when no segment list is returned. If the first segment is acoustic, only
            // deleteTimeLabel is offered. Otherwise the copy items are offered and the click is logged.
            @Override
            public String[] getMenuItems(int clickedOffset) {
                // Takes the segments covering the single character at the clicked offset; the
                // result is also kept in the segments field.
                segments = transcriptEditor.getSegmentsInRange(clickedOffset, clickedOffset + 1);
                boolean acoustic;
                if (null == segments)
                    return null;
                if (segments.size() > 0) {
                    Transcript seg = segments.get(0);
                    acoustic = seg.isDirty();
                } else {
                    acoustic = false;
                }
                if (acoustic)
                    return new String[]{deleteTimeLabel};
                logInputClick("ZTXZ", true);
                return new String[]{copyLabel, copyAllLabel};
            }
        });
        textEditor.setFloatMenuCallback(new FloatMenuCallback() {
            @Override
            public void onFloatMenuAction(String action, int clickedOffset, int rangeLength) {
                // Clears the text of currentParagraph, the segment picked by the last long click,
                // not the clicked offset.
                if (deleteTimeLabel.equalsIgnoreCase(action)) {
                    transcriptEditor.setSegmentText("", currentParagraph);
                } else if (copyAllLabel.equalsIgnoreCase(action)) {
                    copyText(transcriptEditor.getText().toString());
                    logInputClick("ZTXZFZQW", true);
                } else if (copyLabel.equalsIgnoreCase(action)) {
                    // Copies rangeLength characters starting at the clicked offset.
                    copyText(transcriptEditor.getTextRange(clickedOffset, rangeLength));
                    logInputClick("ZTXZFZ", true);
                }
            }
        });
        textEditor.setModeChangeListener(new IndexListener() {
            @Override
            public void onIndexChanged(int index) {
                // Index 1 is selection mode and index 0 normal mode.
                selectionMode = (index == 1);
                if (!selectionMode) {

                    inputEditText.requestFocus();
                    // Leaving selection mode ends the editing state, so new segments go straight
                    // in again, and syncEditedText writes the edits back.
                    userEditing.compareAndSet(true, false);

                    LogHelper.log(pingbackCodes[recordType]);
                    syncEditedText();
                } else {
                    userEditing.compareAndSet(false, true);
                }
                // Normal mode brings the wave area, bars and title back and fades the panels; any
                // other index hides them all for editing.
                if (index == 0) { // current is normal
                    ViewUtils.setVisibilityAll(new View[]{waveViewLayout, actionBar, titleView}, View.VISIBLE);
                    ViewUtils.fadeVisibility(controllerPanel, 100, true);
                    ViewUtils.fadeVisibility(bottomControlPanel, 200, false);
                    ViewUtils.fadeVisibilityDelayed(wordCountView, 200, false, 200);
                } else {
                    ViewUtils.setVisibilityAll(new View[]{wordCountView,
                            waveViewLayout,
                            bottomControlPanel,
                            actionBar,
                            titleView}, View.GONE);

                    // The keyboard is shown only on the switch into selection mode, 300 ms later,
                    // after the controller panel has begun fading.
                    if (lastSelectionMode != selectionMode) {
                        ViewUtils.fadeVisibilityDelayed(controllerPanel, 150, false, 80);

                        mainLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KeyboardUtil.showKeyboard(RecordPage.this, textEditor);

                            }
                        }, 300);
                    }
                }

                lastSelectionMode = selectionMode;
            }
        });
        textEditor.setClickContentCallback(new ParagraphClickListener() {
            // Segment under the last long click; its bounds set the editable area and the cursor
            // to restore.
            private Transcript paragraph;

            @Override
            public void onMergeWithPrevious(int clickEndOffset, String content) {
            }

            @Override
            public void onLineBreak(int clickEndOffset, String raw, String clickedText, int start, int end) {
                Log.d("onNewLine", "clickOffset:" + clickEndOffset + ",raw1:" + raw + "raw2:" + clickedText);
            }

            @Override
            public void onDoubleTap(int beginOffset, int endOffset, Object paragraph) {

            }

            @Override
            public void onEditEnded(int beginOffset, int endOffset, Object paragraph) {
                // Ignores edits that end at offset 0 or whose payload is not text.
                if (endOffset == 0 || !(paragraph instanceof CharSequence))
                    return;
                CharSequence value = (CharSequence) paragraph;
                // Replaces the text of currentParagraph, restores the cursor saved by the long
                // click, and then syncs.
                transcriptEditor.setSegmentText(value.toString(), currentParagraph);
                restoreSelection();
                syncEditedText();
            }

            @Override
            public void onLongClickAt(int longStart, int longEnd) {
                // A long press selects the whole segment: with bounds 10 to 25 the area becomes
                // 10..24, because the end index is exclusive, and pendingCursor becomes 10.
                currentParagraph = transcriptEditor.getPositionAt(longStart);

                if (null == currentParagraph) return;

                if ((paragraph = currentParagraph.getSegment()) != null) {
                    longEnd = paragraph.getEndIndex() - 1;
                    textEditor.setModeArea(paragraph.getStartIndex(), longEnd);
                    pendingCursor = (
                            paragraph.getStartIndex());
                }
            }

        });

        transcriptEditor.setListener(new ResultCallback() {

            @Override
            public void showResult(final CharSequence content, Transcript paragraph, int start, int end) {
            }

            @Override
            public void showResultWithFlag(final CharSequence content, final boolean moveToEnd, final Transcript lastParagraph, int flags) {
                pendingText = content;
                // Flag bit 0x400 forces the text to refresh even while the user is editing.
                final boolean refreshForced = ((flags & 0x400) != 0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            // While editing, model updates do not overwrite the text view unless
                            // forced; the word count is refreshed together with the text.
                            if (!userEditing.get() || refreshForced) {
                                setEditorText(content, moveToEnd);
                                refreshWordCount();
                            }
                    }
                });
            }
        });

        initScrollFrame();
    }

    /**
     * Called with false before selection controls appear and with true 80 ms after they are
     * dismissed, freezing scrolling and editing in between.
     */
    private void setEditingEnabled(boolean enabled) {
        inputEditText.requestFocus();
        scrollView.setFrozen(!enabled);
        textEditor.setEnabled(enabled);
    }

    private static final String SG_DIZ_GAP = "<sg-new-pr/>";

    /**
     * Writes a single text line for recordId into the TransStore under dataDir, using segmentId as
     * both start and end and appending the marker to the text. startRecordSession uses it to
     * insert a time stamp into a mode 3 record.
     */
    public void uploadRecordChunk(String dataDir, long recordId, long segmentId, String previewText) {
        String text = RecordUtils.formatLine(segmentId, segmentId, previewText + SG_DIZ_GAP, -1L, 2L, false);
        new TransStore(dataDir).writeText(recordId, text);

    }

    /**
     * Sets spannable text so spans in the transcript survive; when asked, the cursor then moves to
     * the end. Exceptions are only printed.
     */
    private void setEditorText(CharSequence text, boolean cursorAtEnd) {
        try {
            textEditor.setText(text, TextView.BufferType.SPANNABLE);
            if (cursorAtEnd) focusEditorEnd();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRecordsLoaded(List<SpeechMark> records) {

        // The loaded marks replace the waveform data and time text.
        refreshWaveData(records);
    }

    /**
     * Called with frame data, then posts to the UI thread, where the flag is saved in the session,
     * a mark is added to the highlight list and the voice tracker gets the mark type.
     */
    @Override
    public void onFrame(final byte type, final boolean changed, final long position) {
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                session.saveFlag(type, changed);
                SpeechMark mark = new SpeechMark(type, changed, position);
                highlightManager.addMark(mark);
                voiceTracker.onEnergy(mark.getType());
            }
        });
    }

    @Override
    public void onAudioStart() {

    }

    /**
     * Logs the end counts and, on the UI thread, stops the recorder's preprocessing if a recorder
     * exists.
     */
    @Override
    public void onError(int status, Exception e, long totalSampleCount) {
        logDebug("test_samplecount", "onEnd,sampleCount0:" + totalSampleCount);
        Log.i("test_samplecount", "!!! record ends, status:" + status);
        if (totalSampleCount != sampleCount.get()) {
            logDebug("test_samplecount", "onEnd,sampleCount1:" + totalSampleCount);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recordEngine != null)
                    recordEngine.quitPreProcess();
            }
        });
    }

    @Override
    public void onEnd() {
        // Flushes the voice tracker on the UI thread so its toast state is reset when the audio
        // ends.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                voiceTracker.flush();
            }
        });
    }

    @Override
    public void onSpeechError(String recordId, int code, int type, Exception e) {
        // Code -20000 is ignored. Any other code stores the current sample count for recordDate
        // with -1 for the other two values.
        switch (code) {
            case -20000:
                break;
            default:
                getRecordStore().updateItem(recordDate, -1, -1, sampleCount.get());
                logDebug("test_samplecount", "onError,totalSampleCount:" + sampleCount.get());
                break;
        }
    }

    @Override
    public void onSegment(Segment segment) {
        // Skips null or empty segments and those paragraphManager does not emit.
        if (segment == null || TextUtils.isEmpty(segment.text) || !paragraphManager.shouldEmit(segment))
            return;
        final long start = segment.startTime;
        // Returns early when addIdIfAbsent reports true for the start time divided by 16.
        if (transcriptEditor.addIdIfAbsent(start / 16))
            return;
        segment.setScaled(false);
        TranscriptSegment s = TranscriptSegment.fromRecord(segment, false);
        TranslationSegment segObj = recordEngine.getRecordAt(start);
        // End position from the engine's record at this start, divided by 16; it is 0 when no
        // record exists or its end is negative. Example: an end time of 32000 gives 2000.
        final long end = segObj == null ? 0 : (segObj.getEndTime() >= 0 ? segObj.getEndTime() / 16 : 0);
        // Only when the session accepts the segment is it shown. The second value is its audio
        // reference, and -1 means none, which leaves it unflagged.
        Pair<Boolean, Long> match = session.appendSegment(segment, end);
        if (match.first) {
            s.setFlagged(match.second != -1L);
            s.setAudioRef(match.second);
            // While the user edits, the segment is queued; otherwise earlier queued items are
            // flushed first so the order is kept.
            if (userEditing.get()) {
                transcriptEditor.addPendingItem(s);
            } else {
                transcriptEditor.flushPendingItems();
                transcriptEditor.insertItem(s, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshWordCount();
                    }
                });
            }
        }
    }

    @Override
    public void onTranslatedPartial(String id, long start, long end, long pushTime, boolean hitCache) {

    }

    @Override
    public void onResult(long recordId, String result, List<Segment> segments) {
        // paragraphManager sends single new segments back through onSegment and whole changed
        // batches to onBatchChanged.
        paragraphManager.handleUpdate(recordId, result, segments, new ItemTracker.ChangeListener() {
            @Override
            public void onItemChanged(Segment segment) {
                RecordPage.this.onSegment(segment);
            }

            @Override
            public void onBatchChanged(long recordId, List<Segment> list) {
                // Builds display segments with the same end and audio-reference lookup as
                // onSegment, but through findPosition, which does not append.
                List<TranscriptSegment> changed = new ArrayList<>();
                for (Segment seg : list) {
                    final long start = seg.startTime;
                    seg.setScaled(false);
                    TranscriptSegment s = TranscriptSegment.fromRecord(seg, false);
                    TranslationSegment segObj = recordEngine.getRecordAt(start);
                    final long end = segObj == null ? 0 : (segObj.getEndTime() >= 0 ? segObj.getEndTime() / 16 : 0);
                    final long ref = session.findPosition(seg, end);
                    boolean flagged = ref != -1;
                    s.setFlagged(flagged);
                    s.setAudioRef(ref);
                    changed.add(s);
                }
                // The batch is stored in the session before the display changes, whether or not
                // the user is editing.
                session.saveSegments(recordId, list);
                if (userEditing.get()) {
                    // While editing, the queued items for this record are replaced; otherwise the
                    // queue is flushed and the record's items are swapped for the changed list.
                    transcriptEditor.replacePendingItems(recordId, changed);
                } else {
                    transcriptEditor.flushPendingItems();
                    transcriptEditor.removeItemsFrom(recordId, changed);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshWordCount();
                        }
                    });
                }
            }
        });
        // Moves the engine to this record after the update is handled.
        recordEngine.setRecordPosition(recordId);
    }

    /**
     * Keeps the reported progress as the threshold for onTranslateProgress. At zero or below the
     * process area hides, delayed and only if nothing is pending; otherwise it is shown.
     */
    @Override
    protected void onPageProgress(int progress) {
        super.onPageProgress(progress);
        bufferedTotal = progress;
        updateEditable();
        if (progress <= 0) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideWaveStateLater();
                }
            });
        } else {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waveStateView.setProcessAreaVisible(true);
                }
            });
        }
    }

    @Override
    protected void onTranslateProgress(final int bufferTotal, final int cachedTotal) {
        super.onTranslateProgress(bufferTotal, cachedTotal);
        // Stale reports are dropped. Example: with bufferedTotal 10, a report of 4 buffered plus 5
        // cached is ignored.
        if (bufferTotal + cachedTotal < bufferedTotal) return;
        // Cached results cancel translation and show state 2; otherwise, after 300 ms, stored
        // segments are reloaded if needed and the process area may hide.
        if (cachedTotal > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateEditable();
                    cancelTranslation();
                    waveStateView.showTransState(2);
                }
            });
        } else {
            waveStateView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBatchThenRefresh();
                    hideWaveStateLater();
                    updateEditable();
                }
            }, 300);
        }
        // Each accepted report also saves the item without stopping the recorder.
        if (currentDictationItem != null)
            persistRecord(false);
    }

    /**
     * Waits 100 ms and hides the process area only if the engine has no pending records by then.
     */
    private void hideWaveStateLater() {
        waveStateView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hasUncompletedItems())
                    waveStateView.setProcessAreaVisible(false);
            }
        }, 100);
    }

    @Override
    public void onTranslated(String uuid, long period, int times) {
    }

    @Override
    protected void onDateChanged(long recordId) {
        super.onDateChanged(recordId);
        // Keeps the engine positioned on the record whose date changed.
        recordEngine.setRecordPosition(recordId);
    }

    @Override
    protected void saveSentence(Segment item) {
        // Same filter and duplicate check as onSegment, but the sentence is stored through the
        // superclass and inserted without the session lookup.
        if (!paragraphManager.shouldEmit(item)) return;
        final long start = item.startTime;
        if (transcriptEditor.addIdIfAbsent(start / 16))
            return;
        super.saveSentence(item);
        // Tells loadBatchThenRefresh that stored text changed and must be reloaded.
        needsReload.compareAndSet(false, true);
        TranscriptSegment s = TranscriptSegment.fromRecord(item);
        transcriptEditor.insertItem(s, true);
    }

    @Override
    protected void onSegmentsReceived(long recordId, String result, List<Segment> segments) {
        // Same routing as onResult, but single segments go through saveSentence and the engine's
        // record position is not moved.
        paragraphManager.handleUpdate(recordId, result, segments, new ItemTracker.ChangeListener() {
            @Override
            public void onItemChanged(Segment segment) {
                RecordPage.this.saveSentence(segment);
            }

            @Override
            public void onBatchChanged(long recordId, List<Segment> list) {
                List<TranscriptSegment> changed = new ArrayList<>();
                for (Segment seg : list) {
                    final long start = seg.startTime;
                    seg.setScaled(false);
                    TranscriptSegment s = TranscriptSegment.fromRecord(seg, false);
                    TranslationSegment segObj = recordEngine.getRecordAt(start);
                    final long end = segObj == null ? 0 : (segObj.getEndTime() >= 0 ? segObj.getEndTime() / 16 : 0);
                    final long ref = session.findPosition(seg, end);
                    boolean flagged = ref != -1;
                    s.setFlagged(flagged);
                    s.setAudioRef(ref);
                    changed.add(s);
                }
                session.saveSegments(recordId, list);
                if (userEditing.get()) {
                    transcriptEditor.replacePendingItems(recordId, changed);
                } else {
                    transcriptEditor.flushPendingItems();
                    transcriptEditor.removeItemsFrom(recordId, changed);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshWordCount();
                        }
                    });
                }
            }
        });
    }

    public void onTranslated(String uuid, long period, int times, Object unused) {
    }

    /**
     * Returns early in no-translation mode and before initialization. The no-network toast still shows
     * while recording, but the translation state is only changed when paused with pending records.
     */
    @Override
    protected void onNetworkStateChanged(boolean hasNetwork) {
        super.onNetworkStateChanged(hasNetwork);
        if (isNoTranslationMode()) return;
        if (!initialized) return;
        if (!hasNetwork)
            showNoNetworkToast();
        // While recording, the translation state is left as is; only the toast above reacts.
        if (recording) return;
        if (!hasUncompletedItems()) return;
        // Without network, translation is cancelled and state 3 shown; with network, state 1 is
        // shown.
        if (!hasNetwork) {
            cancelTranslation();
            waveStateView.showTransState(3);
            waveStateView.setProcessAreaVisible(true);
        } else {
            waveStateView.showTransState(1);
            waveStateView.setProcessAreaVisible(true);
        }
    }

    private void logDebug(String mark, String info) {
        Log.d("record_page", "@" + mark + "=> " + info);
    }

    /**
     * The tag position is taken before this buffer is counted, so it points just past the audio
     * already received: with sampleCount 32000 it is 2001. The mark goes into blockMarks and into
     * the session, then the samples are counted, buffered and cut into blocks.
     */
    @Override
    public void onAudioData(short[] buffer, long state) {
        if (markPending.compareAndSet(true, false)) {
            long p = sampleCount.get() / 16 + 1;
            synchronized (bufferLock) {
                blockMarks.add(p);
            }
            session.addPosition(p);
        }
        sampleCount.addAndGet(buffer.length);
        writeSamples(buffer);
        flushFullBlocks(false);
    }

    /**
     * A null or empty buffer clears the ring buffer instead of writing; onCreate passes whatever
     * the session restored. Any write re-arms the forced flush.
     */
    private void writeSamples(short[] buffer) {
        synchronized (bufferLock) {
            flushPending = false;
            if (buffer == null || buffer.length <= 0)
                audioBuffer.clear();
            else
                audioBuffer.write(buffer, 0, buffer.length);
        }
    }

    /**
     * Hands every full block in the buffer to the encoder; when forced, the remaining samples
     * are passed to the session once.
     */
    private void flushFullBlocks(boolean force) {
        // The lock keeps audio callbacks and forced flushes from reading the ring buffer at the
        // same time.
        synchronized (bufferLock) {
            final ShortRingBuffer audioBuffer = this.audioBuffer;
            int capacity = audioBuffer.available();
            // Example: 20000 available samples give two blocks of 8000, leaving 4000 for a forced
            // flush.
            int blockCount = capacity / blockSize;
            for (int i = 0; i < blockCount; i++) {
                short[] buffer = new short[blockSize];
                audioBuffer.read(buffer, 0, blockSize);
                // Block bounds in units of 16 samples: a block starting at 40000 covers 2500 to
                // 3000, and a mark found in that range is removed and sent with the block.
                final long head = writtenSamples;
                final long tail = (writtenSamples += blockSize);
                int index = findBlockIndex(head / 16, tail / 16);
                boolean hasMark = index >= 0 && index < blockMarks.size();
                long mark = -1;
                if (hasMark) {
                    mark = blockMarks.get(index);
                    blockMarks.remove(index);
                }
                audioEncoder.encodeAndNotify(buffer, hasMark, mark);
            }
            // The forced tail is handed to the session only once per run of writes.
            // writeSamples resets flushPending, so a second forced flush with no new audio in
            // between does nothing. When nothing is left over, saveAudio is still called with
            // null.
            if (force && !flushPending) {
                flushPending = true;
                // The remainder is computed from the count before the loop read the blocks, so it
                // equals what is still buffered.
                int remaining = capacity % blockSize;
                if (remaining > 0) {
                    short[] buffer = new short[remaining];
                    audioBuffer.read(buffer, 0, remaining);
                    writtenSamples += remaining;
                    session.saveAudio(buffer);
                } else {
                    session.saveAudio(null);
                }
            }
        }
    }

    /**
     * Binary search for a mark lying between start and end, or -1.
     */
    private int findBlockIndex(long start, long end) {
        int index = -1;
        int end_ = blockMarks.size();
        if (end_ == 0) return index;
        int index_ = 0;
        end_ = end_ - 1;
        int i = 0;
        long value = 0;
        do {
            i = (end_ + index_) / 2;
            value = blockMarks.get(i);
            if (value < start)
                index_ = i + 1;
            else if (value > end)
                end_ = i - 1;
            else {
                return i;
            }
        } while (index_ <= end_);
        return index;
    }

    /**
     * recordState is set to STOPPED before the recorder is cancelled, so startRecording and
     * pauseRecording ignore later calls. The encoder gets the remaining full blocks before the
     * session is finished. This method is only reached from the worker thread in
     * saveRecordAsync, so the 3 s sleep when flush is true blocks that thread, not the UI.
     */
    private void releaseRecording(boolean flush) {
        if (recordEngine != null) {
            if (recordState != RecordState.STOPPED) {
                this.recordState = RecordState.STOPPED;
                recordEngine.cancelRecorder();
                // Waits for preprocessing after cancelling and before the last blocks are flushed,
                // so no audio arrives during the final flush.
                recordEngine.awaitPreProcess();
            }
            if (audioEncoder != null) {
                flushFullBlocks(true);
                audioEncoder.close();
            }
            if (flush) {
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The session is finished only after the encoder is closed, and the listener is
            // removed after the engine is released.
            session.finish();
            recordEngine.release();
            recordEngine.removeListener(this);
        }
    }

    /**
     * Only IDLE or PAUSED can start; the wave views switch to running before the engine starts.
     */
    public void startRecording() {
        if (this.recordState == RecordState.IDLE || this.recordState == RecordState.PAUSED) {
            this.recordState = RecordState.RECORDING;
            waveMainView.setState(WaveViewBase.PlayState.RUNNING);
            waveMaskView.setState(WaveViewBase.PlayState.RUNNING);
            recordEngine.start();
        }
    }

    /**
     * Only RECORDING can pause; the voice tracker is flushed so its toast state resets.
     */
    public void pauseRecording() {
        if (this.recordState == RecordState.RECORDING) {
            this.recordState = RecordState.PAUSED;
            waveMainView.setState(WaveViewBase.PlayState.PAUSE);
            waveMaskView.setState(WaveViewBase.PlayState.PAUSE);
            recordEngine.pause();
            voiceTracker.flush();
        }
    }

    /**
     * While selection mode is on, back only calls endAreaEdit(-1) and the page stays open.
     */
    @Override
    public void onBackPressed() {
        eventLogger.log("onBackPressed");
        if (exiting) return;
        if (textEditor.isSelectionMode()) {
            textEditor.endAreaEdit(-1);
            return;
        }
        // An active recording is paused first, so its tail reaches the session; finalizeRecord
        // then starts the stopping save, which finishes the activity.
        if (this.recordState == RecordState.RECORDING) {
            pauseForInterruption();
        }
        finalizeRecord();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Log.d("record_page", "onDestroy");
        // With background recording on, onPause may have left recording running, so it is paused
        // here before the non-stopping save.
        if (AppSettings.isRecordBackgroundSwitch()) {
            pauseForInterruption();
        }
        persistRecord(false);
        unregisterBluetoothReceiver();
        if (waveStateView != null)
            waveStateView.detachListeners();
        unregisterCallReceivers();
        if (RecordBackgroundNotificationManager.getInstance().isActive())
            RecordBackgroundNotificationManager.getInstance().dismiss();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The network watcher is set up before super.onCreate.
        setupNetworkSpy();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_page_layout);
        isNormalMode = false;
        Intent intent = getIntent();
        this.mode = intent.getIntExtra("mode", 1);
        folderId = intent.getLongExtra("dictation_tag_id", 0);
        recordImmediately = intent.getBooleanExtra("record_immediate", false);
        // Ring buffer sized for ten blocks, filled with zero shorts.
        audioBuffer = new ShortRingBuffer(80000, Short.valueOf((short) 0));
        if (this.mode == 1) {
            this.recordImmediately = true;
            // Mode 1 uses the current time as the record date unless dateProvided is set; other
            // modes take the "date" extra.
            this.recordDate = (dateProvided ? getIntent().getLongExtra("date", 0) : System.currentTimeMillis());
        } else {
            this.recordDate = (getIntent().getLongExtra("date", 0));
        }
        // The date, mode 2 and folder are written back into the intent, so a relaunch with this
        // intent reopens the same record.
        intent.putExtra("date", this.recordDate);
        intent.putExtra("mode", 2);
        intent.putExtra("dictation_tag_id", folderId);
        this.setIntent(intent);
        // Audio saved by the session for this date is put back into the ring buffer, and its byte
        // size is kept for positioning writtenSamples.
        session = new RecordSession(this.dataDir, this.recordDate, this);
        short[] buffer = session.loadAudio();
        this.writeSamples(buffer);
        if (buffer != null)
            this.headerBytes = buffer.length * 2;
        recordState = RecordState.IDLE;
        initViews();
        bindQuickInputs();
        initPingbackPrefix();
        // Storage and audio permission (1011) gate startRecordSession; network and phone
        // permissions only enable Bluetooth and call handling.
        requestStoragePermission();

        requestNetworkPermission();
        requestPhonePermission();

        eventLogger = new FileLogger(this.dataDir, this.recordDate);

    }

    /**
     * Runs when the storage and audio permission request succeeds.
     */
    @PermissionSuccess(requestCode = 1011)
    public void onRequestPermissionSuccess() {
        startRecordSession();
    }

    @PermissionFail(requestCode = 1011)
    public void onRequirePermissionFail() {
        ToastHelper.showToast(R.string.permission_fail_audio_storage);
        finish();
    }

    private void requestStoragePermission() {
        PermissionGen.needPermission(this, 1011,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.RECORD_AUDIO"});
    }

    /**
     * compute loads the stored item and builds the recorder, encoder and stored text; onResult
     * then updates the screen or closes it on error.
     */
    private void startRecordSession() {
        mainThreadExecutor.submit(new AsyncTask2<Boolean>() {
            @Override
            protected void onResult(Boolean value, Throwable error, boolean canceled) {
                super.onResult(value, error, canceled);
                // Set before the error check, so network changes are handled even after a failed
                // setup.
                initialized = true;
                if (error != null) {
                    ToastHelper.showToast("录音初始化失败");
                    Log.w("errX", error.toString());
                    finish();
                    finishLogPending = false;
                } else {
                    refreshParagraphs(false);
                    if (currentDictationItem != null && !TextUtils.isEmpty(currentDictationItem.getTitle()))
                        insertText(currentDictationItem.getTitle());
                    // Modes other than 1 and 32768 that did not ask to record immediately only
                    // show the translation state; the other cases start recording through the
                    // toggle when it is not already running.
                    if (!(mode == 1 || mode == 32768 || recordImmediately)) {
                        if (!isNoTranslationMode() && !recording) {
                            if (!isNetworkReady()) {
                                waveStateView.showTransState(3);
                                waveStateView.setProcessAreaVisible(true);
                            } else if (hasUncompletedItems()) {
                                waveStateView.setSwitchEnable(true);
                                waveStateView.setAsNotranslation(TextUtils.isEmpty(transcriptEditor.getText()));
                                waveStateView.showTransState(1);
                                waveStateView.setProcessAreaVisible(true);
                            }
                        }
                    } else {
                        if (!recording)
                            stopRecordingUi();
                        if (mode == 3 && currentDictationItem != null) {
                            currentDictationItem.setStatus(3);
                        }

                    }

                    updateEditable();
                }
            }

            @Override
            protected Boolean compute() {
                // Looks up the stored item for recordDate; it stays null for a new record until
                // the first recording start.
                currentDictationItem = getRecordStore().findItem(recordDate);

                // The recorder is built only once per page. Its start position and sampleCount
                // come from the stored item's sample count, or 0 for a new record.
                if (recordEngine == null) {
                    SQLiteOpenHelper dbHelper = SystemHolder.getInstance().getComponent(AccountDb.class).getDbHelper();
                    long startPosition = 0;
                    if (currentDictationItem != null) {
                        startPosition = currentDictationItem.getSampleCount();
                        writtenSamples = startPosition - headerBytes / 2;
                        logDebug("doWork", "totalLen:" + startPosition);
                    }
                    sampleCount.set(startPosition);
                    boolean useV2 = PreferenceUtil.getBoolean("use_tcp_translator", false);
                    // Chosen by the "use_tcp_translator" preference and passed to the recorder
                    // together with that flag.
                    final long slaughterTime = useV2 ? 28000 : 120000;
                    recordEngine = new BatchDictationRecorder(recordDate, recordType, dbHelper, "" + recordDate, dataDir, RecordPage.this, slaughterTime, startPosition, useV2);
                    recordEngine.setListener(RecordPage.this);
                    recordEngine.setTranslateEnabled(!isNoTranslationMode());

                }
                if (audioEncoder == null)
                    audioEncoder = new AudioEncoder(recordDate, 320, 60, 16000, 1, RecordPage.this);
                if (mode == 3) {
                    final long current = System.currentTimeMillis();
                    // In mode 3, if more than 10 minutes (600000 ms) passed since the last append,
                    // a time stamp line is written just before the current position.
                    if (currentDictationItem != null && current - lastAppendDate() > 60 * 10 * 1000) {
                        uploadRecordChunk(dataDir, recordDate, sampleCount.get() / 16 - 1, currentTimeText());
                    }
                    onTaskFinished(recordDate);
                    loadParagraphs();
                } else if (mode == 2) {
                    onTaskFinished(recordDate);
                    loadParagraphs();
                }

                return true;
            }

        });
    }

    /**
     * Time of the last save or finalize for this record, kept in preferences under a key per
     * recordDate; 0 if never set.
     */
    private long lastAppendDate() {
        return PreferenceUtil.getLong("Setting_Record_Append_Date_" + recordDate, 0L);
    }

    private void setLastAppendDate(long date) {
        PreferenceUtil.putLong("Setting_Record_Append_Date_" + recordDate, date);
    }

    /**
     * Redraws the waveform from the current marks, then replaces the editor text with the model
     * text and refreshes the word count.
     */
    private void refreshParagraphs(boolean moveToEnd) {
        refreshWaveData(highlightManager.getMarks());
        CharSequence paragraphs = transcriptEditor.getText();
        setEditorText(paragraphs, moveToEnd);
        refreshWordCount();
    }

    /**
     * Synchronized so two loads do not clear and refill transcriptEditor at the same time. Stored text
     * replaces the current text only when the load returns items.
     */
    private synchronized void loadParagraphs() {
        // Loads marks and segments from the session and hands both to setRecords.
        Pair<List<SpeechMark>, List<TranscriptSegment>> data = session.loadRecords(false);
        setRecords(data);
    }

    /**
     * Moves the cursor to the end only when there is text; if that throws, it retries one
     * character earlier.
     */
    private void focusEditorEnd() {
        try {
            if (!TextUtils.isEmpty(transcriptEditor.getText())) {
                textEditor.requestFocus();
                textEditor.setSelection(transcriptEditor.getText().length());
            }
        } catch (Exception e) {
            textEditor.setSelection(transcriptEditor.getText().length() - 1);
        }
    }

    /**
     * Formats the current time with a fixed pattern in the default locale, for the mode 3 time
     * stamp line.
     */
    private String currentTimeText() {
        long timeStamp = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
        return simpleDateFormat.format(new Date(timeStamp));
    }

    /**
     * Maps recordType 0, 1 and 2 to the prefix of the events logged by this page; any other type
     * falls back to the prefix of type 1.
     */
    private void initPingbackPrefix() {
        switch (recordType) {
            case 0:
                pingbackPrefix = "12";
                break;
            case 1:
                pingbackPrefix = "11";
                break;
            case 2:
                pingbackPrefix = "13";
                break;
            default:
                pingbackPrefix = "11";
                break;
        }
        voiceToastView.setPingbackPrefix(pingbackPrefix);

    }

    /**
     * Stores the most specific non-empty place name of street, district, city and province, but
     * only when an item exists.
     */
    private void startLocating() {

        LocationManager.getInstance().startLocateAddress(new LocationListener() {
            @Override
            public void onLocated(LocationInfo result) {
                String location = !TextUtils.isEmpty(result.getStreet()) ? result.getStreet() : (!TextUtils.isEmpty(result.getDistrict()) ? result.getDistrict()
                        : (!TextUtils.isEmpty(result.getCity()) ? result.getCity() : result.getProvince()));
                if (!TextUtils.isEmpty(location) && currentDictationItem != null)
                    currentDictationItem.setLocation(location);
            }
        });

    }

    /**
     * Shows Bluetooth icons when Bluetooth is on and has bonded devices, otherwise the highlight
     * icons; the button is enabled only while recording.
     */
    private void updateBluetoothButton() {
        if (tagButton != null)
            try {
                BluetoothControl btService = SystemHolder.getInstance().getComponent(BluetoothControl.class);
                BluetoothState btState = btService.createStateChecker();
                if (btState != null && btState.isEnabled() && btState.hasBondedDevices()) {
                    tagButton.setIcons(ResourceUtil.getDrawable(R.drawable.ic_bluetooth), ResourceUtil.getDrawable(R.drawable.ic_bluetooth_disable));
                } else {
                    tagButton.setIcons(ResourceUtil.getDrawable(R.drawable.ic_mark_highlight), ResourceUtil.getDrawable(R.drawable.ic_mark_highlight_disable));
                }
                tagButton.setEnable(recording);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Registered at most once, after the optional permission succeeds; each broadcast only
     * schedules a refresh 300 ms later.
     */
    private void registerBluetoothReceiver() {
        if (bluetoothReceiver == null) {
            bluetoothReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    bluetoothChanged.set(true);
                    mainLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // getAndSet lets only the first pending refresh of a burst run.
                            if (bluetoothChanged.getAndSet(false))
                                updateBluetoothButton();
                        }
                    }, 300);
                }
            };
            SystemHolder.getInstance().getContext().registerReceiver(bluetoothReceiver, new IntentFilter("bluetooth_action_state_change"));
        }

    }

    private void unregisterBluetoothReceiver() {
        if (bluetoothReceiver != null) {
            SystemHolder.getInstance().getContext().unregisterReceiver(bluetoothReceiver);
        }
    }

    private UploadStore getUploader() {
        return SystemHolder.getInstance().getComponent(AccountUploadRouter.class).getTask();
    }

    private NotifyCallback getSyncService() {
        return SystemHolder.getInstance().getComponent(NotifyCallback.class);
    }

    /**
     * Forwards the result to the permission library so the annotated success and fail methods run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Runs when the optional permission request succeeds; there is no fail handler for it, so the
     * button keeps its initial state.
     */
    @PermissionSuccess(requestCode = 101)
    public void onRequestOptionalPermissionSuccess() {
        updateBluetoothButton();
        registerBluetoothReceiver();
    }

    private void requestNetworkPermission() {
        PermissionGen.needPermission(this, 101,
                new String[]{"android.permission.INTERNET", "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION", "android.permission.BLUETOOTH"});
    }

    private void requestPhonePermission() {
        // Phone permissions are requested only when no-disturb or background recording is switched
        // on.
        if (!AppSettings.isRecordNoDisturbSwitch() && !AppSettings.isRecordBackgroundSwitch()) return;
        PermissionGen.needPermission(this, 1009,
                new String[]{"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE",
                        "android.permission.PROCESS_OUTGOING_CALLS"});
    }

    @PermissionSuccess(requestCode = 1009)
    public void onRequestBlockPhonePermissionSuccess() {
        registerCallReceivers();
    }

    /**
     * Call handling is registered even when phone permission is refused.
     */
    @PermissionFail(requestCode = 1009)
    public void onRequestBlockPhonePermissionFail() {
        ToastHelper.showToast(R.string.permission_fail_phone);
        registerCallReceivers();
    }

    /**
     * The set of actions depends on the two switches, and the receiver is registered only if at
     * least one action was added.
     */
    private void registerCallReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        if (AppSettings.isRecordNoDisturbSwitch() || AppSettings.isRecordBackgroundSwitch()) {
            noDisturbInCallListener = RecordNoDisturbInCallEvent.getInstance();
            getTelephonyService().addListener(noDisturbInCallListener);

            intentFilter.addAction("no_disturb_nofity_ring");
            intentFilter.addAction("no_disturb_notify_hangup");
        }
        if (AppSettings.isRecordBackgroundSwitch()) {
            backgroundOutCallListener = RecordBackgroundOutCallEvent.getInstance();
            getTelephonyService().addOutListener(backgroundOutCallListener);

            intentFilter.addAction("record_background_nofity_offhook");
            intentFilter.addAction("record_background_notify_hangup");
            intentFilter.addAction("notify_stop_record");
        }
        if (intentFilter.countActions() > 0) {
            mainReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    switch (intent.getAction()) {
                        case "no_disturb_nofity_ring":
                        case "record_background_nofity_offhook":
                            // A ring or off-hook pauses recording. If that pause just set stopTime
                            // (within 1000 ms), a hang-up will resume it; when nothing was
                            // recording, stopTime is old and no resume is planned.
                            pauseForInterruption();
                            long delta = System.currentTimeMillis() - stopTime;
                            if (delta < 1000) {
                                resumeAfterInterrupt = true;
                            }
                            break;
                        case "no_disturb_notify_hangup":
                        case "record_background_notify_hangup":
                            // Hang-up restarts recording after 500 ms only if it is still paused
                            // and the ring stopped it; the flag is cleared either way.
                            if (!recording && resumeAfterInterrupt) {
                                mainLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopRecordingUi();
                                    }
                                }, 500);
                            }
                            resumeAfterInterrupt = false;
                            break;
                        case "notify_stop_record":
                            // An external stop request pauses, starts the stopping save and closes
                            // the page.
                            pauseForInterruption();
                            finalizeRecord();
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            };
            SystemHolder.getInstance().getContext().registerReceiver(mainReceiver, intentFilter);
        }
    }

    /**
     * Removes whichever call listeners and receiver were registered.
     */
    private void unregisterCallReceivers() {
        if (noDisturbInCallListener != null)
            getTelephonyService().removeListener(noDisturbInCallListener);
        if (backgroundOutCallListener != null)
            getTelephonyService().removeOutListener(backgroundOutCallListener);
        if (mainReceiver != null)
            SystemHolder.getInstance().getContext().unregisterReceiver(mainReceiver);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // One-shot skip set by a cancelled save dialog.
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }
        // With background recording on, a later resume while recording (not paused by a tap on the
        // pause button) stops the engine and starts recording again.
        if (hasResumed && AppSettings.isRecordBackgroundSwitch() && !pausedBySwipe && recording) {
            pausedBySwipe = false;
            if (recording) {
                toggleRecording();
            }
            if (recordEngine != null)
                recordEngine.stopRecording();
            if (!recording) {
                toggleRecording();
            }
        }

        // Only the first resume checks the network and shows the toast.
        if (!hasResumed) {
            hasResumed = true;
            if (!isNetworkReady())
                showNoNetworkToast();
        }
        try {
            // Any background-recording notification is removed once the page is visible again.
            RecordBackgroundNotificationManager.getInstance().dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops calls that come less than 2000 ms after the last toast shown.
     */
    private void showNoNetworkToast() {
        long time = System.currentTimeMillis();
        if (time - lastNoNetworkToastTime < 2000) return;
        lastNoNetworkToastTime = time;
        ToastHelper.showToast("没有网络，请检查网络设置");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With background recording on, an active recording keeps running and a notification shows
        // the elapsed time; in every other case the page pauses.
        if (AppSettings.isRecordBackgroundSwitch() && recordState == RecordState.RECORDING) {
            String text = waveStateView != null ? waveStateView.getTime() : null;
            if (!TextUtils.isEmpty(text)) {
                RecordBackgroundNotificationManager.getInstance().show(recordDate, recordType, text);
            }
        } else {
            pauseForInterruption();
        }
    }

    /**
     * Saves edited text, pauses an active recording with a timestamp, then pushes the buffered
     * tail to the session.
     */
    private void pauseForInterruption() {
        // The forced flush runs whether or not recording was active, so buffered samples reach the
        // session on every interruption.
        eventLogger.log("界面切换");
        syncEditedText();
        if (recordState == RecordState.RECORDING) {
            stopRecordingUi();
            stopTime = System.currentTimeMillis();
            NoDisturbSettings.setPauseTime(stopTime);
        }
        flushFullBlocks(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                voiceTracker.flush();
            }
        });
    }

    private void initViews() {

        // Sets up the finish-edit handling before the views below are looked up.
        initModifyFinish();

        bottomSpaceHolder = findViewById(R.id.bottom_space_holder);
        bottomSpaceHolder.setAlpha(0.0f);

        bottomControlPanel = findViewById(R.id.record_bottom_control_panel);
        inputEditText = (EditText) findViewById(R.id.fade_et);
        actionBar = (SledogActionBar) findViewById(R.id.actionBar);
        titleView = (TextView) findViewById(R.id.record_page_title);
        // The type name is the default title until the stored item's title replaces it in
        // startRecordSession.
        insertText(typeNames[recordType]);
        actionBar.setTitle("");
        // The back button pauses an active recording, starts the stopping save and finishes.
        actionBar.setBackButton(R.drawable.ic_menu_back_bg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordState == RecordState.RECORDING) {
                    pauseForInterruption();
                }
                finalizeRecord();
                finish();
            }
        });


        mainLayout = (RelativeLayout) findViewById(R.id.main);
        waveViewLayout = (FrameLayout) findViewById(R.id.wave_view_layout);
        maskView = findViewById(R.id.record_mask);
        // Consuming long clicks keeps them from reaching the views under the mask while it is
        // shown.
        maskView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        initEditor();
        recordStartButton = (DictationTabButton) findViewById(R.id.record_area_rec_start);
        // When recording starts immediately, the start button stays hidden until the first pause
        // makes it visible.
        if (recordImmediately) recordStartButton.setVisibility(View.GONE);
        if (mode == 1) {
            recordStartButton.setText("录音");
            recordLabelPending = true;
        }
        tagButton = (DictationTabButton) findViewById(R.id.record_area_tag);
        // The tag button is shown only for type 2 and stays disabled until recording starts.
        if (recordType != 2)
            tagButton.setVisibility(View.GONE);
        tagButton.setEnabled(false);

        tagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markTagOnKey();
                LogHelper.log(pingbackPrefix + "ZD");
            }
        });
        saveButton = (DictationTabButton) findViewById(R.id.record_area_save);
        if (mode == 1)
            saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    saveRecording();
                    LogHelper.log(pingbackPrefix + "WC");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ViewUtils.setEnabledState(false, tagButton);
        // Save is enabled from the start only in modes 2 and 3; in mode 1 the first recording
        // start enables it.
        ViewUtils.setEnabledState(mode == 2 || mode == 3, saveButton);
        // Shared by the pause control and the start button, so both go through the same toggle.
        View.OnClickListener pauseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    pausedBySwipe = true;
                } else {
                    pausedBySwipe = false;
                }
                stopRecordingUi();
                eventLogger.log("点击暂停");
            }
        };
        ViewUtils.findClickableView(mainLayout, R.id.record_area_rec_pause, pauseListener);
        recordStartButton.setOnClickListener(pauseListener);

        // Screen width sizes all wave views.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        waveBackgroundView = new WaveBackgroundView(this, width);
        waveMainView = new WaveMainView(this, width, false);
        waveStateView = new WaveStateView(this);
        waveStateView.setAsRecordMode(recordType);
        waveStateView.attachListeners();
        initTransButton();
        if (mode == 2) {
            waveStateView.setRecordingState(false);
        }
        waveMaskView = new WaveMaskView(this, width, false);
        waveViewLayout.removeAllViews();
        // The state view gets twice the wave height; the others share one height.
        int height = ViewUtils.dpToPx(151.4f);
        waveViewLayout.addView(waveBackgroundView, -1, height);
        waveViewLayout.addView(waveStateView, -1, height * 2);
        waveViewLayout.addView(waveMainView, -1, height);
        waveViewLayout.addView(waveMaskView, -1, height);
        // Tracker states map to the toast's volume levels: start to low, end to high and reset to
        // normal.
        voiceTracker = new SentenceBoundaryTracker(20, 10, 114, 10, new SentenceBoundaryTracker.SentenceListener() {
            @Override
            public void onStart() {
                voiceToastView.setState(VoiceTrackerToastView.VolumeLevel.LOW);
            }

            @Override
            public void onEnd() {
                voiceToastView.setState(VoiceTrackerToastView.VolumeLevel.HIGH);
            }

            @Override
            public void onReset() {
                voiceToastView.setState(VoiceTrackerToastView.VolumeLevel.NORMAL);
            }
        });
        voiceTracker.setSpeaking(true);
        voiceTracker.setSessionOpen(true);
        // The toast view is created after the tracker it reads and starts hidden.
        voiceToastView = new VoiceTrackerToastView(this, voiceTracker);
        waveViewLayout.addView(voiceToastView, -1, -2);
        voiceToastView.setVisibility(View.GONE);

        // Mark changes from the highlight list redraw the waveform.
        highlightManager.setListener(new MarkListener() {
            @Override
            public void onMarksChanged(List<SpeechMark> marks) {
                refreshWaveData(marks);
            }
        });
        // Editing and scrolling are turned off while selection controls show and back on 80 ms
        // after they close.
        textEditor.setPrepareShowSelectionControlsListener(new Runnable() {
            @Override
            public void run() {
                setEditingEnabled(false);
            }
        });
        textEditor.setAfterSelectionControlsDismissListener(new Runnable() {
            @Override
            public void run() {
                mainLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setEditingEnabled(true);
                    }
                }, 80);
            }
        });
        textEditor.setParagraghInterface(new PageProvider() {
            @Override
            public Transcript getPage(int clickableOffset) {
                hoveredParagraph = transcriptEditor.getSegmentAt(clickableOffset);
                return hoveredParagraph;

            }
        });

        wordCountView = (TextView) findViewById(R.id.record_page_char_count);
        contentContainer = (FrameLayout) findViewById(R.id.record_page_char_count_wrapper);

        // In no-translation mode the translation frame and word count area are hidden and the
        // state view is told so.
        if (isNoTranslationMode()) {
            findViewById(R.id.record_no_translate_frame).setVisibility(View.VISIBLE);
            translationFrame.setVisibility(View.GONE);
            waveStateView.setNoTransMode(true);
            contentContainer.setVisibility(View.GONE);
        }
        refreshWordCount();
    }

    /**
     * Redraws the waveform from the marks and updates the time text, also in the background
     * notification when it is active.
     */
    private void refreshWaveData(final List<SpeechMark> marks) {
        final int totalMarks = marks.size();
        waveMainView.setData(marks);
        String timeText = waveStateView.updateTimeText(totalMarks);
        waveMainView.postInvalidate();

        if (progressStopIndex <= 0) progressStopIndex = waveMainView.getProgressStopIndex();
        // Once the mark count reaches the stop index, the progress line is turned on; this method
        // never turns it off.
        boolean progressVisible = totalMarks >= progressStopIndex;
        if (progressVisible)
            waveMaskView.setProgressLineVisible(progressVisible);
        if (RecordBackgroundNotificationManager.getInstance().isActive()) {
            RecordBackgroundNotificationManager.getInstance().updateTime(timeText);
        }
    }

    /**
     * Does nothing after hideLoading has run; otherwise it shows the dialog and the mask that
     * blocks input.
     */
    private void showLoading(String message) {
        if (dialogDismissed.get()) return;
        showLoadingDialog(message);
        maskView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        dialogDismissed.compareAndSet(false, true);
        dismissLoading();
        maskView.setVisibility(View.GONE);
    }

    private void dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isLoadingShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /**
     * Any dialog already showing is dismissed before the new text is shown.
     */
    private void showLoadingDialog(String text) {
        if (loadingDialog == null)
            loadingDialog = new ProcessDialog(this);
        dismissLoading();
        loadingDialog.show(text, false, null);
    }

    /**
     * Ignored in mode 1 before anything was recorded. Otherwise recording stops and the controls
     * hide; mode 3 saves at once, and other modes open the title dialog.
     */
    private void saveRecording() {
        eventLogger.log("点击保存");
        if (recordState == RecordState.IDLE && mode == 1) {
            return;
        }
        exiting = true;
        if (recording)
            stopRecordingUi();
        bottomControlPanel.setVisibility(View.GONE);
        wordCountView.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);
        setWaveVisible(false);

        if (mode == 3) {
            beginSaving();
            return;
        }
        openSaveDialog();
    }

    /**
     * Stops and saves with the 3 s wait before the session finishes.
     */
    private void beginSaving() {
        // persistRecord(true) runs the stopping save with the 3 s wait, which closes the page;
        // without an item only the dialog shows and the append date is set.
        showLoading("正在保存...");
        if (currentDictationItem != null) {
            currentDictationItem.setStatus(2);
            persistRecord(true);
        }
        wordCountView.setVisibility(View.GONE);
        bottomControlPanel.setVisibility(View.GONE);

        setLastAppendDate(System.currentTimeMillis());
    }

    /**
     * Takes the title from the title view and runs the stopping save without the 3 s wait; the
     * append date is set even when there is no item.
     */
    private void finalizeRecord() {
        if (currentDictationItem != null) {
            currentDictationItem.setTitle(titleView.getText().toString());
            currentDictationItem.setStatus(2);
            saveRecordAsync(true, false);
        }
        setLastAppendDate(System.currentTimeMillis());
    }

    /**
     * Opens the title dialog prefilled with the type name; its result arrives in onActivityResult
     * under saveRequestCode.
     */
    private void openSaveDialog() {
        setWaveVisible(false);
        wordCountView.setVisibility(View.GONE);
        Intent intent = new Intent(this, SaveDialog.class);
        intent.putExtra("Extra_Input", typeNames[recordType]);
        startActivityForResult(intent, saveRequestCode);
    }

    private void setWaveVisible(boolean visible) {
        waveStateView.setTitleMaskVisible(visible);
    }

    public void insertText(String text) {
        titleView.setText(text);
    }

    /**
     * OK sets the title from "Result_Text" (null becomes empty) and saves. Cancel brings the
     * controls back after 200 ms and skips the next onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == saveRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String text = data.getStringExtra("Result_Text");
                    if (text == null) text = "";
                    if (currentDictationItem != null)
                        currentDictationItem.setTitle(text);
                }
                beginSaving();
                LogHelper.log(pingbackPrefix + "WCBC");
                finishLogPending = false;
            } else {
                bottomControlPanel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setWaveVisible(true);
                        exiting = false;
                        bottomControlPanel.setVisibility(View.VISIBLE);
                        wordCountView.setVisibility(View.VISIBLE);
                        contentContainer.setVisibility(View.VISIBLE);
                        LogHelper.log(pingbackPrefix + "WCQX");
                    }
                }, 200);
                skipNextResume = true;
                finishLogPending = true;
            }
        }
    }

    /**
     * Asks the sync service to sync with a null argument and true.
     */
    private void syncTags() {
        getSyncService().sync(null, true);
    }

    /**
     * For a positive id, marks the record as unsynced in the record store on a new thread;
     * exceptions are printed.
     */
    private void deleteRemoteRecord(final long id) {
        if (id > 0)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        getRecordStore().markUnsynced(id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
    }

    /**
     * With finished false, only the item info is saved on a new thread; with true, the page stops,
     * saves with the 3 s wait and finishes.
     */
    private void persistRecord(boolean finished) {
        saveRecordAsync(finished, true);
    }

    /**
     * A stopping save runs at most once per page. On its thread it releases the recorder, saves
     * the item, syncs, queues uploads and hides the dialog; finish() runs in finally, even after
     * an exception.
     */
    private void saveRecordAsync(final boolean performStop, final boolean pendingResult) {
        if (performStop) {
            if (stopping) return;
            stopping = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (performStop) {
                    try {
                        releaseRecording(pendingResult);
                        if (currentDictationItem != null)
                            saveRecordInfo(currentDictationItem, true);
                        syncTags();
                        saveRecordIndex();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        RecordPage.this.finish();
                    }
                } else {
                    if (currentDictationItem != null)
                        saveRecordInfo(currentDictationItem, false);

                }
            }
        }).start();
    }

    /**
     * Saves sample count, progress, pending flag and text preview into the item and writes it to
     * the store. The pending flag is 1 when records are pending and 2 otherwise.
     */
    private void saveRecordInfo(DictationItem item, boolean processFinished) {
        if (item == null || recordEngine == null) return;
        item.setSampleCount(sampleCount.get());
        double progress = recordEngine.getProgress();
        item.setFlag(recordEngine.hasPendingRecords() ? 1 : 2);
        // On a stopping save with progress at 1 or more, the engine flushes its records before the
        // item is stored.
        if (processFinished) {
            if (progress >= 1)
                finishEngine();
        }
        double temp = item.getProgress();
        // Outside mode 1 a stored positive progress is kept at half when the engine reports none:
        // 0.6 becomes 0.3, while an engine value of 0.8 replaces it. Mode 1 always takes the
        // engine value.
        if (temp > 0 && mode != 1) {
            if (progress <= 0) {
                item.setProgress(temp / 2);
            } else {
                item.setProgress(progress);
            }
        } else item.setProgress(progress);
        // Preview text and character count come from the stored result for this record, when one
        // exists.
        RecordResult result = RecordUtils.buildResult(dataDir, recordDate, 200, false);
        if (result != null) {
            item.setTranslation(result.preview);
            item.setWordCount(result.charCount);
        }
        CacheDao store = getRecordStore();
        if (store != null) {
            store.insertItem(item);
            store.notifyChanged();
        }
    }

    private void finishEngine() {
        if (recordEngine != null)
            recordEngine.flushRecords();
    }

    /**
     * Queues this record's audio file for upload, plus the forced original audio file outside mode
     * 3, then starts uploading with no listener; failures are only printed.
     */
    private void saveRecordIndex() {
        try {
            UploadStore taskService = getUploader();
            String speexPath = CachePaths.speexPath(dataDir, recordDate);
            String oriPath = CachePaths.oriSpeexPath(dataDir, recordDate);
            taskService.addTask(recordDate, speexPath);
            if (mode != 3)
                taskService.addTaskForced(recordDate, oriPath);
            taskService.startUpload((UploadResultListener) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite the name, this toggles recording. In no-translation mode it toggles directly; otherwise
     * it goes through handleModeChange with its mask and delayed steps. Open action menus and
     * selection handles are closed first.
     */
    private void stopRecordingUi() {
        try {
            textEditor.dismissActionMenu();
            textEditor.dismissSelectionController();

        } catch (Exception e) {
        }
        if (isNoTranslationMode()) {
            toggleRecording();
        } else handleModeChange(recording);
    }

    /**
     * From IDLE the first toggle enables save. STOPPED ignores toggles. The start button is
     * visible while paused and hidden while recording.
     */
    private void toggleRecording() {
        if (recordState == RecordState.IDLE) {
            saveButton.setEnabled(true);
        }
        if (RecordState.STOPPED == recordState) return;
        recordStartButton.setVisibility(recording ? View.VISIBLE : View.INVISIBLE);
        recording = !recording;
        updateEditable();
        waveStateView.setRecordingState(recording);
        waveMainView.setState(recording ? WaveViewBase.PlayState.RUNNING : WaveViewBase.PlayState.PAUSE);
        if (recording) {
            waveStateView.setProcessAreaVisible(false);
            ViewUtils.setEnabledState(true, tagButton);
            ViewUtils.setEnabledState(true, saveButton);
            // The first start of a new record creates its item with the page's date, type and
            // folder and saves it before the engine starts.
            if (currentDictationItem == null) {
                currentDictationItem = new DictationItem(recordDate, recordType, "", 1, folderId);
                persistRecord(false);
            }
            startRecording();

            // A location is looked up only while the item has none.
            if (TextUtils.isEmpty(currentDictationItem.getLocation()))
                startLocating();
            // Restarts log the resume event; in mode 2 even the first start does.
            if (!firstStart && (mode == 1 || mode == 3)) {
                LogHelper.log(pingbackPrefix + "ZTJX");
            } else if (mode == 2) {
                LogHelper.log(pingbackPrefix + "ZTJX");
            }
            if (firstStart) {
                firstStart = false;
            }
        } else {
            ViewUtils.setEnabledState(false, tagButton);
            // Pausing saves the item info before the engine pauses.
            persistRecord(false);
            pauseRecording();
            LogHelper.log(pingbackPrefix + "ZT");
            // Called only for its debug log of the pending state.
            hasUncompletedItems();
        }
        updateBluetoothButton();

        if (recordLabelPending) {
            recordLabelPending = false;
            recordStartButton.setText("继续");
        }
        // While recording the text view accepts only single clicks, and the no-disturb setting
        // follows the recording flag.
        textEditor.setAsSingleClickableOnly(recording);
        NoDisturbSettings.setRecordingNoDisturb(recording);
    }

    /**
     * Called with the current recording flag. When recording, it pauses and, after 300 ms, starts
     * translation if records are pending and the network is up. When paused, it cancels
     * translation and, after 300 ms, reloads and resumes. The mask stays up until the delayed step
     * or finishModeChange clears changingMode.
     */
    private void handleModeChange(boolean changedToRecord) {
        if (changingMode.get()) return;
        maskView.setVisibility(View.VISIBLE);
        changingMode.set(true);
        if (changedToRecord) {
            toggleRecording();
            updateEditable();
            mainLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hasUncompletedItems()) {
                        if (isNetworkReady()) {
                            waveStateView.showTransStateDetail(0, true);
                            startSpeechTranslation();
                        } else {
                            waveStateView.showTransState(3);
                            waveStateView.setProcessAreaVisible(true);
                        }
                        Log.d("test_auto_batch", "changeMode, restore clickable 1");
                    } else
                        Log.d("test_auto_batch", "changeMode, restore clickable 2");
                    updateEditable();
                    maskView.setVisibility(View.GONE);
                    changingMode.compareAndSet(true, false);
                }
            }, 300);
        } else {
            cancelTranslation();
            mainLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBatchThenRefresh();
                    if (!recording)
                        toggleRecording();
                }
            }, 300);
        }
    }


    /**
     * The text is editable only while paused with no pending records in the engine.
     */
    private void updateEditable() {
        textEditor.setCanModify(!recording && !hasUncompletedItems());
    }

    /**
     * Reloads stored segments in the background only when saveSentence marked a change, then
     * refreshes with the cursor at the end; either way the mode change is finished.
     */
    private void loadBatchThenRefresh() {
        if (needsReload.compareAndSet(true, false)) {
            mainThreadExecutor.submit(new AsyncTask2<Void>() {

                @Override
                protected void onResult(Void v, Throwable error, boolean cancel) {
                    super.onResult(v, error, cancel);
                    if (!cancel && error == null) {
                        Log.d("test_auto_batch", "changeMode, refresh");
                        refreshParagraphs(true);
                    }
                    finishModeChange();

                }

                @Override
                protected Void compute() {
                    Log.d("test_auto_batch", "changeMode, load data");
                    loadParagraphs();
                    return null;
                }
            });
        } else {

            finishModeChange();
        }
    }

    /**
     * The translator is refreshed only when paused; the mask is removed and re-entry is allowed
     * again.
     */
    private void finishModeChange() {
        if ((!recording) && recordEngine != null) {
            recordEngine.refreshTranslator();
        }
        maskView.setVisibility(View.GONE);
        changingMode.compareAndSet(true, false);
        Log.d("test_auto_batch", "changeMode, restore clickable 3");
    }

    /**
     * False when no recorder exists yet.
     */
    private boolean hasUncompletedItems() {
        boolean hasItems;
        if (recordEngine != null) {
            hasItems = recordEngine.hasPendingRecords();
            Log.d("has_uncompeltedItems", "has:" + hasItems);
        } else hasItems = false;
        return hasItems;
    }

    /**
     * Returns false in IDLE or PAUSED and for types other than 2. The first accepted mark also
     * marks the record unsynced.
     */
    private boolean markTagOnKey() {
        if (recordState == RecordState.IDLE || recordState == RecordState.PAUSED) return false;
        if (recordType != 2) return false;
        markPending.compareAndSet(false, true);
        if (!markRequested) {
            deleteRemoteRecord(recordDate);
            markRequested = true;
        }
        return true;
    }

    /**
     * Logs the finish event at most once, only when finishLogPending is still set.
     */
    @Override
    public void finish() {
        if (finishLogPending) {
            LogHelper.log(pingbackPrefix + "FH");
            finishLogPending = false;
        }
        super.finish();
    }

    /**
     * For type 2, camera and enter key releases always count as handled and try to add a tag mark;
     * back is refused while the loading dialog shows.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (recordType == 2) {
            if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_ENTER) {
                boolean handled = markTagOnKey();
                if (handled)
                    LogHelper.log(pingbackPrefix + "ZDLY");
                return true;
            }

        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isLoadingShowing()) {
                return false;
            } else return super.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * IDLE and PAUSED go to RECORDING in startRecording, RECORDING goes to PAUSED in
     * pauseRecording, and releaseRecording sets STOPPED, which none of these methods leaves.
     */
    enum RecordState {
        IDLE,
        RECORDING,
        PAUSED,
        STOPPED
    }
}
