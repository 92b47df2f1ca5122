/*
 * Drives live dictation. An AudioCapture thread records PCM, and each buffer is queued to a
 * HandlerThread where the VAD finds speech. Speech chunks are Speex-encoded and handed to a
 * RequestSender, and server replies are parsed into listener callbacks. A state machine (idle,
 * started, paused, stopped) guarded by synchronized(this) decides what start, pause and stop do,
 * and once stopped, start has no effect. The listener sits in an AtomicReference read afresh for
 * each callback. release stops capture, quits the processing looper and releases the sender.
 */
package com.evrovan.dictation.recognition;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.evrovan.dictation.RecognitionListener;
import com.evrovan.dictation.Recognizer;
import com.evrovan.speech.framework.audiosource.AudioCapture;
import com.evrovan.speech.framework.audiosource.AudioListener;
import com.evrovan.speech.framework.audiosource.AudioRecorder;
import com.evrovan.speech.framework.audiosource.AudioSource;
import com.evrovan.speech.framework.audiosource.DefaultAudioRecorder;
import com.evrovan.speech.framework.request.DefaultRequestHandler;
import com.evrovan.speech.framework.request.RequestCallback;
import com.evrovan.speech.framework.request.RequestHandler;
import com.evrovan.speech.framework.request.RequestSender;
import com.evrovan.speech.framework.request.SpeechRequest;
import com.evrovan.speech.framework.speex.SpeexEncoder;
import com.evrovan.speech.framework.vad.VadFactory;
import com.evrovan.speech.framework.vad.VadListener;
import com.evrovan.speech.framework.vad.VadProcessor;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class DictationRecognizer implements Recognizer,
        RequestCallback, AudioListener, VadListener {
    private final AtomicReference<RecognitionListener> listenerRef = new AtomicReference<>(null);
    private final AudioCapture audioSource;
    private final VadProcessor recognizer;
    private final RequestHandler requestHandler;
    private final SpeexEncoder speexEncoder;
    private volatile Handler handler;
    private volatile RequestSender requestSender;
    /**
     * Handed both to the VAD factory and to the RequestSender.
     */
    private long timeout;

    private static final int idle = 0;
    private static final int started = 1;
    private static final int paused = 2;
    private static final int stopped = 3;
    /**
     * Read and written only inside synchronized(this).
     */
    private int state = idle;

    public DictationRecognizer(long sessionId, Context context, long timeout) {
        AudioRecorder recorder = new DefaultAudioRecorder(context);
        audioSource = new AudioCapture(recorder);

        this.timeout = timeout;

        speexEncoder = new SpeexEncoder();
        // The VAD gets the recorder sample rate, the Speex frame size, the timeout and the
        // recorder buffer size divided by its frame bytes (integer division).
        recognizer = VadFactory.createWithMinSpeech(recorder.getSampleRate(),
                speexEncoder.getFrameSize(), 0L, timeout,
                recorder.getBufferSize() / recorder.getFrameBytes(), true, -1L);

        // Built with service type 0, the application context and the Speex maximum length for this
        // sample rate.
        SpeechUploader speechUploader = new SpeechUploader(sessionId, 0,
                  "https://dictation.example/index.cgi",
                  context.getApplicationContext(),
                  speexEncoder.computeMaxLength(recorder.getSampleRate()));

        requestHandler = new DefaultRequestHandler(speechUploader, 2);
    }

    @Override
    protected void finalize() throws Throwable {
        // Stops capture if the object is collected while started or paused; only release quits the
        // processing thread.
        stop();
        super.finalize();
    }

    @Override
    public void setListener(RecognitionListener listener) {
        listenerRef.set(listener);
    }

    @Override
    public void removeListener(RecognitionListener listener) {
        // compareAndSet clears the slot only when the given listener is the registered one, so
        // removing a listener that was already replaced has no effect.
        listenerRef.compareAndSet(listener, null);
    }

    @Override
    public void start() {
        boolean initial = true;
        synchronized (this) {
            // A second start while running is ignored, and a start after stop returns at once, so
            // a stopped recognizer cannot run again.
            if (state == started || state == stopped) {
                return;
            } else {
                // True only for the first start from idle; a start from paused resumes capture
                // instead of creating threads.
                initial = state == idle;

                state = started;
            }
        }

        if (initial) {
            // getLooper blocks until the new thread's looper exists. handler is set before capture
            // starts, so onRecordData can find it.
            PreProcessThread processThread = new PreProcessThread();
            processThread.start();
            handler = new Handler(processThread.getLooper(), processThread);

            // Created once and kept across later starts.
            if (requestSender == null) {
                requestSender = new RequestSender(
                        requestHandler, timeout);
            }
            // Registered before the capture thread starts so its first callbacks reach this
            // object.
            audioSource.addListener(this);                // 添加监听者
            new Thread(audioSource).start();
        } else {
            audioSource.resume();
        }
    }

    @Override
    public void pause() {
        boolean needPause = false;
        synchronized (this) {
            if (state == started) {
                state = paused;
                needPause = true;
            }
        }

        // The capture call runs after the lock is released; only the state change needs the
        // monitor.
        if (needPause) {
            audioSource.pause();
        }
    }

    @Override
    public void stop() {
        boolean needStop = false;
        synchronized (this) {
            if (state == started || state == paused) {
                state = stopped;
                needStop = true;
            }
        }

        if (needStop) {
            audioSource.stop();
        }
    }

    @Override
    public void release() {
        // Works from any state: stop does nothing unless started or paused, and the null checks
        // cover a recognizer that was never started.
        stop();
        if (audioSource != null) {
            audioSource.removeListener(this);
        }
        if (handler != null) {
            // Pending PCM buffers are dropped before the looper quits, so no VAD work runs after
            // release.
            handler.removeMessages(PreProcessThread.MSG_SPEECH_DATA);
            handler.getLooper().quit();
        }
        if (requestSender != null) {
            requestSender.release();
        }
    }

    @Override
    public void onRecordStart(AudioSource source) {
        RecognitionListener listener = listenerRef.get();
        if (listener != null) {
            listener.onAudioStart();
        }
    }

    @Override
    public void onRecordData(AudioSource source, Object rawData, long timestamp, long endPointMs, int flags) {
        // Runs on the capture thread; the VAD work is queued to the processing thread. The same
        // array goes to the listener, so both see the same samples.
        short[] data = (short[])rawData;
        Message msg = this.handler.obtainMessage(PreProcessThread.MSG_SPEECH_DATA);
        msg.obj = data;
        // Record flags ride in arg1; handleMessage reads bit 0 as the end point.
        msg.arg1 = flags;
        this.handler.sendMessage(msg);
        RecognitionListener listener = listenerRef.get();
        if (listener != null) {
            listener.onAudioData(data, endPointMs);
        }
    }

    @Override
    public void onRecordError(AudioSource source, int errorCode, Exception e, long endPointMs) {
        RecognitionListener listener = listenerRef.get();
        if (listener != null) {
            listener.onError(errorCode, e, endPointMs);
        }
    }

    @Override
    public void onSpeech(short[] pcmData, int flags, long startMs, long endMs, Object extra) {
        // Bit 0 marks the first chunk of an utterance and bit 1 the last; flags 3 gives a single
        // chunk that is both.
        boolean startPoint = (flags & 1) != 0;
        boolean endPoint = (flags & 2) != 0;
        byte[] data = speexEncoder.encode(pcmData);
        // Runs on the processing thread as a VAD callback, and sends the encoded byte count as the
        // length.
        this.requestSender.send(this, startMs, endMs, data, data.length, startPoint, endPoint);
    }

    @Override
    public void onEnd(Object extra) {
        RecognitionListener listener = listenerRef.get();
        if (listener != null) {
            listener.onEnd();
        }
    }

    @Override
    public void onError(int errorCode, Exception e, Object extra) {
        RecognitionListener listener = listenerRef.get();
        if (listener != null) {
            // VAD errors use retry type -30000, while server replies use -20000 and transport
            // errors -40000, so the listener can tell the sources apart.
            listener.onSpeechError("", -30000, errorCode, e);
        }
    }

    @Override
    public boolean onResponse(SpeechRequest request, int result, String response) {
        RecognitionListener listener = listenerRef.get();
        try {
            JSONObject json = new JSONObject(response);

            // A status other than 2 is reported, but parsing goes on, so one reply can yield both
            // an error and a translation.
            int status = json.getInt("status");
            if (status != 2) {
                if (listener != null) {
                    listener.onSpeechError("Translate", -20000, status,
                            new IOException(json.getString("message")));
                }
            }
            // Only the first element of content is used; with amount 0 the text stays empty.
            int amount = json.getInt("amount");
            String translatedPartialText = "";
            if (amount > 0) {
                JSONArray array = json.getJSONArray("content");
                translatedPartialText = (String) array.get(0);
            }

            // Non-final requests go to onTranslated with start point and sequence number; the
            // final one goes to onTranslatedPartial with the span from start to start plus length.
            if (!request.isLast()) {
                if (listener != null) {
                    listener.onTranslated(translatedPartialText, request.getStartPoint(), request.getSequenceNo());
                }
            } else {
                if (listener != null) {
                    listener.onTranslatedPartial(translatedPartialText, request.getStartPoint(),
                            request.getStartPoint() + request.getLength(), -1, false);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onSpeechError("Translate",-20000, -1, e);
            }
        }

        // Returns true in every case, parse failures included.
        return true;
    }

    @Override
    public void onRequestError(SpeechRequest request, int result, int errorCode, Exception e) {
        RecognitionListener listener = listenerRef.get();
        if (listener != null) {
            listener.onSpeechError("Translate", -40000,
                    errorCode, e);
        }
    }

    @Override
    public boolean shouldRetry(SpeechRequest request, int result, int errorCode, int attempt, Exception e) {
        // shouldRetry answers false for every request.
        return false;
    }

    private class PreProcessThread extends HandlerThread implements Handler.Callback {
        private static final int MSG_SPEECH_DATA = 1;

        public PreProcessThread() {
            super("PreProcess");
        }

        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == MSG_SPEECH_DATA) {
                int recordStatus = msg.arg1;
                // Turns bit 0 of the record flags into the 0/1 end-point value given to the VAD:
                // flags 1 gives 1, flags 2 gives 0.
                int endPoint = (recordStatus & 1) != 0 ? 1 : 0;
                short[] pcmData = (short[])msg.obj;
                recognizer.process(pcmData, endPoint, DictationRecognizer.this, null);
            }
            return true;
        }
    }
}
