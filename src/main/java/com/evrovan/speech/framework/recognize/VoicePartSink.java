package com.evrovan.speech.framework.recognize;

/**
 * Takes the audio of parts, chunk by chunk, and has it recognised.
 */
public interface VoicePartSink {
    /**
     * A chunk of encoded audio of the part that starts at sample start; first opens a part and
     * last closes it.
     */
    void onVoicePart(RecognitionListener listener, long start, long end, byte[] data, int len, boolean first, boolean last);

    /**
     * No more chunks come.
     */
    void onFinish();
}
