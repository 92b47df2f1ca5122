/*
 * Base activity for recording pages, holding shared state and helpers for turning a recording into
 * editable text. onCreate keeps the screen on, takes the translation scheduler, disables it and
 * cancels any running job. It then reads the record date and type from the intent and opens the
 * transcript stores in the account's data dir. startSpeechTranslation hands the recording to the
 * scheduler with a TranslateResultListener, which saves each valid sentence and, once a result is
 * complete, calls hook methods that subclasses override. The rest wires the editor, quick-insert
 * buttons, word count and edit sync.
 */
package com.evrovan.dictation.record.pages;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.dictation.R;
import com.evrovan.dictation.Segment;
import com.evrovan.dictation.netstate.NetStateSpy;
import com.evrovan.dictation.record.pages.transcript.Transcript;
import com.evrovan.dictation.record.pages.transcript.TranscriptEditor;
import com.evrovan.dictation.record.pages.transcript.TranscriptSegment;
import com.evrovan.dictation.record.pages.transcript.Match;
import com.evrovan.dictation.record.pages.highlight.HighlightManager;
import com.evrovan.dictation.record.pages.highlight.SpeechMark;
import com.evrovan.dictation.util.AppSettings;
import com.evrovan.dictation.util.LogHelper;
import com.evrovan.dictation.util.ToastHelper;
import com.evrovan.dictation.widget.SledogBaseActivity;
import com.evrovan.dictation.widget.strongertextview.ActionMenuCallback;
import com.evrovan.dictation.widget.strongertextview.ContentClickListener;
import com.evrovan.dictation.widget.strongertextview.ObservableScrollView;
import com.evrovan.dictation.widget.strongertextview.SpanRange;
import com.evrovan.dictation.widget.strongertextview.StrongerTextViewWithFloatActionMenu;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.cache.CacheDao;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.cache.store.OriginalTransStore;
import com.evrovan.framework.cache.store.RecordUtils;
import com.evrovan.framework.cache.store.TransStore;
import com.evrovan.framework.net.NetworkManager;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.telephony.service.CallEventRegistry;
import com.evrovan.framework.thread.TaskScheduler;
import com.evrovan.framework.translation.TranslationListener;
import com.evrovan.framework.translation.TranslationScheduler;
import com.evrovan.framework.translation.tcp_act.TcpResponseResult;
import com.evrovan.framework.util.ClipboardUtil;
import com.evrovan.framework.util.KeyboardUtil;
import com.evrovan.framework.util.ViewUtils;
import com.evrovan.speech.framework.recognize.VoiceRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BasePage extends SledogBaseActivity {
    protected TranslationScheduler translationManager;
    protected AccountDb accountManager;

    protected String dataDir;
    protected TransStore transStore;
    protected OriginalTransStore originalTransStore;

    /**
     * Together with recordType, selects the log code prefix in logInputClick.
     */
    protected boolean isNormalMode = true;
    /**
     * Stays -1 until onCreate reads the intent, where a missing extra gives 0.
     */
    protected int recordType = -1;
    protected long folderId;
    protected long recordDate;
    /**
     * Holds the id returned by cancelSync in initTranslation; onTaskFinished compares finished
     * task ids against it.
     */
    protected long translateTaskId = -1;

    protected TaskScheduler mainThreadExecutor;

    protected TextView wordCountView;
    protected View bottomBar;
    protected FrameLayout contentContainer;
    protected View toolbar;
    protected boolean recordImmediately;
    /**
     * Model behind the editor: createEditor seeds the text view from it, and its highlighted
     * length is subtracted from the word count.
     */
    protected TranscriptEditor transcriptEditor = new TranscriptEditor();
    protected HighlightManager highlightManager = new HighlightManager();
    protected StrongerTextViewWithFloatActionMenu textEditor;
    protected RelativeLayout mainLayout;
    protected View controllerPanel;
    private View modifyFinishView;
    protected WaveStateView waveStateView;
    protected ObservableScrollView scrollView;
    protected FrameLayout translationFrame;
    /**
     * Set by ParagraphClickListener.onClickAt and read by onTextInserted; null until the first
     * tap, and until then typed text is not written back.
     */
    protected Match currentParagraph;


    protected String deleteTimeLabel = "删除时间";
    protected String copyLabel = "复制";
    protected String copyAllLabel = "复制全文";
    protected String sendToSummaryLabel = "发送到摘要";
    private NetStateSpy netStateSpy;
    /**
     * Replaced by SegmentMenuCallback with the segments under each chosen menu range.
     */
    protected List<Transcript> segments = new ArrayList<>();
    protected List<Object> pendingItems = new ArrayList<>();
    /**
     * Passed to the scheduler in startSpeechTranslation; each run only calls the onRefreshTick
     * hook.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            onRefreshTick();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Runs before the account and intent are read, so any running translation is cancelled and
        // the scheduler is disabled first.
        initTranslation();
        accountManager = SystemHolder.getInstance().getComponent(AccountDb.class);
        mainThreadExecutor = SystemHolder.getInstance().getComponent(TaskScheduler.class);
        dataDir = accountManager.getCurrentDataDir();
        // Missing extras give date 0 and type 0.
        recordDate = getIntent().getLongExtra("date", 0);
        recordType = getIntent().getIntExtra("record_type", 0);
        transStore = new TransStore(dataDir);
        originalTransStore = new OriginalTransStore(dataDir);
        // netStateSpy is set only by setupNetworkSpy, so registration happens only when that ran
        // before this point; otherwise the field is still null.
        if (netStateSpy != null) {
            try {
                netStateSpy.register();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No-translation mode means record type 2 (an interview) with the no-translate switch on.
     */
    protected boolean isNoTranslationMode() {
        return recordType == 2 && AppSettings.isRecordNoTranslateSwitch();
    }

    protected static String getAccountId() {
        return SystemHolder.getInstance().getComponent(AccountDb.class).getCurrentDataDir();
    }

    protected boolean isNetworkReady() {
        return SystemHolder.getInstance().getComponent(NetworkManager.class).getStatus().isNetworkAvailable();
    }

    protected void startSpeechTranslation() {
        // The request is looked up once on the calling thread and captured by the task the
        // scheduler runs later.
        final VoiceRecord request = VoiceRecord.get(recordDate);
        mainThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                translationManager.startTranslation(recordType, request, refreshTask, new TranslateResultListener(request, true));
            }
        });
    }

    protected void showEditLockToast() {
        if (textEditor != null) {
            textEditor.setToastTxtWhenCannotModify("请在转写完成后编辑");
        }
    }

    protected CallEventRegistry getTelephonyService() {
        return SystemHolder.getInstance().getComponent(CallEventRegistry.class);
    }

    /**
     * voiceCodes and inputViewIds are paired by index, so view i logs voiceCodes[i]. Both hold six
     * entries, and bindQuickInputs depends on equal lengths.
     */
    static final String[] voiceCodes = {"BJZYH", "BJYYH", "BJMH", "BJSLH", "BJZSM", "BJYSM"};
    int[] inputViewIds = {R.id.input_quote1, R.id.input_quote2, R.id.input_sem, R.id.input_slh, R.id.input_smh1, R.id.input_smh2};

    public void copyText(String text) {
        ClipboardUtil.copyToClipboard(text, this);
        showToast("已复制");
    }

    protected void showToast(String toastTxt){
        ToastHelper.showToast(toastTxt);
    }
    protected void showToastResource(int txtId){
        showToast(getString(txtId));
    }

    protected void setupNetworkSpy() {
        netStateSpy = new NetStateSpy(this);
        // Each runnable forwards its fixed flag to onNetworkStateChanged: the first passes true,
        // the second false.
        netStateSpy.setCallbacks(new NetStateChangeRunnable(true), new NetStateChangeRunnable(false));
    }

    protected void onNetworkStateChanged(boolean isNetworkAvailable) {
    }

    class NetStateChangeRunnable implements Runnable {
        boolean visible;

        public NetStateChangeRunnable(boolean isVisible) {
            visible = isVisible;
        }

        @Override
        public void run() {
            onNetworkStateChanged(visible);
        }
    }

    protected void cancelTranslation() {
        translationManager.cancelSync();
    }

    @Override
    protected void onDestroy() {
        disableTranslation();
        if (netStateSpy != null) {
            try {
                netStateSpy.unregister();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    protected void onPageProgress(int progress) {
    }


    protected void onDateChanged(long recordDate) {
    }

    /**
     * The sentence is formatted once, and the same text is written to the editable store and the
     * original store under recordDate.
     */
    protected void saveSentence(Segment sentence) {
        String text = RecordUtils.formatRecord(sentence, true);
        transStore.writeText(recordDate, text);
        originalTransStore.writeText(recordDate, text);
    }

    protected void onTranslateError(int requestId, Exception exception) {
    }

    protected void onTranslateProgress(int progress, int total) {
    }

    protected void onSegmentsReceived(long requestId, String requestType, List<Segment> newSegments) {
    }

    protected void onRefreshTick() {
    }

    /**
     * Receives translation callbacks for one request. It saves every valid sentence and reports
     * progress only in the window set up by onStarted.
     */
    class TranslateResultListener extends TranslationListener {
        private int lastProgress;
        private AtomicBoolean isPending = new AtomicBoolean(true);

        public TranslateResultListener(VoiceRecord speechRequest, boolean rejectOnProgress) {
            super(speechRequest, rejectOnProgress);
        }

        @Override
        public void onStarted(int progress) {
            super.onStarted(progress);
            lastProgress = progress;
            // Example: onStarted(0) sets isPending true, so onProgress never reaches
            // onTranslateProgress. With onStarted(30), isPending is false; a later onProgress(10,
            // 25) gives 35 >= 30, which sets isPending true but still reports that one call, and
            // calls after it are dropped.
            isPending.set(progress <= 0);
            onPageProgress(progress);
        }

        @Override
        public boolean onResult(TcpResponseResult tcpResponseResult, long requestId, boolean isComplete, String requestType) {
            try {
                // Null, rejected or failed responses are skipped without any callback.
                if (tcpResponseResult != null && !tcpResponseResult.isRejected() && tcpResponseResult.isSuccess()) {
                    List<Segment> sentences = tcpResponseResult.getAllSentences();
                    List<Segment> newSegments = new ArrayList<>();

                    for (Segment sentence : sentences) {
                        // Sentences with a negative start time or empty text are dropped, both
                        // from the stores and from the list handed on.
                        if (sentence.startTime >= 0 && !TextUtils.isEmpty(sentence.text)) {
                            sentence.label = requestType;
                            sentence.finalized = tcpResponseResult.isSuccess();
                            saveSentence(sentence.duplicate());
                            newSegments.add(sentence);
                        }
                    }
                    // Segments are collected on every call but passed on, and the part marked
                    // done, only when isComplete. Otherwise they are only saved.
                    if (isComplete) {
                        // The request id is also passed to onDateChanged as its date argument.
                        onSegmentsReceived(requestId, requestType, newSegments);
                        onDateChanged(requestId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            // Returns true in every case, including after an exception.
            return true;
        }

        @Override
        public void onError(int progress, Exception exception) {
            onTranslateError(progress, exception);
        }

        @Override
        public void onProgress(int progress, int total) {

            if (!isPending.get()) {
                isPending.set(progress + total >= this.lastProgress);
                onTranslateProgress(progress, total);
            }
        }
    }

    protected void disableTranslation() {
        if (translationManager != null)
            translationManager.setEnabled(true);
    }

    protected void initTranslation() {
        translationManager = SystemHolder.getInstance().getComponent(TranslationScheduler.class);
        translationManager.setEnabled(false);
        // Keeps the cancelled job's id so onTaskFinished can recognise when that job ends.
        translateTaskId = translationManager.cancelSync();
    }

    protected void onTaskFinished(long taskId) {
        if (translateTaskId == taskId) {
            waitBriefly();
        }
    }

    protected void waitBriefly() {
        try {
            // Blocks the calling thread for 300 ms; an interrupt is only logged.
            Thread.sleep(300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void refreshWordCount() {
        updateCountLabel(true, false);
    }

    protected void updateCountLabel(final boolean visible, final boolean animated) {
        if (wordCountView != null) {
            // Text and visibility change 200 ms after the call. Example: 120 characters in the
            // editor with 20 highlighted shows 100 followed by the suffix.
            wordCountView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    wordCountView.setText(textEditor.getTotalTextCount() - transcriptEditor.getHighlightedLength() + "字");
                    if (animated) {
                        ViewUtils.fadeVisibility(wordCountView, 200, !visible);
                    } else {
                        wordCountView.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                }
            }, 200);
        }
    }

    protected void bindQuickInputs() {

        // Assumes every id in inputViewIds exists in the current layout; findViewById returning
        // null would throw here.
        for (int i = 0; i < inputViewIds.length; i++) {
            TextView textView = (TextView) findViewById(inputViewIds[i]);
            // The inserted text is the button's own label, read once when binding.
            final String text = textView.getText().toString();
            final String voiceCode = voiceCodes[i];
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    logInputClick(voiceCode, true);
                    insertText(text);
                }
            });
        }
    }

    private void insertText(String text) {
        // Inserts at the selection start and leaves any selected text in place.
        int pos = textEditor.getSelectionStart();
        Editable editable = textEditor.getText();
        editable.insert(pos, text);
    }

    protected void logInputClick(String voiceCode, boolean isUseTrans) {
        // Example: normal mode with recordType 2 gives "22", with another type "122"; otherwise
        // "13" for type 2 and "12" for the rest. With isUseTrans true the voice code is appended,
        // as in "22BJZYH"; with false the voice code alone is logged.
        String code = isNormalMode ? (recordType == 2 ? "22" : "122") : (recordType == 2 ? "13" : "12");
        if (isUseTrans) {
            code += voiceCode;
        } else {
            code = voiceCode;
        }
        LogHelper.log(code);
    }

    protected void createEditor() {
        textEditor = new StrongerTextViewWithFloatActionMenu(this, true);
        textEditor.setVoiceType(this.recordType);
        textEditor.setQuitWhenClickOutSide(false);
        textEditor.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Uses the SPANNABLE buffer type so spans can be applied to the text later.
        textEditor.setText(transcriptEditor.getText(), TextView.BufferType.SPANNABLE);
    }

    protected void initScrollFrame() {
        translationFrame = (FrameLayout) findViewById(R.id.translation_frame);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // 15 dp is converted to pixels and used for the left, right and bottom margins; the top
        // margin is zero.
        int padding = ViewUtils.dipToPxInContext(this, 15.0f);
        params.leftMargin = padding;
        params.rightMargin = padding;
        params.topMargin = 0;
        params.bottomMargin = padding;
        scrollView = new ObservableScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        scrollView.setVerticalScrollBarEnabled(false);
        // textEditor must already exist, so createEditor has to run before this.
        scrollView.addView(textEditor, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        translationFrame.addView(scrollView, params);
    }

    /**
     * Marks are replaced only when the first list is non-empty. Segments are cleared and
     * reinserted in order only when the second list is non-empty, so null or empty lists leave the
     * current state as it is.
     */
    protected void setRecords(Pair<List<SpeechMark>, List<TranscriptSegment>> data) {
        if (data != null) {
            if (data.first != null && data.first.size() > 0)
                highlightManager.setMarks(data.first);
            if (data.second != null && data.second.size() > 0) {
                transcriptEditor.clear();
                for (int i = 0; i < data.second.size(); i++) {
                    transcriptEditor.insertItem(data.second.get(i), false);
                    // Each segment's start time is also registered with the editor as an id.
                    transcriptEditor.addIdIfAbsent(data.second.get(i).getStartTime());
                }
            }
        }
    }

    protected void initModifyFinish() {
        controllerPanel = findViewById(R.id.record_page_controller_panel);
        modifyFinishView = findViewById(R.id.record_page_modify_finish);
        modifyFinishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does anything only while the editor is in selection mode.
                if (textEditor.isSelectionMode()) {
                    logInputClick("BJWC", true);
                    KeyboardUtil.hideKeyboard(BasePage.this, mainLayout);
                    // The area edit ends 250 ms after the keyboard is asked to hide.
                    mainLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            textEditor.endAreaEdit(-1);

                        }
                    }, 250);
                }
            }
        });
    }

    protected void initTransButton() {
        waveStateView.setTransBtnClickEventCallback(new OnFlagListener() {
            @Override
            public void onFlagChanged(boolean flag) {
                // Flag true shows state 0 and starts translation; flag false shows state 1 and
                // cancels it.
                if (flag) {
                    waveStateView.showTransState(0);
                    startSpeechTranslation();
                } else {
                    waveStateView.showTransState(1);
                    cancelTranslation();
                }
            }
        });
    }

    protected void syncEditedText() {
        final Pair<Integer, String> data = transcriptEditor.pollDirtyText();
        // pollDirtyText gives null when nothing changed, so no thread is started.
        if (data == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread. If writing fails the preview is null and the record
                // store is left unchanged.
                String preview = RecordUtils.writeAndPreview(data.second.getBytes(), dataDir, recordDate, 200);
                if (preview != null) {

                    // The order matters: details are updated with the preview and data.first, then
                    // the record is marked unsynced, then listeners are notified.
                    getRecordStore().updateDetails(recordDate, null, preview, null, data.first);
                    getRecordStore().markUnsynced(recordDate);
                    getRecordStore().notifyChanged();

                }
            }
        }).start();

    }

    protected CacheDao getRecordStore() {
        return SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao();
    }

    /**
     * A tap in the editor takes the paragraph under it, and typed text goes into that paragraph.
     */
    abstract class ParagraphClickListener implements ContentClickListener {
        @Override
        public void onTextInserted(int beginOffset, int endOffset, CharSequence content) {
            if (content == null || currentParagraph == null)
                return;
            transcriptEditor.setSegmentText(content.toString(), currentParagraph);
        }

        @Override
        public void onClickAt(int beginOffset, int endOffset) {
            // Maps the tapped offset to the paragraph that later text insertions go into.
            currentParagraph = transcriptEditor.getPositionAt(beginOffset);
        }
    }

    /**
     * A chosen range of the text menu takes the segments under it.
     */
    abstract class SegmentMenuCallback implements ActionMenuCallback {
        @Override
        public void onMenuItemClick(SpanRange range) {
            if (range != null) {
                // The menu range end is treated as exclusive, so range 10..15 queries offsets 10
                // through 14.
                segments = transcriptEditor.getSegmentsInRange(range.getStart(), range.getEnd() - 1);
            }
        }
    }

}
