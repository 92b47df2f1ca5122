/*
 * Drives the playback screen for one record. onCreate reads the extras and builds the views, then
 * loadRecord reads the record item, its part table and its paragraphs off the main thread and
 * fills the title, wave, editor and player. A MediaPlayer plays the audio while progressTask polls
 * its position every 100 ms. showPosition turns each position into a 500 ms wave index, the time
 * text and the highlighted paragraph, and seeks from the wave, marks, search results and double
 * taps all go through seekTo. The text editor switches between reading and a paragraph edit mode,
 * whose edits go to transcriptEditor, and transcriptEditor calls back with new text. Transcription
 * of waiting parts reports through onTranslateProgress and onNetworkStateChanged, which drive the
 * wave state view and decide whether paragraphs can be edited.
 */
package com.evrovan.dictation.record.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.dictation.R;
import com.evrovan.dictation.Segment;
import com.evrovan.dictation.record.pages.highlight.MarkListener;
import com.evrovan.dictation.record.pages.highlight.SpeechMark;
import com.evrovan.dictation.record.pages.search.SearchResult;
import com.evrovan.dictation.record.pages.search.SearchResultAdapter;
import com.evrovan.dictation.record.pages.transcript.Page;
import com.evrovan.dictation.record.pages.transcript.ResultCallback;
import com.evrovan.dictation.record.pages.transcript.Transcript;
import com.evrovan.dictation.record.pages.transcript.TranscriptSegment;
import com.evrovan.dictation.record.widget.PlayFloatGuideView;
import com.evrovan.dictation.record.widget.SummaryFloatButton;
import com.evrovan.dictation.summary.SummaryActivity;
import com.evrovan.dictation.util.AppSettings;
import com.evrovan.dictation.widget.ControllerUnit;
import com.evrovan.dictation.widget.SledogActionBar;
import com.evrovan.dictation.widget.SledogShareMenu;
import com.evrovan.dictation.widget.strongertextview.FloatMenuCallback;
import com.evrovan.dictation.widget.strongertextview.IndexListener;
import com.evrovan.dictation.widget.strongertextview.PageProvider;
import com.evrovan.dictation.widget.strongertextview.SpanRange;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.cache.store.CachePaths;
import com.evrovan.framework.cache.store.RecordResult;
import com.evrovan.framework.cache.store.RecordUtils;
import com.evrovan.framework.thread.AsyncTask2;
import com.evrovan.framework.translation.TranslationTable;
import com.evrovan.framework.util.KeyboardUtil;
import com.evrovan.framework.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The playback screen of a saved record (its id in the extra "date"): its transcript and marks,
 * its audio (the MP3 that AudioEncoder wrote while recording) with the wave following and seeking,
 * marks added and removed at the wave's centre and stepped through, the extra "keyword" found in
 * the transcript, paragraphs edited, split and merged, the summary and the share menu. Its parts
 * still waiting for transcription are transcribed when "should_batch_trans" asks for it.
 */
