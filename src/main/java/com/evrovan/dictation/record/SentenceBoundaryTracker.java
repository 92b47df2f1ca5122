/*
 * Counts consecutive energy frames to raise sentence events. A run of startFrames frames at or
 * below lowThreshold while speaking fires onStart. A run of endFrames frames at or above
 * highThreshold while the session is open fires onEnd. Breaking a completed run fires onReset, and
 * mid-range energy ends both runs.
 */
package com.evrovan.dictation.record;

public final class SentenceBoundaryTracker {

    final private int lowThreshold;
    final private int startFrames;
    final private int highThreshold;
    final private int endFrames;
    final private SentenceListener listener;

    int startCount;
    int endCount;
    boolean speaking;
    boolean sessionOpen;

    public SentenceBoundaryTracker(int lowThreshold, int startFrames, int highThreshold, int endFrames, SentenceListener listener) {
        this.lowThreshold = lowThreshold;
        this.startFrames = startFrames;
        this.highThreshold = highThreshold;
        this.endFrames = endFrames;
        this.listener = listener;
        assert lowThreshold < highThreshold;
        assert listener != null;
    }

    public void setSpeaking(boolean speaking) {
        this.speaking = speaking;
        this.startCount = 0;
    }

    public void setSessionOpen(boolean open) {
        this.sessionOpen = open;
        this.endCount = 0;
    }

    public void flush() {
        // A reset is reported only if one of the runs had reached its target.
        if (endCount == endFrames || startCount == startFrames) {
            listener.onReset();
        }
        startCount = 0;
        endCount = 0;
    }

    public void onEnergy(int energy) {
        if (energy <= lowThreshold) {
            // The count is capped at startFrames, so with startFrames 3 the third low frame fires
            // onStart once, a fourth does not, and the next high frame then fires onReset.
            boolean start = speaking && startCount < startFrames && ++startCount == startFrames;
            if (start) {
                listener.onStart();
            } else if (endCount == endFrames) {
                listener.onReset();
            }
            endCount = 0;
        } else if (energy >= highThreshold) {
            boolean end = sessionOpen &&
                    endCount < endFrames && ++endCount == endFrames;
            if (end) {
                listener.onEnd();
            } else if (startCount == startFrames) {
                listener.onReset();
            }
            startCount = 0;
        } else {
            flush();
        }
    }

    public interface SentenceListener {
        void onStart();

        void onEnd();

        void onReset();
    }

}
