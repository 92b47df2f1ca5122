package com.evrovan.speech.framework.vad;

// Callback interface for streaming VAD. All invocations are made from VadProcessor#process.
public interface VadListener {
    /**
     * Invoked with a chunk of speech audio. Bit 0 of `flag` marks the session begin, bit 1 the session end.
     * `begin` is the absolute sample index where the session begins, `end` the last sample index so far.
     */
    void onSpeech(short[] pcm, int flag, long begin, long end, Object extra);

    /**
     * Indicates that no speech was detected within the configured length of leading audio.
     */
    void onEnd(Object extra);

    // code: -1 when the raw input buffer overruns.
    void onError(int code, Exception error, Object extra);
}