public class PlayPage extends BasePage implements OnRecordsListener {
    /**
     * One wave bar, one mark and one index of the wave views stand for 500 ms of audio.
     */
    private static final int stepMs = 500;
    /**
     * The request code that onActivityResult matches to pick out the rename dialog's result.
     */
    int renameRequestCode = 7891;
    SledogActionBar actionBar;
    EditText inputEditText;
    private String keyword;
    private boolean shouldBatchTrans;
    /**
     * Transcription progress from the caller as a fraction. offerTranslation shows it times 100 as
     * a percent.
     */
    private double lastPercent;
    private TextView titleView;
    private FrameLayout waveViewLayout;
    private WaveBackgroundView waveBackgroundView;
    private WaveMainView waveMainView;
    private WaveMaskView waveMaskView;
    private ControllerUnit playUnit;
    private SledogShareMenu shareMenu;
    private View searchArea;
    private TextView searchCountView;
    private ListView searchResultView;
    private SearchResultAdapter searchAdapter;
    private SummaryFloatButton summaryButton;
    private PlayFloatGuideView guideView;
    private RecordSession session;
    /**
     * The record's parts and their transcription state, built in loadRecord. hasUncompletedItems
     * treats a null table as nothing waiting until then.
     */
    private TranslationTable partTable;
    private DictationItem currentDictationItem;
    private MediaPlayer player;
    private boolean playing;
    /**
     * The 500 ms index under the wave's centre line, set only in showPosition. Marks are added,
     * removed and stepped from it.
     */
    private int currentIndex;
    /**
     * The paragraph highlighted for the play position, with playingSpan as its highlight.
     * showPosition compares against it to move the highlight only when the paragraph changes.
     */
    private Transcript playingParagraph;
    private SpanRange playingSpan;
    /**
     * selectionMode is true while a paragraph is being edited. lastSelectionMode holds the
     * previous value, so the keyboard is shown only on entering edit mode.
     */
    private boolean selectionMode;
    private boolean lastSelectionMode;
    /**
     * Set while a paragraph is edited. showResultWithFlag then skips refreshing the editor unless
     * forced, so text being typed is not replaced.
     */
    private AtomicBoolean userEditing = new AtomicBoolean(false);

