/*
 * Sends the recorded voice parts of one dictation, identified by the "date" extra, for recognition
 * and stores the recognized text. onCreate picks a SpeechUploader or an HttpTranslator from the
 * "use_tcp_translator" preference and wraps it in a WrappedSender and a SenderQueue. It also sizes
 * the VoicePartStorage buffer from the chosen timeout. The start button submits the single
 * TranslationCallback to the TaskScheduler; on the worker thread it builds a TranslationTask over
 * every stored part, and each SendCallback result is written to TransStore. Success and failure
 * counters, guarded by one lock, decide when every part is accounted for, and the dictation flag
 * is then updated through the DAO. Stop cancels both the task and the submitted future, and it
 * also runs on destroy.
 */
package com.evrovan.dictation.translation;

import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evrovan.dictation.R;
import com.evrovan.dictation.recognition.SpeechUploader;
import com.evrovan.dictation.record.pages.PlayPage;
import com.evrovan.dictation.widget.SledogBaseActivity;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.cache.CacheDao;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.cache.store.TransStore;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.thread.AsyncTask2;
import com.evrovan.framework.thread.TaskScheduler;
import com.evrovan.framework.translation.HttpTranslator;
import com.evrovan.framework.translation.TranslationSegment;
import com.evrovan.framework.translation.TranslationTask;
import com.evrovan.framework.translation.VoicePartStorage;
import com.evrovan.framework.util.PreferenceUtil;
import com.evrovan.speech.framework.audiosource.AudioSource;
import com.evrovan.speech.framework.audiosource.DeviceAudioSource;
import com.evrovan.speech.framework.sender.SendCallback;
import com.evrovan.speech.framework.sender.SenderQueue;
import com.evrovan.speech.framework.sender.SpeechSegment;
import com.evrovan.speech.framework.sender.SpeechSender;
import com.evrovan.speech.framework.sender.WrappedSender;
import com.evrovan.speech.framework.speex.SpeexEncoder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class TranslationActivity extends SledogBaseActivity {

    /**
     * Volatile because it is set on the UI thread in onCreate and read on the scheduler thread in
     * runTranslation.
     */
    private volatile SenderQueue recognizerQueue;
    private SpeexEncoder speexEncoder;
    private SpeechSender sender;
    private TransStore resultStore;
    private VoicePartStorage translationStore;
    /**
     * Buffer capacity in bytes handed to VoicePartStorage and TranslationTask, derived from the
     * timeout.
     */
    private int bufferSize;
    private long date;
    private String dataDir;
    private AccountDb account;
    private TaskScheduler dataService;
    /**
     * Future of the submitted callback; non-null from startTranslation until stopTranslation
     * clears it.
     */
    Future<?> translateTask;
    /**
     * One instance is reused for every run; runTranslation resets its counters at the start of
     * each run.
     */
    private TranslationCallback translationCallback = new TranslationCallback();
    /**
     * Assigned on the scheduler thread in runTranslation and read by pause and stopTranslation on
     * the UI thread; it is null before the first run and after a stop.
     */
    private TranslationTask translator;
    private Button startButton;
    private Button pauseButton;
    private Button browserButton;

    private void initViews() {
        setContentView(R.layout.translation_layout);
        startButton = (Button) findViewById(R.id.start_trans);
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startTranslation();
            }
        });
        pauseButton = (Button) findViewById(R.id.pause_trans);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        browserButton = (Button) findViewById(R.id.go_browser);
        browserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens PlayPage for the same dictation and closes this screen.
                startActivity(PlayPage.createIntent(TranslationActivity.this, date));
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        boolean tcpConfig = PreferenceUtil.getBoolean("use_tcp_translator", false);
        // The same value sets the SenderQueue timeout and the number of seconds of audio the
        // buffer holds.
        final int timeOut = tcpConfig ? 28 * 1000 : 120 * 1000;
        AudioSource audioSource = new DeviceAudioSource(this);

        // Defaults to -1 when the extra is missing; this value is the id for the stores, the
        // senders and the DAO item.
        date = getIntent().getLongExtra("date", -1);

        speexEncoder = new SpeexEncoder();
        account = SystemHolder.getInstance().getComponent(AccountDb.class);
        dataDir = account.getCurrentDataDir();
        resultStore = new TransStore(dataDir);
        SQLiteOpenHelper helper = SystemHolder.getInstance().getComponent(AccountDb.class).getDbHelper();
        // Example: a timeout of 28000 gives 28 + 1 = 29 seconds' worth of bytes at the device
        // sample rate; 120000 gives 121 seconds.
        bufferSize = (timeOut / 1000 + 1) * SpeechSender.bytesPerSecond(audioSource.getSampleRate());
        translationStore = new VoicePartStorage(helper, bufferSize, date + "", dataDir);
        // Both branches use the same date and bytes-per-second value; they differ only in the
        // destination class and endpoint.
        if (tcpConfig) {
            SpeechUploader dest = new SpeechUploader(date, 0,
                    "http://tape.speech.example/index.cgi", this,
                    SpeechSender.bytesPerSecond(audioSource.getSampleRate()));
            this.sender = new WrappedSender(dest, 2);
        } else {
            HttpTranslator dest = new HttpTranslator(date, 0,
                    "http://tape.speech.example/index.tape", this,
                    SpeechSender.bytesPerSecond(audioSource.getSampleRate()));
            this.sender = new WrappedSender(dest, 2);
        }
        recognizerQueue = new SenderQueue(sender, timeOut);

        dataService = SystemHolder.getInstance().getComponent(TaskScheduler.class);
    }

    @Override
    public void onDestroy() {
        stopTranslation();
        super.onDestroy();
    }

    class TranslationCallback extends AsyncTask2<Integer> implements SendCallback {

        /**
         * Updated from the sender callbacks under lock and compared against pendingIds.size() to
         * detect completion.
         */
        private int failCount = 0;
        private int successCount = 0;
        /**
         * Start times of all stored parts at the start of a run; its size is the total number of
         * results expected.
         */
        private List<Long> pendingIds = new ArrayList<Long>();

        @Override
        protected Integer compute() {
            return runTranslation();
        }

        /**
         * Runs on the scheduler thread. It calls start and then run inline, so compute returns
         * only after run returns.
         */
        protected Integer runTranslation() {
            translator = new TranslationTask(date, dataDir, TranslationTask.TaskPhase.record_complete,
                    bufferSize, this, translationStore, recognizerQueue);
            List<TranslationSegment> parts = translationStore.getAllParts();
            failCount = 0;
            successCount = 0;
            pendingIds.clear();
            for (TranslationSegment part : parts) {
                pendingIds.add(part.getStartTime());
            }

            translator.setTimestamps(pendingIds);
            translator.start();

            translator.run();

            return 0;
        }

        private CacheDao getDictationDao() {
            return SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao();
        }

        /**
         * Posts a toast with the current counts to the UI thread; checkFinished calls it on every
         * check, not only at the end.
         */
        private void showResult(final int failed_count, final int suc_count) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(TranslationActivity.this,
                            "fail:" + failed_count + ",suc:" + suc_count, Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Shared by onSuccess, onFailure and checkFinished. Java monitors are reentrant, so
         * calling checkFinished while already holding the lock does not block.
         */
        private Object lock = new Object();

        private void checkFinished() {
            synchronized (lock) {
                Log.d("TranslationActivity", "failed_count:" + failCount + ",suc_count:"
                        + successCount);
                showResult(failCount, successCount);

                // Example: with 5 parts, 3 successes and 2 failures give 5 >= 5, so the run counts
                // as finished.
                if (successCount + failCount >= pendingIds.size()) {// finished
                    onFinished();
                    // The DAO write runs on its own thread, so the lock is released without
                    // waiting for it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DictationItem dictation = new DictationItem();
                            dictation.setId(date);

                            dictation
                                    .setFlag(translationStore.getFirstPart() == null ? 2 : 1);

                            CacheDao dao = getDictationDao();
                            if (dao != null) {
                                dao.insertItem(dictation);
                                dao.notifyChanged();
                            }
                        }
                    }).start();
                }
            }
        }

        @Override
        protected void onProgress(Integer id, int progress, int max) {
            super.onProgress(id, progress, max);
            // postProgress in onSuccess leads here, so this is where a successful result is
            // checked for completion; the success branch does not call checkFinished itself.
            onProgressUpdate(progress, max);
            checkFinished();
        }

        @Override
        protected void onResult(Integer id, Throwable error, boolean canceled) {
            super.onResult(id, error, canceled);
        }

        @Override
        public boolean onSuccess(SpeechSegment segment, int responseCode, String content) {
            // Results for inactive segments change no counters, yet still return true.
            if (segment.isActive()) {
                synchronized (lock) {
                    try {
                        JSONObject object = new JSONObject(content);
                        int status = object.getInt("status");
                        // Only status 2 or 0 counts as a recognition result; any other status
                        // counts as a failure.
                        if (status == 2 || status == 0) {
                            String result = null;
                            int amount = object.getInt("amount");
                            // With amount above 0 only the first element of the content array is
                            // kept; otherwise an empty text is recorded.
                            if (amount > 0) {
                                JSONArray contentArray = object.getJSONArray("content");
                                result = (String) contentArray.get(0);
                            } else {
                                result = "";
                            }

                            // Write result
                            boolean st = false;
                            // Each line is start, end, text and -1, separated by tabs. Example:
                            // start 1000 with duration 500 and text "hi" gives
                            // "1000\t1500\thi\t-1\n". A return value of 0 or more counts as
                            // written.
                            st = resultStore.writeText(date, String.format("%d\t%d\t%s\t%d\n",
                                    segment.getStartTime(), segment.getStartTime() + segment.getDuration(),
                                    result, -1L)) >= 0;

                            // Only set translated flag when result is written
                            if (st) {
                                // Marks the part by its start time only after its line is stored.
                                translationStore.updateState(segment.getStartTime());
                                successCount++;
                                Log.d("TranslationActivity", "start:" + segment.getStartTime()
                                        + ",trans_result:" + result);
                                postProgress(successCount, successCount, pendingIds.size());
                            } else {
                                failCount++;
                                checkFinished();
                            }
                        } else {
                            failCount++;
                            Log.d("TranslationActivity", "start:" + segment.getStartTime() + ",status:"
                                    + status);
                            checkFinished();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        failCount++;
                        checkFinished();
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onError(SpeechSegment segment, int index, int code, int detail, Exception error) {
            // Returns false and leaves the counters unchanged.
            return false;
        }

        @Override
        public void onFailure(SpeechSegment segment, int responseCode, int errorCode, Exception error) {
            // Inactive segments are ignored; each active failure adds one to the failure count and
            // is checked for completion.
            if (segment.isActive()) {
                synchronized (lock) {
                    Log.d("TranslationActivity", "start:" + segment.getStartTime() + ",onFailure，errorCode:"
                            + errorCode);
                    failCount++;
                    checkFinished();
                }
            }
        }
    }

    /**
     * Called from checkFinished while the lock is held, just before the DAO update thread starts.
     */
    private void onFinished() {

    }

    /**
     * Receives the progress and max values passed to onProgress.
     */
    private void onProgressUpdate(int progress, int max) {

    }

    private void prepare() {
    }

    /**
     * The previous translator and future are stopped before the shared callback is submitted
     * again, so it does not run twice at once.
     */
    private void startTranslation() {
        prepare();
        stopTranslation();
        translateTask = dataService.submit(translationCallback);
    }

    private void pause() {
        // Does nothing before the first run or after a stop, because translator is then null.
        if (translator != null) {
            translator.pause();
        }
    }

    private void stopTranslation() {
        // stop the translator and cancel the translate task
        if (translator != null) {
            translator.stop();
            translator = null;
        }
        if (translateTask != null) {
            // Cancels through the scheduler with the same callback instance that was submitted.
            dataService.cancel(translationCallback, translateTask);
            translateTask = null;
        }
    }
}
