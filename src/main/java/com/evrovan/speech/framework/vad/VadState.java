package com.evrovan.speech.framework.vad;

/**
 * Tracks VAD session state for criterion evaluation.
 */
public class VadState {
    /**
     * Number of input buffers processed since the last full reset.
     */
    public long frameCount;
    /**
     * True when the current frame contains speech.
     */
    public boolean speechInFrame;
    /**
     * True when the current frame transitions from silence to speech.
     */
    public boolean sessionStartedInFrame;
    /**
     * True when the samples consumed without speech reach the no-speech limit.
     */
    public boolean minLengthMet;
    /**
     * True when the current frame triggers VAD end condition.
     */
    public boolean endpointReached;
    /**
     * True after VAD starts, false after VAD stops.
     */
    public boolean inSession;
    /**
     * Number of samples currently used as pre-roll.
     */
    public long prerollSamples;
    /**
     * Total samples, pre-roll included, passed to the session since it started.
     */
    public long sessionSamples;
    /**
     * Absolute sample index where the session begins, pre-roll included.
     */
    public long sessionBeginOffset;
    /**
     * Current running silence samples after the most recent speech frame.
     */
    public long silenceRunSamples;
    /**
     * Samples consumed while no session is active.
     */
    public long totalSilenceSamples;

    /**
     * Resets state when an end point is reached or the processor is reset.
     *
     * @param isReset true keeps frameCount, false resets it as well.
     */
    public void reset(boolean isReset) {
        // VadSession passes timedOut here, so frameCount survives only a timeout end. Once it is
        // zeroed, the next buffer is again the detector's warm-up call.
        if (!isReset) {
            this.frameCount = 0;
        }

        this.endpointReached = false;
        this.inSession = false;
        this.speechInFrame = false;
        this.sessionStartedInFrame = false;
        this.minLengthMet = false;

        // sessionBeginOffset is recomputed when the next session starts.
        this.totalSilenceSamples = 0;
        this.silenceRunSamples = 0;
        this.sessionSamples = 0;
        this.sessionBeginOffset = 0;
        this.prerollSamples = 0;
    }
}