    /**
     * Follows the audio while it plays, ten times a second.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The task stops rescheduling itself once playing turns false or the player is gone.
            // startPlaying posts it again.
            if (playing && player != null) {
                showPosition(player.getCurrentPosition());
                mainLayout.postDelayed(this, 100);
            }
        }
    };

    public static Intent createIntent(Context context, long date) {
        Intent intent = new Intent(context, PlayPage.class);
        intent.putExtra("date", date);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setupNetworkSpy();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_page_layout);
        Intent intent = getIntent();
        keyword = intent.getStringExtra("keyword");
        shouldBatchTrans = intent.getBooleanExtra("should_batch_trans", false);
        lastPercent = intent.getDoubleExtra("lastPercent", 0);
        // dataDir and recordDate are read after super.onCreate. The session gets this page as its
        // OnRecordsListener.
        session = new RecordSession(dataDir, recordDate, this);
        initViews();
        bindQuickInputs();
        // Runs last, since its result fills the views built just before.
        loadRecord();
    }

    private void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.main);
        actionBar = (SledogActionBar) findViewById(R.id.actionBar);
        actionBar.setTitle("");
        actionBar.setBackButton(R.drawable.ic_menu_back_bg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the editor's text before leaving, as onBackPressed and onPause also do.
                syncEditedText();
                finish();
            }
        });
        // The share menu needs this activity as its context and stays in the action bar, since
        // it forgets its context once detached.
        shareMenu = new SledogShareMenu(this);
        shareMenu.setShareDictation(recordDate);
        shareMenu.setShareListener(new SledogShareMenu.ShareListener() {
            @Override
            public String getShareContent() {
                return transcriptEditor.getText().toString().trim();
            }

            @Override
            public String getShareTitle() {
                return titleView.getText().toString();
            }

            @Override
            public void onBeforeShare() {
                syncEditedText();
            }
        });
        actionBar.setMenuView(shareMenu);
        titleView = (TextView) findViewById(R.id.record_page_title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayPage.this, SaveDialog.class);
                intent.putExtra("Extra_Input", titleView.getText().toString());
                // The new title comes back in onActivityResult under renameRequestCode.
                startActivityForResult(intent, renameRequestCode);
            }
        });

        initModifyFinish();
        inputEditText = (EditText) findViewById(R.id.fade_et);
        waveViewLayout = (FrameLayout) findViewById(R.id.wave_view_layout);
        initEditor();

        // All three wave layers are built for the display's full width.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        waveBackgroundView = new WaveBackgroundView(this, width);
        // The wave scrolls about its centre line, which is the playing position; a drag seeks.
        waveMainView = new WaveMainView(this, width, true);
        waveMainView.setScrollable(true);
        waveMainView.setRecordDataChangeCallBack(this);
        waveMainView.setOnPositionChangedListener(new OnIndexListener() {
            @Override
            public void onIndexChanged(int index) {
                // The wave reports a 500 ms index, which becomes the seek position. For example,
                // index 7 seeks to 3500 ms.
                seekTo((long) index * stepMs);
            }
        });
        waveStateView = new WaveStateView(this);
        waveStateView.attachListeners();
        waveStateView.setMarkAreaVisibility(true);
        waveStateView.setMaskBtnCallback(new WaveStateView.MaskBtnCallback() {
            @Override
            public void onMaskClick(boolean add) {
                setMark(add);
            }
        });
        initTransButton();
        waveStateView.addControllerUnit("上一个", "标记", R.drawable.ic_play_previous, 0, new ControllerUnit.ClickCallback() {
            @Override
            public void onClick(ControllerUnit unit) {
                stepMark(false);
            }
        }).setId(R.id.play_previous_mark);
        playUnit = waveStateView.addControllerUnit("播放", "", R.drawable.ic_play_start, 0, new ControllerUnit.ClickCallback() {
            @Override
            public void onClick(ControllerUnit unit) {
                if (playing) {
                    pausePlaying();
                } else {
                    startPlaying();
                }
            }
        });
        playUnit.setId(R.id.play_start);
        waveStateView.addControllerUnit("下一个", "标记", R.drawable.ic_play_next, 0, new ControllerUnit.ClickCallback() {
            @Override
            public void onClick(ControllerUnit unit) {
                stepMark(true);
            }
        }).setId(R.id.play_next_mark);
        waveStateView.applyPanelTheme();
        waveMaskView = new WaveMaskView(this, width, true);
        // Views stack in the order added: background, then the state view, then the wave, with the
        // mask on top. The three wave layers share one height.
        waveViewLayout.removeAllViews();
        // The state view fills the layout: below the wave, the mark button and the controller.
        int height = ViewUtils.dpToPx(151.4f);
        waveViewLayout.addView(waveBackgroundView, -1, height);
        waveViewLayout.addView(waveStateView, -1, -1);
        waveViewLayout.addView(waveMainView, -1, height);
        waveViewLayout.addView(waveMaskView, -1, height);

        highlightManager.setListener(new MarkListener() {
            @Override
            public void onMarksChanged(List<SpeechMark> marks) {
                // Any change to the marks redraws the wave with the new list.
                refreshWaveData(marks);
            }
        });

        wordCountView = (TextView) findViewById(R.id.record_page_char_count);
        contentContainer = (FrameLayout) findViewById(R.id.record_page_char_count_wrapper);

        searchArea = findViewById(R.id.play_search_area);
        searchCountView = (TextView) findViewById(R.id.play_search_count);
        searchResultView = (ListView) findViewById(R.id.play_search_result_list);
        searchAdapter = new SearchResultAdapter(this);
        searchResultView.setAdapter(searchAdapter);
        searchResultView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result's page index picks the paragraph. The list closes either way, and it
                // seeks only when the paragraph exists.
                Transcript paragraph = transcriptEditor.getSegment(searchAdapter.getResult(position).getPage().getIndex());
                searchArea.setVisibility(View.GONE);
                if (paragraph != null) {
                    seekTo(paragraph.getStartTime());
                }
            }
        });

        summaryButton = (SummaryFloatButton) findViewById(R.id.play_summary_button);
        summaryButton.setOnSummaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSummary(null);
            }
        });
        guideView = (PlayFloatGuideView) findViewById(R.id.play_float_guide);
        guideView.setHideListener(new PlayFloatGuideView.GuideHideListener() {
            @Override
            public void onHide(int source) {
                // Only the edit-title guide records that it was hidden. loadRecord checks this
                // before offering it again.
                if (source == PlayFloatGuideView.SOURCE_EDIT_TITLE) {
                    AppSettings.setGuideEditTitlePop();
                }
            }
        });
        refreshWordCount();
    }

    private void initEditor() {
        createEditor();
        showEditLockToast();

        textEditor.setCreateActionMenuCallBack(new SegmentMenuCallback() {
            // A time line offers only deleteTimeLabel; text offers copying and the summary.
            @Override
            public String[] getMenuItems(int clickedOffset) {
                segments = transcriptEditor.getSegmentsInRange(clickedOffset, clickedOffset + 1);
                if (null == segments)
                    return null;
                // Choosing deleteTimeLabel empties currentParagraph's text in onFloatMenuAction
                // and saves it.
                if (segments.size() > 0 && segments.get(0).isDirty())
                    return new String[]{deleteTimeLabel};
                logInputClick("ZTXZ", true);
                return new String[]{copyLabel, copyAllLabel, sendToSummaryLabel};
            }
        });
        textEditor.setFloatMenuCallback(new FloatMenuCallback() {
            @Override
            public void onFloatMenuAction(String action, int clickedOffset, int rangeLength) {
                if (deleteTimeLabel.equalsIgnoreCase(action)) {
                    transcriptEditor.setSegmentText("", currentParagraph);
                    syncEditedText();
                } else if (copyAllLabel.equalsIgnoreCase(action)) {
                    copyText(transcriptEditor.getText().toString());
                } else if (copyLabel.equalsIgnoreCase(action)) {
                    // clickedOffset and rangeLength mark the chosen text for both copying and the
                    // summary.
                    copyText(transcriptEditor.getTextRange(clickedOffset, rangeLength));
                } else if (sendToSummaryLabel.equalsIgnoreCase(action)) {
                    openSummary(transcriptEditor.getTextRange(clickedOffset, rangeLength));
                }
            }
        });
        // Editing a paragraph hides the wave and the page's buttons and shows the quick inputs.
        textEditor.setModeChangeListener(new IndexListener() {
            @Override
            public void onIndexChanged(int index) {
                // Index 1 is edit mode; any other index returns to reading.
                selectionMode = (index == 1);
                View[] pageViews = {waveViewLayout, actionBar, titleView, contentContainer, summaryButton};
                if (!selectionMode) {
                    // Leaving edit mode: focus moves to the input field and the editing flag is
                    // cleared. The edit is saved before the page's views come back.
                    inputEditText.requestFocus();
                    userEditing.compareAndSet(true, false);
                    syncEditedText();
                    ViewUtils.setVisibilityAll(pageViews, View.VISIBLE);
                    controllerPanel.setVisibility(View.GONE);
                } else {
                    userEditing.compareAndSet(false, true);
                    // Entering edit mode pauses playback, which also stops progressTask from
                    // moving the highlight.
                    pausePlaying();
                    ViewUtils.setVisibilityAll(pageViews, View.GONE);
                    controllerPanel.setVisibility(View.VISIBLE);
                    if (lastSelectionMode != selectionMode) {
                        // The keyboard opens 300 ms later, and only on the switch into edit mode,
                        // not on a repeated report of the same mode.
                        mainLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KeyboardUtil.showKeyboard(PlayPage.this, textEditor);
                            }
                        }, 300);
                    }
                }
                lastSelectionMode = selectionMode;
            }
        });
        textEditor.setClickContentCallback(new ParagraphClickListener() {
            // A delete at the start of the edited paragraph: its text joins the one before.
            @Override
            public void onMergeWithPrevious(int clickEndOffset, String content) {
                transcriptEditor.mergeIntoPrevious(currentParagraph, content);
            }

            // A line break typed in the edited paragraph: the text after it becomes a new one.
            @Override
            public void onLineBreak(int caret, String left, String rest, int areaEnd, int areaStart) {
                if (currentParagraph == null)
                    return;
                // The paragraph first takes its whole text (left plus rest), then splitSegment
                // cuts it at the caret. The outcome comes back through showResult.
                transcriptEditor.setSegmentText(left + rest, currentParagraph);
                transcriptEditor.splitSegment(left, rest, currentParagraph, caret, areaEnd);
            }

            // A double tap plays from the paragraph tapped.
            @Override
            public void onDoubleTap(int beginOffset, int endOffset, Object span) {
                Transcript paragraph = transcriptEditor.getSegmentAt(beginOffset);
                // Dirty paragraphs are not played from.
                if (paragraph != null && !paragraph.isDirty()) {
                    seekTo(paragraph.getStartTime());
                    startPlaying();
                }
            }

            // The end of an edit: the paragraph takes the edited text.
            @Override
            public void onEditEnded(int beginOffset, int endOffset, Object paragraph) {
                // An edit ending at offset 0, or a payload that is not text, leaves the paragraph
                // as it was.
                if (endOffset == 0 || !(paragraph instanceof CharSequence))
                    return;
                transcriptEditor.setSegmentText(paragraph.toString(), currentParagraph);
                syncEditedText();
            }

            @Override
            public void onLongClickAt(int longStart, int longEnd) {
                // currentParagraph is where the long press landed. The edit area spans its
                // paragraph, whose end index is exclusive, hence the -1.
                currentParagraph = transcriptEditor.getPositionAt(longStart);
                if (null == currentParagraph) return;
                Transcript paragraph = currentParagraph.getSegment();
                if (paragraph != null) {
                    textEditor.setModeArea(paragraph.getStartIndex(), paragraph.getEndIndex() - 1);
                }
            }
        });
        textEditor.setParagraghInterface(new PageProvider() {
            @Override
            public Transcript getPage(int clickableOffset) {
                return transcriptEditor.getSegmentAt(clickableOffset);
            }
        });

        transcriptEditor.setListener(new ResultCallback() {

            // A split or a merge: editing goes on in the paragraph given, at the position given.
            @Override
            public void showResult(final CharSequence content, final Transcript paragraph, final int start, int end) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // runOnUiThread runs this at once on the UI thread and posts it from any
                        // other thread. The text is replaced first, then currentParagraph and the
                        // edit area move to the given paragraph with the caret at start.
                        setEditorText(content);
                        refreshWordCount();
                        currentParagraph = transcriptEditor.getPositionAt(paragraph.getStartIndex());
                        textEditor.updateSelectionArea(paragraph.getStartIndex(), paragraph.getEndIndex() - 1, start);
                    }
                });
            }

            // Bit 0x400 in flags refreshes the editor even while the user is editing.
            @Override
            public void showResultWithFlag(final CharSequence content, boolean moveToEnd, Transcript lastParagraph, int flags) {
                final boolean refreshForced = ((flags & 0x400) != 0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // While userEditing is set, unforced refreshes are dropped, not queued.
                        if (!userEditing.get() || refreshForced) {
                            setEditorText(content);
                            refreshWordCount();
                        }
                    }
                });
            }
        });

        initScrollFrame();
    }

    private void setEditorText(CharSequence text) {
        // An exception from setText is printed and ignored. The editor then keeps its previous
        // text and playingParagraph.
        try {
            textEditor.setText(text, TextView.BufferType.SPANNABLE);
            // Clearing this makes the next showPosition highlight again in the new text, even when
            // the paragraph is the same one.
            playingParagraph = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the record, its marks and transcript off the main thread, then shows them and gets the
     * audio ready.
     */
    private void loadRecord() {
        mainThreadExecutor.submit(new AsyncTask2<Boolean>() {
            @Override
            protected Boolean compute() {
                currentDictationItem = getRecordStore().findItem(recordDate);
                partTable = new TranslationTable(accountManager.getDbHelper().getWritableDatabase(), recordDate);
                loadParagraphs();
                // Tells onResult whether any part still waits for transcription.
                return partTable.hasPendingRecords();
            }

            @Override
            protected void onResult(Boolean pending, Throwable error, boolean canceled) {
                super.onResult(pending, error, canceled);
                // An error or a cancelled load shows a toast and closes the page.
                if (error != null || canceled) {
                    showToast("打开失败");
                    finish();
                    return;
                }
                if (currentDictationItem != null)
                    titleView.setText(currentDictationItem.getDisplayText(true));
                // The wave gets the loaded marks, and the editor gets the loaded text before
                // showPosition(0) looks up the paragraph at time 0.
                refreshWaveData(highlightManager.getMarks());
                setEditorText(transcriptEditor.getText());
                refreshWordCount();
                preparePlayer();
                showPosition(0);
                findKeyword(keyword);
                // The transcription area appears only when some part still waits.
                if (pending)
                    offerTranslation();
                updateEditable();
                // The edit-title guide is skipped while the summary button's guide is up, and once
                // its hiding has been recorded.
                if (!summaryButton.isGuideShowing() && !AppSettings.isGuideEditTitlePop())
                    guideView.showEditTitleGuide();
            }
        });
    }

