/*
 * Records microphone audio, runs voice-activity detection on its own handler thread, Speex-encodes
 * each detected speech chunk and writes it into persistent part storage, while a translation task
 * reads the stored parts, uploads them through a batch sender and reports recognized segments to
 * the registered listener. start() builds the preprocessing thread and its handler, creates the
 * sender, session and translation task once, registers itself with the recorder and runs the
 * recorder on a new thread. Each buffer from onAudioData is posted to the handler, whose thread
 * feeds it to the VAD processor, which calls back onSpeech, onEnd or onError. The integer state
 * moves 0→1 on start, 1↔2 through pause and resume, and 1 or 2→3 on stop, after which start does
 * nothing. release() stops everything, detaches the listener, quits the thread, closes the sender
 * and finishes the translator.
 */
package com.evrovan.dictation.record;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.dictation.RecognitionListener;
import com.evrovan.dictation.Recognizer;
import com.evrovan.dictation.Segment;
import com.evrovan.dictation.recognition.SpeechUploader;
import com.evrovan.dictation.record.pages.SizeLog;
import com.evrovan.dictation.util.LogHelper;
import com.evrovan.framework.cache.store.OriginalTransStore;
import com.evrovan.framework.translation.HttpTranslator;
import com.evrovan.framework.translation.TranslationListener;
import com.evrovan.framework.translation.TranslationSegment;
import com.evrovan.framework.translation.TranslationTask;
import com.evrovan.framework.translation.VoicePart;
import com.evrovan.framework.translation.VoicePartStorage;
import com.evrovan.framework.translation.tcp_act.TcpResponseResult;
import com.evrovan.speech.framework.audiosource.AndroidAudioSource;
import com.evrovan.speech.framework.audiosource.AudioProducer;
import com.evrovan.speech.framework.audiosource.AudioRecorder;
import com.evrovan.speech.framework.audiosource.AudioSource;
import com.evrovan.speech.framework.audiosource.AudioSourceListener;
import com.evrovan.speech.framework.speex.SpeexEncoder;
import com.evrovan.speech.framework.upload.BatchSender;
import com.evrovan.speech.framework.upload.ResultHandler;
import com.evrovan.speech.framework.upload.SpeechSession;
import com.evrovan.speech.framework.upload.Uploader;
import com.evrovan.speech.framework.upload.UploaderWrapper;
import com.evrovan.speech.framework.vad.VadFactory;
import com.evrovan.speech.framework.vad.VadListener;
import com.evrovan.speech.framework.vad.VadProcessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class BatchDictationRecorder implements Recognizer, AudioSourceListener, VadListener {

    /*##################### internal state ########################*/
    private volatile TranslationTask translator;
    /**
     * Created only in start() and shared with the translation task; release() closes it.
     */
    private volatile BatchSender batchSender;
    private volatile PreProcessThread preProcessThread;
    /**
     * Bound to the preprocessing thread's looper; once quitPreProcess() clears it, audio buffers
     * are no longer passed to VAD but still reach the listener.
     */
    private volatile Handler handler;
    private final AudioRecorder recorder;
    private final Uploader uploader;
    private final long maxDurationMillis;
    private final long userId;
    private final String sessionId;
    private final SpeexEncoder speexEncoder;
    private final VoicePartStorage partStorage;
    /**
     * Writer on partStorage that receives every encoded chunk produced in onSpeech().
     */
    private final VoicePartStorage.PartWriter storageSink;
    /**
     * One reusable part object, filled, written and reset for each chunk; it is only touched from
     * the VAD callbacks on the preprocessing thread.
     */
    private final VoicePart voicePartsStorage;
    private final boolean tapeMode;
    /**
     * Total size already held in storage when this object was built; the translation task starts
     * reading from here, so earlier data is not uploaded again.
     */
    private long lastStartTime;
    /**
     * Capacity of one stored segment: whole seconds of the maximum duration plus one, times the
     * encoder's byte rate, e.g. 59999 ms at 2000 bytes/s gives (59 + 1) * 2000 = 120000.
     */
    private int segmentBytes;
    /**
     * Start offset of the current sentence, kept across chunks so that continuation chunks carry
     * the sentence's start rather than their own.
     */
    private long sentenceBegin;
    /**
     * Makes cancelRecorder() call recorder.cancel() at most once, however often it is invoked.
     */
    private AtomicBoolean audioCancelled = new AtomicBoolean(false);
    private AtomicBoolean translatorCancelled = new AtomicBoolean(false);
    private OriginalTransStore textStore;
    private VadProcessor recognizer;
    private List<Byte> pendingBytes = new ArrayList<>();
    private Set<Long> sampleOffsets = new HashSet<>();

    /*##################### listener ########################*/
    private final AtomicReference<RecognitionListener> listener = new AtomicReference<>(null);

    /*##################### state ########################*/
    // 0: none, 1: recording, 2: paused, 3: stopped
    private int state = 0;
    /**
     * Read only in start() when the translation task is built; if false the task is created but
     * its thread is never started.
     */
    private boolean translateEnabled = true;
    SpeechSession speechSession;

    /**
     * source picks the log tags and is passed to the uploader; tapeMode picks both the VAD variant
     * and the upload endpoint.
     */
    public BatchDictationRecorder(long userId, final int source, SQLiteOpenHelper helper,
                                  String cacheDir, String sessionId, Context context, long maxDurationMillis, long maxSilenceMillis, boolean tapeMode) {

        this.sessionId = sessionId;
        this.userId = userId;
        this.tapeMode = tapeMode;
        this.maxDurationMillis = maxDurationMillis;
        this.textStore = new OriginalTransStore(sessionId);

        AudioSource audioSource = new AndroidAudioSource(context);
        recorder = new AudioRecorder(audioSource);
        // 打点日志
        recorder.setEventCallbacks(new Runnable() {
            long lastLogTime = 0;

            @Override
            public void run() {
                long now = System.currentTimeMillis();
                // Throttles logging to at most once per 100 ms, with each callback keeping its own
                // timestamp: calls at t, t+50 and t+120 log at t and t+120 only.
                if (now - lastLogTime >= 100) {
                    lastLogTime = now;
                    LogHelper.log(source == 2 ? "13LYEJ" : "12LYEJ");
                }

            }
        }, new Runnable() {

            long lastLogTime = 0;

            @Override
            public void run() {
                long now = System.currentTimeMillis();
                if (now - lastLogTime >= 100) {
                    lastLogTime = now;
                    LogHelper.log(source == 2 ? "13YXEJ" : "12YXEJ");
                }
            }
        });

        //压缩编码器
        speexEncoder = new SpeexEncoder();

        //语音活动检测
        if (tapeMode) {
            // Both VAD variants get the same sample rate, encoder frame size, silence and duration
            // limits, and samples per buffer, computed as buffer bytes divided by bytes per
            // sample.
            recognizer = VadFactory.createWithMinSpeech(audioSource.getSampleRate(),
                    speexEncoder.getFrameSize(),
                    maxSilenceMillis,
                    maxDurationMillis,
                    audioSource.getBufferSize() / audioSource.getBytesPerSample(), true,
                    300);
        } else {
            recognizer = VadFactory.createWithSilence(audioSource.getSampleRate(),
                    speexEncoder.getFrameSize(),
                    maxSilenceMillis,
                    maxDurationMillis,
                    audioSource.getBufferSize() / audioSource.getBytesPerSample(), true,
                    1200, 200);
        }
        // Both uploaders go through the same wrapper with the same argument; only the uploader
        // class and endpoint differ.
        if (tapeMode) {
            uploader = new UploaderWrapper(new SpeechUploader(this.userId, source,
                    "http://tape.speech.example/index.cgi",
                    context.getApplicationContext(),
                    speexEncoder.getBytesPerSecond(audioSource.getSampleRate())), 2);

        } else {
            uploader = new UploaderWrapper(new HttpTranslator(this.userId, source,
                    "http://tape.speech.example/index.tape",
                    context.getApplicationContext(),
                    speexEncoder.getBytesPerSecond(audioSource.getSampleRate())), 2);
        }

        /*date base*/
        segmentBytes = (int) ((maxDurationMillis / 1000 + 1) * speexEncoder.getBytesPerSecond(audioSource.getSampleRate()));
        partStorage = new VoicePartStorage(helper, segmentBytes, cacheDir, sessionId);
        storageSink = partStorage.newWriter();
        voicePartsStorage = new VoicePart(segmentBytes);
        // Captured before any recording so that start() can position the translator after data
        // stored by an earlier run.
        lastStartTime = partStorage.getTotalSize();
        Log.d("DictationWithBatch", "mLastStartTime:" + lastStartTime);
    }


    /**
     * Stops only the audio recorder; the state and the translation task are left as they are.
     */
    public void stopRecording() {
        if (recorder != null) {
            recorder.stop();
        }
    }


    public void flushRecords() {
        partStorage.deleteCache();
    }

    public double getProgress() {
        return partStorage.getProgress();
    }


    @Override
    protected void finalize() throws Throwable {
        stop();
        super.finalize();
    }

    @Override
    public void setListener(RecognitionListener recognitionListener) {
        listener.set(recognitionListener);
    }

    @Override
    public void removeListener(RecognitionListener recognitionListener) {
        // Clears the slot only if it still holds this exact listener, so removing a stale listener
        // cannot drop a newer one.
        listener.compareAndSet(recognitionListener, null);
    }

    public void setTranslateEnabled(boolean e) {
        translateEnabled = e;
    }

    @Override
    public void start() {
        boolean shouldStartVad;
        // The transition is decided under the lock, but the heavy setup runs outside it; state 0
        // means first start, and state 2 means resume.
        synchronized (this) {
            if (state == 1 || state == 3) {
                return;
            }
            shouldStartVad = state == 0;
            state = 1;
        }
        if (shouldStartVad) {

            preProcessThread = new PreProcessThread();
            preProcessThread.start();

            // HandlerThread.getLooper() blocks until the started thread has prepared its looper,
            // so the handler is valid before any audio is posted.
            handler = new Handler(preProcessThread.getLooper(), preProcessThread);

            if (batchSender == null) {
                batchSender = new BatchSender(uploader, maxDurationMillis);
                recreateSession();
                translator = new TranslationTask(userId, sessionId,
                        TranslationTask.TaskPhase.recording, segmentBytes,
                        createResultHandler(speechSession), partStorage, batchSender);
                translator.setPosition(lastStartTime);
                if (translateEnabled) {
                    Thread t = new Thread(translator, "batch_trans");
                    t.start();
                }
            }
            // The listener is registered before the recorder thread starts, so the first audio
            // callbacks are not missed.
            recorder.addListener(this);
            new Thread(recorder).start();

        } else {
            // Resume path after pause(): the recorder and the translation task built by the first
            // start() are restarted.
            recorder.resume();
            translator.start();
        }

    }

    /**
     * Has no effect before the first start(); afterwards it closes the current session and gives
     * the translator a handler bound to the new session.
     */
    public void refreshTranslator() {
        if (translator != null) {
            recreateSession();
            translator.setListener(createResultHandler(speechSession));
        }
    }

    private void recreateSession() {
        if (speechSession != null) {
            speechSession.close();
        }
        speechSession = SpeechSession.create(userId);
    }

    /**
     * onResult returns true for a null result, a rejected result or a failure while handling it,
     * and false after normal delivery.
     */
    private ResultHandler createResultHandler(SpeechSession sessionData) {
        return new TranslationListener(sessionData, false) {
            @Override
            public boolean onResult(TcpResponseResult result, long timeOffset, boolean isFinalResult, String tag) {
                if (result == null) {
                    return true;
                }
                RecognitionListener listener = BatchDictationRecorder.this.listener.get();
                try {
                    if (result.isRejected()) {
                        if (listener != null) {
                            // A rejected result is reported with code -20000 and sub-code -59, and
                            // no segments are delivered.
                            listener.onSpeechError("Translate",
                                    -20000, -59, null);
                        }
                        return true;
                    }
                    List<Segment> all = result.getSentences(true);
                    List<Segment> segments = new ArrayList<Segment>();
                    for (Segment s : all) {
                        // Segments with a negative start time or empty text are dropped; the rest
                        // are tagged, marked final according to result success, and sent to the
                        // listener as copies while the originals are collected.
                        if (s.startTime < 0 || TextUtils.isEmpty(s.text)) {
                            continue;
                        }
                        s.label = tag;
                        s.finalized = result.isSuccess();
                        if (listener != null) {
                            listener.onSegment(s.duplicate());
                        }
                        segments.add(s);
                    }

                    // The collected list is delivered only for a final result, even though each
                    // segment has already gone out through onSegment().
                    if (isFinalResult && listener != null) {
                        listener.onResult(timeOffset, tag, segments);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // Handling failures are reported with sub-code -10000, and any exception
                        // thrown by the report itself is swallowed.
                        listener.onSpeechError("Translate", -20000,
                                -10000, e);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    return true;
                }

                return false;
            }

            @Override
            public void onError(int error, Exception e) {
            }

            @Override
            public void onProgress(int progress, int total) {
            }
        };
    }

    public boolean hasPendingRecords() {
        return partStorage.hasPending();
    }

    /**
     * Only a recording session can pause; any other state leaves the recorder untouched.
     */
    @Override
    public void pause() {
        boolean shouldStop = false;
        synchronized (this) {
            if (state == 1) {
                state = 2;
                shouldStop = true;
            }
        }
        if (shouldStop) {
            recorder.pause();
        }
    }

    @Override
    public void stop() {
        boolean stop = false;
        synchronized (this) {
            if (state == 1 || state == 2) {
                state = 3;
                stop = true;
            }
        }
        // The translation task is cancelled before the recorder; each cancel runs at most once
        // because of its flag.
        if (stop) {
            cancelTranslator();
            cancelRecorder();
        }

    }

    public void cancelRecorder() {
        if (audioCancelled.compareAndSet(false, true)) {
            try {
                recorder.cancel();
            } catch (Exception ignored) {
            }
        }
    }

    public void cancelTranslator() {
        if (translatorCancelled.compareAndSet(false, true)) {
            try {
                translator.stop();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The latch opens only after the thread's run loop returns, so this blocks until the
     * preprocessing thread has quit, not merely until it has started.
     */
    public void awaitPreProcess() {
        if (preProcessThread != null) {
            preProcessThread.awaitReady();
        }
    }

    public void quitPreProcess() {
        try {
            if (handler != null) {
                // Message 2 makes the preprocessing thread quit its looper; clearing the field
                // stops onAudioData() from posting more buffers.
                handler.sendEmptyMessage(2);
                handler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order is: stop recording and translation, detach from the recorder, end the VAD thread,
     * then close the sender and finish the translation task.
     */
    @Override
    public void release() {
        stop();
        if (recorder != null) {
            recorder.removeListener(this);
        }
        quitPreProcess();
        if (batchSender != null) {
            batchSender.close();
        }
        if (translator != null) {
            translator.finish();
        }
    }

    @Override
    public void onAudioStart(AudioProducer recorder) {
        RecognitionListener listener = this.listener.get();
        if (listener != null) {
            listener.onAudioStart();
        }
    }

    /**
     * Runs on the recorder thread; the buffer goes to the VAD thread as message 1 with the status
     * in arg1, and also straight to the listener with the older position.
     */
    @Override
    public void onAudioData(AudioProducer recorder, Object data, long newPosition, long oldPosition, int status) {
        short[] samples = (short[]) data;
        Handler h = handler;
        if (h != null) {
            Message msg = h.obtainMessage(1);
            msg.obj = data;
            msg.arg1 = status;
            h.sendMessage(msg);
        }
        RecognitionListener listener = this.listener.get();
        if (listener != null) {
            listener.onAudioData(samples, oldPosition);
        }
    }

    @Override
    public void onAudioError(AudioProducer recorder, int times, Exception e, long errno) {
        RecognitionListener listener = this.listener.get();
        if (listener != null) {
            listener.onError(times, e, errno);
        }
    }

    /**
     * Called by the VAD processor on the preprocessing thread; bit 0 of milli marks a sentence
     * start and bit 1 a sentence end, so 3 means a chunk that both begins and ends a sentence.
     */
    @Override
    public void onSpeech(short[] audioBuffer, int milli, long lastStartMillis, long endMillis, Object tag) {
        boolean begin = (milli & 1) != 0;
        boolean end = (milli & 2) != 0;

        SizeLog.logDebug("sampleBegin:" + lastStartMillis + ",sessionEndSampleOffset:" + endMillis);
        Log.d("VoicePartsStorage", "orignal, data len:" + audioBuffer.length + ", sessionBeginSampleOffset:" + lastStartMillis + ", sessionEndSampleOffset:" + endMillis + ",sentenceBegin:" + begin + ",sentenceEnd:" + end);

        byte[] encoded = speexEncoder.encode(audioBuffer);

        // Only a chunk that begins a sentence moves the sentence start; later chunks keep the
        // earlier value.
        if (begin) {
            sentenceBegin = lastStartMillis;
        }
        voicePartsStorage.setStartTime(sentenceBegin);
        voicePartsStorage.setPartFlags(begin, end);
        voicePartsStorage.setEndTime(endMillis);
        // A null encoding is written as an empty part with length 0.
        voicePartsStorage.setVoiceData(encoded, encoded == null ? 0 : encoded.length, 0);

        storageSink.writeBuffer(voicePartsStorage);
        // Clears the shared part so that no data or flags carry over into the next chunk.
        voicePartsStorage.reset();
    }


    @Override
    public void onEnd(Object data) {
        RecognitionListener listener = this.listener.get();
        if (listener != null) {
            listener.onEnd();
        }
    }

    @Override
    public void onError(int what, Exception e, Object data) {
        RecognitionListener listener = this.listener.get();
        if (listener != null) {
            listener.onSpeechError("Vad", -30000, what, e);
        }
    }

    public void setRecordPosition(long lastStartTime) {
        partStorage.updateState(lastStartTime);
    }

    public TranslationSegment getRecordAt(long offset) {
        return partStorage.getPart(offset);
    }

    /**
     * A HandlerThread that also serves as the callback for its own handler, so VAD processing runs
     * one buffer at a time in arrival order.
     */
    private class PreProcessThread extends HandlerThread implements Handler.Callback {

        private final CountDownLatch readyLatch = new CountDownLatch(1);

        public PreProcessThread() {
            super("PreProcess");
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                int flag = msg.arg1;
                short[] buffer = (short[]) msg.obj;
                // Only bit 0 of the recorder status is passed on, as 1 or 0.
                recognizer.process(buffer, (flag & 1) != 0 ? 1 : 0, BatchDictationRecorder.this,
                        null);

            } else if (msg.what == 2) {
                quit();
            }
            return true;
        }

        @Override
        public void run() {
            super.run();
            // Reached only after the looper has quit, so it signals the end of the thread.
            readyLatch.countDown();
        }

        public void awaitReady() {
            try {
                readyLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
