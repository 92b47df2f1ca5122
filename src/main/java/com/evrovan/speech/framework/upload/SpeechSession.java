package com.evrovan.speech.framework.upload;

/**
 * The recognition of a record while it is recorded.
 */
public class SpeechSession extends RecordSession {

    private SpeechSession(long id) {
        super(id);
    }

    public static SpeechSession create(long id) {
        return new SpeechSession(id);
    }

    /**
     * Ends the session: results still arriving for it are dropped.
     */
    public void close() {
        cancel();
    }
}