    private void loadParagraphs() {
        Pair<List<SpeechMark>, List<TranscriptSegment>> data = session.loadRecords(true);
        setRecords(data);
    }

    /**
     * Parts still waiting: with should_batch_trans they are transcribed now (the button under the
     * wave pauses and resumes that), else the button offers it.
     */
    private void offerTranslation() {
        // lastPercent is a fraction, so 0.37 shows as 37.
        waveStateView.setTransPercent((int) (lastPercent * 100));
        waveStateView.setProcessAreaVisible(true);
        // Without a network, state 3 is shown and nothing starts. onNetworkStateChanged shows
        // state 1 when the network returns.
        if (!isNetworkReady()) {
            waveStateView.showTransState(3);
        } else if (shouldBatchTrans) {
            waveStateView.showTransStateDetail(0, true);
            startSpeechTranslation();
        } else {
            waveStateView.setSwitchEnable(true);
            // Marked as not yet transcribed when the editor has no text.
            waveStateView.setAsNotranslation(TextUtils.isEmpty(transcriptEditor.getText()));
            waveStateView.showTransState(1);
        }
    }

    private boolean hasUncompletedItems() {
        return partTable != null && partTable.hasPendingRecords();
    }

    /**
     * A paragraph can be edited once none of the record's parts waits for transcription.
     */
    private void updateEditable() {
        // Called after loading and after each progress report, so editing unlocks once the last
        // part finishes.
        textEditor.setCanModify(!hasUncompletedItems());
    }

