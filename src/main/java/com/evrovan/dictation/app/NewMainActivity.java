/*
 * Activity that runs a dictation recognizer from one toggle button and reports recognizer events
 * as toasts. onCreate finds the views, sets the state to IDLE, then creates the recognizer and
 * registers itself as its listener. Clicks move the RecordState between IDLE, RECORDING and PAUSED
 * through startRecording and pauseRecording, and each calls the recognizer only on an allowed
 * transition. Every toast is posted through the start button so it runs on the UI thread. Back
 * press and destroy detach and stop the recognizer, and pausing the activity pauses recording.
 */
package com.evrovan.dictation.app;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.dictation.RecognitionListener;
import com.evrovan.dictation.Recognizer;
import com.evrovan.dictation.Segment;
import com.evrovan.dictation.recognition.DictationRecognizer;
import com.evrovan.speech.framework.R;

import java.util.List;

public class NewMainActivity extends android.app.Activity implements View.OnClickListener, RecognitionListener {

    Button startButton;
    EditText resultEditText;
    TextView statusView;
    /**
     * Current step of the record cycle: set to IDLE by initState, changed by startRecording,
     * pauseRecording, stopRecording and onError, and read by onClick to pick the action.
     */
    RecordState state;
    StringBuilder resultBuilder;
    @Override
    public void onAudioStart() {
        startButton.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(NewMainActivity.this, "录音开始", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onAudioData(short[] data, long length) {

    }


    /**
     * Time of the last prompt in milliseconds; it starts at 0, so the first onEnd always prompts.
     */
    private long lastPromptTime;
    /**
     * Kept in one field so each onEnd reuses the same runnable, which posts the prompt toast to
     * the UI thread.
     */
    private final Runnable promptRunnable = new Runnable() {
        @Override
        public void run() {
            startButton.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(NewMainActivity.this, "说点什么吧", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    private Recognizer recordController;

    @Override
    public void onError(final int errorCode, Exception e, long timestamp) {
        // On the UI thread the state becomes STOPPED and the recognizer is released; if
        // releaseRecorder already cleared the reference, only the toast is shown.
        startButton.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(NewMainActivity.this, "录音结束", Toast.LENGTH_SHORT).show();
                if (recordController != null) {
                    state = RecordState.STOPPED;
                    recordController.release();
                }
            }
        });
    }

    @Override
    public void onEnd() {
        // prompt the user at most once every 5 seconds
        if (System.currentTimeMillis() - lastPromptTime > 5000) {
            // For example, with a prompt at 10000 ms, an end at 13000 is skipped and one at 15001
            // prompts again.
            startButton.post(promptRunnable);
            lastPromptTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onSpeechError(final String trackId, int errorCode, int idGLL, Exception ex) {
        startButton.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(NewMainActivity.this, "录音出错: " + trackId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResult(long taskId, String finalResult, List<Segment> segments) {
    }

    @Override
    public void onSegment(Segment tempSegment) {

    }

    @Override
    public void onTranslated(String result, long taskId, int idGLL) {
    }

    @Override
    public void onTranslatedPartial(String result, long taskId, long startTime, long endTime, boolean isEnd) {
    }


    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssf_activity_main);
        getSystemService(Activity.WINDOW_SERVICE);
        // Views must be found before bindListeners uses startButton, and initState must run before
        // the first click so onClick has a state to switch on.
        initViews();
        bindListeners();
        initState();
        recordController = new DictationRecognizer(System.currentTimeMillis(), this, 28000L);
        recordController.setListener(this);
    }

    enum RecordState {
        IDLE, RECORDING, PAUSED, STOPPED
    }
    public void initViews() {
        startButton = findViewById(R.id.asr_action_button);
        resultEditText = findViewById(R.id.asr_result_edittext);
        statusView = findViewById(R.id.asr_status);
    }

    public void bindListeners() {
        startButton.setOnClickListener(this);
    }

    public void initState() {
        state = RecordState.IDLE;
        resultBuilder = new StringBuilder();
    }


    /**
     * Only IDLE or PAUSED move to RECORDING, so repeated calls while recording never call start
     * again.
     */
    public void startRecording() {
        if (state == RecordState.IDLE || state == RecordState.PAUSED) {
            state = RecordState.RECORDING;
            statusView.setText("暂停");
            recordController.start();
        }
    }


    public void pauseRecording() {
        if (state == RecordState.RECORDING) {
            state = RecordState.PAUSED;
            statusView.setText("开始");
            recordController.pause();
        }
    }

    /**
     * The state becomes STOPPED whatever it was, which also makes a later pauseRecording skip the
     * recognizer after it has been released.
     */
    public void stopRecording() {
        state = RecordState.STOPPED;
        recordController.stop();
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.asr_action_button) {
            // STOPPED falls to default, so once stopped the button does nothing.
            switch (state) {
                case IDLE:
                    startRecording();
                    break;
                case RECORDING:
                    pauseRecording();
                    break;
                case PAUSED:
                    startRecording();
                    break;
                default:
                    break;
            }
            return;
        }

    }

    /**
     * Detaches the listener before stopping, then drops the reference; the null check makes the
     * second call, onDestroy after onBackPressed, do nothing.
     */
    private void releaseRecorder(){
        if (recordController != null) {
            recordController.removeListener(this);
            stopRecording();
            recordController = null;
        }
    }

    @Override
    public void onBackPressed() {
        releaseRecorder();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        releaseRecorder();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Acts only while RECORDING; after releaseRecorder the state is STOPPED, so the null
        // recognizer is never reached here.
        pauseRecording();
        super.onPause();
    }

}