    /**
     * Each sentence transcribed is kept and shown once, its times in ms as the stored ones.
     */
    @Override
    protected void saveSentence(Segment item) {
        // startTime / 16 is the id checked for duplicates. For example, startTime 3200 gives id
        // 200, and a second sentence with that id is dropped before anything is saved.
        if (transcriptEditor.addIdIfAbsent(item.startTime / 16))
            return;
        super.saveSentence(item);
        item.setScaled(false);
        transcriptEditor.insertItem(TranscriptSegment.fromRecord(item), true);
    }

    @Override
    protected void onDateChanged(long recordId) {
        super.onDateChanged(recordId);
        // The part table's entry for recordId is set to state 2.
        partTable.updateState(recordId, 2);
    }

    /**
     * A failed part offers a retry; once no part waits, the record gets its new preview, count and
     * progress.
     */
    @Override
    protected void onTranslateProgress(final int doneParts, final int failedParts) {
        super.onTranslateProgress(doneParts, failedParts);
        // completed is computed, and saveRecordInfo runs, on the calling thread. Only the view
        // changes go to the UI thread.
        final boolean completed = !hasUncompletedItems();
        if (completed)
            saveRecordInfo();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any failed part cancels the rest of the run. A report with no failures and
                // nothing left waiting hides the area at 100.
                if (failedParts > 0) {
                    cancelTranslation();
                    waveStateView.showTransState(2);
                } else if (completed) {
                    waveStateView.setTransPercent(100);
                    waveStateView.setProcessAreaVisible(false);
                }
                updateEditable();
            }
        });
    }

    @Override
    protected void onNetworkStateChanged(boolean hasNetwork) {
        super.onNetworkStateChanged(hasNetwork);
        // Network changes matter only while some part still waits.
        if (!hasUncompletedItems()) return;
        if (!hasNetwork) {
            cancelTranslation();
            waveStateView.showTransState(3);
        } else {
            waveStateView.showTransState(1);
        }
        waveStateView.setProcessAreaVisible(true);
    }

    private void saveRecordInfo() {
        // Builds the record's preview and character count from its data files. A null result saves
        // nothing.
        RecordResult result = RecordUtils.buildResult(dataDir, recordDate, 200, false);
        if (result != null) {
            DictationItem item = new DictationItem();
            item.setId(recordDate);
            item.setProgress(partTable.getCompletionRatio());
            // The flag is 1 while any part waits and 2 otherwise; progress is the table's
            // completion ratio.
            item.setFlag(partTable.hasPendingRecords() ? 1 : 2);
            item.setTranslation(result.preview);
            item.setWordCount(result.charCount);
            getRecordStore().insertItem(item);
            getRecordStore().notifyChanged();
        }
    }

    @Override
    public void onRecordsLoaded(List<SpeechMark> records) {
        // One mark stands for each 500 ms step, so the count sets the time display's maximum in
        // steps.
        waveStateView.setMaxTime(records.size());
    }

    private void refreshWaveData(List<SpeechMark> marks) {
        waveMainView.setData(marks);
        // postInvalidate queues a redraw and may be called from any thread.
        waveMainView.postInvalidate();
    }

    /**
     * The MP3 that AudioEncoder wrote while recording. Without it nothing plays.
     */
    private void preparePlayer() {
        try {
            player = new MediaPlayer();
            // setDataSource and prepare run synchronously. A missing or unreadable file lands in
            // the catch, and startPlaying then shows a toast instead of playing.
            player.setDataSource(CachePaths.speexPath(dataDir, recordDate));
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At the end the position jumps to the full duration, so the wave rests on its
                    // last bar.
                    setPlaying(false);
                    showPosition(mp.getDuration());
                }
            });
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            player = null;
        }
    }

    private void startPlaying() {
        if (player == null) {
            showToast("请先下载音频");
            return;
        }
        // A start while already playing does nothing.
        if (!playing) {
            player.start();
            setPlaying(true);
            mainLayout.post(progressTask);
        }
    }

    private void pausePlaying() {
        if (player != null && playing) {
            player.pause();
            setPlaying(false);
            // The paused position is shown at once, because progressTask stops once playing is
            // false.
            showPosition(player.getCurrentPosition());
        }
    }

    /**
     * While playing, the mark button adds and a tap on the text only plays (double tap); when
     * paused, it removes the mark under the centre line, if there is one.
     */
    private void setPlaying(boolean value) {
        playing = value;
        waveStateView.setPlayState(value);
        // When paused, the add button shows only where the current index is not marked yet.
        if (!value)
            waveStateView.setAddMarkVisible(!highlightManager.isHighlighted(currentIndex));
        waveMainView.setState(value ? WaveViewBase.PlayState.RUNNING : WaveViewBase.PlayState.PAUSE);
        ((TextView) playUnit.findViewById(R.id.controller_unit_title)).setText(value ? "暂停" : "播放");
        ((ImageView) playUnit.findViewById(R.id.controller_unit_icon)).setImageResource(value ? R.drawable.ic_play_pause : R.drawable.ic_play_start);
        textEditor.setAsDoubleClickableOnly(value);
    }

    private void seekTo(long millis) {
        if (player != null)
            player.seekTo((int) millis);
        showPosition(millis);
        // The view updates even with no player, so marks and search results still move the wave.
        if (!playing)
            waveStateView.setAddMarkVisible(!highlightManager.isHighlighted(currentIndex));
    }

    /**
     * The wave's centre, the time shown and the highlighted paragraph follow the position.
     */
    private void showPosition(long millis) {
        // Integer division gives the step. For example, 3750 ms gives index 7, which covers 3500
        // to 3999 ms.
        currentIndex = (int) (millis / stepMs);
        waveMainView.setCurPos(currentIndex);
        waveStateView.updateTimeText(currentIndex);
        Transcript paragraph = transcriptEditor.getSegmentAtTime(millis);
        // The highlight moves only when the paragraph changes and the editor has a layout. The old
        // span is removed first.
        if (paragraph != null && paragraph != playingParagraph && textEditor.getLayout() != null) {
            if (playingSpan != null)
                playingSpan.remove();
            playingParagraph = paragraph;
            // highlightRange takes a start and a length. The end index is exclusive, so the length
            // is end - 1 - start.
            textEditor.highlightRange(paragraph.getStartIndex(), paragraph.getEndIndex() - 1 - paragraph.getStartIndex(), -1);
            playingSpan = textEditor.getCursorSelection();
            // Scrolls so the paragraph's first line is at the top of the view.
            scrollView.smoothScrollTo(0, textEditor.getLineTopAt(paragraph.getStartIndex()));
        }
    }

    /**
     * Marks or unmarks the 500 ms under the centre line and writes the record's marks.
     */
    private void setMark(boolean add) {
        // A null return means nothing changed, so there is no redraw and no write.
        if (highlightManager.setHighlighted(currentIndex, add) != null) {
            refreshWaveData(highlightManager.getMarks());
            highlightManager.saveHighlights(recordDate, dataDir);
        }
    }

    private void stepMark(boolean next) {
        // The nearest marked index after or before the current one.
        int position = next ? highlightManager.getNextHighlighted(currentIndex)
                : highlightManager.getPreviousHighlighted(currentIndex);
        // A negative position means no mark lies that way, so nothing moves.
        if (position >= 0)
            seekTo(highlightManager.getMarkTime(position));
    }

    /**
     * Lists the paragraphs holding the keyword, each with its matches highlighted.
     */
    private void findKeyword(String key) {
        // With no keyword, or no match, the search area stays hidden.
        if (TextUtils.isEmpty(key)) return;
        List<SearchResult> results = new ArrayList<>();
        int count = 0;
        for (Page page : transcriptEditor.findMatches(key)) {
            SearchResult result = new SearchResult();
            result.setText(transcriptEditor.getSegmentText(page.getIndex()));
            result.setPage(page);
            count += result.countMatches();
            results.add(result);
        }
        if (results.isEmpty()) return;
        searchAdapter.setResults(results);
        searchAdapter.notifyDataSetChanged();
        // Shows the keyword and the total number of matches across all listed paragraphs.
        searchCountView.setText(String.format("“%s” %d处", key, count));
        searchArea.setVisibility(View.VISIBLE);
    }

    private void openSummary(String text) {
        Intent intent = new Intent(this, SummaryActivity.class);
        intent.putExtra("date", recordDate);
        // Chosen text goes along as SUMMARY_CONTENT_APPEND; with null the summary opens without
        // it.
        if (text != null)
            intent.putExtra("SUMMARY_CONTENT_APPEND", text);
        startActivity(intent);
    }

    /**
     * A new title from the dialog is the record's name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == renameRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            final String title = data.getStringExtra("Result_Text");
            titleView.setText(title);
            // The store update runs on a new thread, after the title on screen has already
            // changed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getRecordStore().updateName(recordDate, title);
                    getRecordStore().markUnsynced(recordDate);
                    getRecordStore().notifyChanged();
                }
            }).start();
        }
    }

    /**
     * Back first leaves an edit, a guide or the keyword's list.
     */
    @Override
    public void onBackPressed() {
        // Each press handles only the first layer open, in this order. Only the last branch saves
        // and leaves.
        if (textEditor.isSelectionMode()) {
            textEditor.endAreaEdit(-1);
        } else if (summaryButton.isGuideShowing()) {
            summaryButton.hideGuide();
        } else if (guideView.getVisibility() == View.VISIBLE) {
            guideView.hideEditTitleGuide();
        } else if (searchArea.getVisibility() == View.VISIBLE) {
            searchArea.setVisibility(View.GONE);
        } else {
            syncEditedText();
            super.onBackPressed();
        }
    }

    /**
     * The audio goes on in the background while the background-play switch is on.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The editor's text is saved on every pause, whether or not playback goes on.
        syncEditedText();
        if (!AppSettings.isPlayBackgroundSwitch())
            pausePlaying();
    }

    @Override
    protected void onDestroy() {
        // Removing progressTask and setting playing to false stop the polling. The player is
        // released and set to null before the base class is torn down.
        mainLayout.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
        playing = false;
        waveStateView.detachListeners();
        super.onDestroy();
    }
}
