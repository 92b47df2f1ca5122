/*
 * Turns a stream of PCM buffers into speech sessions. processFrame appends each buffer to rawQueue
 * and lets the detector consume whole frame steps, and updateState turns the frame counts into
 * VadState. Before a session, consumed audio goes to vadQueue. When speech first appears, that
 * audio moves to speechQueue as pre-roll, and later consumed audio follows it. process then calls
 * onEnd or onSpeech with begin and end flags, and resets state when an end condition holds.
 */
package com.evrovan.speech.framework.vad;

import android.util.Log;

import com.evrovan.speech.framework.buffer.Allocators;
import com.evrovan.speech.framework.buffer.ArrayAllocator;
import com.evrovan.speech.framework.buffer.Pools;
import com.evrovan.speech.framework.buffer.ShortRingBuffer;

/**
 * Single VAD session state and processing logic.
 * "Session" refers to one VAD activation between start and end/cancel.
 */
public class VadSession implements VadProcessor {
    /**
     * Samples written by process but not yet consumed by the detector; the unconsumed remainder
     * carries over to the next call.
     */
    private final ShortRingBuffer rawQueue;
    private final short[] frameBuffer;

    /**
     * Recent pre-session audio, overwriting its oldest samples, that becomes the pre-roll when a
     * session starts.
     */
    private final ShortRingBuffer vadQueue;
    private final short[] pendingBuffer;

    private final ShortRingBuffer speechQueue;
    private final ArrayAllocator allocator;
    /**
     * Used only as the alignment unit for chunks given to onSpeech; VadFactory passes chunkSize
     * here, not the detector step.
     */
    private final int frameStep;

    private final long timeoutSamples;
    private final long minSpeechSamples;

    private long sampleOffset;
    private final VadDetector.DetectResult lastResult = new VadDetector.DetectResult();

    private VadDetector detector;

    private final VadState state;
    private final com.evrovan.speech.framework.vad.VadSession.Criterion listener;

    public VadSession(VadDetector detector,
                      int sampleRate,
                      long timeoutMs,
                      int speechQueueSize,
                      int frameStep,
                      int rawQueueSize,
                      int vadQueueSize,
                      long minSpeechMs,
                      com.evrovan.speech.framework.vad.VadSession.Criterion listener,
                      long firstSampleOffset,
                      boolean withSimpleAllocator
    ) {
        this.detector = detector;
        this.minSpeechSamples = sampleRate * minSpeechMs / 1000L;
        this.listener = listener;
        this.state = new VadState();
        this.rawQueue = new ShortRingBuffer(rawQueueSize, (short) 0);
        this.frameBuffer = new short[rawQueueSize];
        this.vadQueue = new ShortRingBuffer(vadQueueSize, (short) 0);
        this.pendingBuffer = new short[vadQueueSize];
        this.frameStep = frameStep;
        this.speechQueue = new ShortRingBuffer(speechQueueSize, (short) 0);
        this.timeoutSamples = sampleRate * timeoutMs / 1000L;
        this.sampleOffset = firstSampleOffset;
        Log.d("log_size", "vad, firstSampleOffset:" + firstSampleOffset);
        if (withSimpleAllocator) {
            this.allocator = new Allocators.SimpleAllocator();
        } else {
            this.allocator = new Pools.ObjectPool(speechQueueSize);
        }
    }

    private int drainSpeechQueue() {
        int count = this.vadQueue.read(pendingBuffer, 0, this.vadQueue.available());
        return this.speechQueue.write(pendingBuffer, 0, count);
    }

    private int pullSpeech(short[] frame, int length) {
        return this.speechQueue.write(frame, 0, length);
    }

    private void enqueueFrame(short[] frame, int length) {
        this.vadQueue.writeOverwriting(frame, 0, length);
    }

    /**
     * Processes the next available frame sample input.
     *
     * @return true when the session length limit is reached.
     */
    public boolean processFrame(short[] buffer) throws VadException {
        // A buffer that does not fit whole is an overrun, which process reports as onError code
        // -1.
        int written = this.rawQueue.write(buffer, 0, buffer.length);
        if (written != buffer.length) {
            throw new VadException("Vad raw buffer overrun!");
        }

        // sessionSamples is 0 outside a session; e.g. a limit of 480000, sessionSamples of 478000
        // and 3000 buffered give 2000 remaining and timedOut true.
        long remainingSamples = Math.max(0, this.timeoutSamples - this.state.sessionSamples);
        boolean timedOut = remainingSamples <= this.rawQueue.available();
        int maxSamples = (int) Math.min(remainingSamples, this.rawQueue.available());
        // peek leaves the samples queued; only the consumed count is skipped afterwards, so the
        // overlap needed by the next frames remains.
        this.rawQueue.peek(this.frameBuffer, 0, maxSamples);
        this.state.frameCount++;
        // frameCount is 1 only on the first call after a full reset, which makes the detector seed
        // its noise statistics.
        int detectConsumed = this.detector.detect(this.state.frameCount == 1, this.frameBuffer, maxSamples, this.lastResult);
        this.updateState(this.lastResult, detectConsumed, this.state);
        if (this.state.inSession) {
            if (this.state.speechInFrame && this.state.sessionStartedInFrame) {
                // On the start call the buffered pre-session audio goes ahead of this call's
                // audio, and its length counts toward the session.
                this.state.prerollSamples = drainSpeechQueue();
                this.state.sessionSamples += this.state.prerollSamples;
            }
            // detectConsumed becomes what speechQueue accepted, so anything it refused stays in
            // rawQueue.
            detectConsumed = pullSpeech(this.frameBuffer, detectConsumed);
            this.state.sessionSamples += detectConsumed;
        } else {
            enqueueFrame(this.frameBuffer, detectConsumed);
        }
        this.rawQueue.skip(detectConsumed);

        return timedOut;
    }

    /**
     * Rounds the queued length to a multiple of valueOfAlign: with 1000 queued and 320, it is 960
     * mid-session and 1280 at the end, where only 1000 are read and the rest are not written by
     * this read.
     */
    private short[] allocSpeechBuffer(int valueOfAlign, boolean forEnd) {
        int available = this.speechQueue.available();
        if (available <= 0) {
            return null;
        }
        int alignBytes = available % valueOfAlign;
        if (alignBytes != 0) {
            available = forEnd ? (available - alignBytes + (valueOfAlign)) : (available - alignBytes);
        }
        if (available <= 0) {
            return null;
        }
        short[] speech = (short[]) allocator.allocate(available);
        this.speechQueue.read(speech, 0, Math.min(available, this.speechQueue.available()));
        return speech;
    }

    /**
     * Applies detector results to the current session state.
     *
     * @param result   VAD detector output.
     * @param consumed Number of shorts consumed from input.
     */
    private void updateState(VadDetector.DetectResult result, int consumed, VadState state) {
        boolean hasSpeech = result.speechFrames > 0;
        state.speechInFrame = hasSpeech;
        if (hasSpeech) {
            state.silenceRunSamples = 0;
        } else {
            // Silent frames add frames times the detector step: 4 frames of 160 add 640 samples,
            // and warm-up frames add nothing.
            state.silenceRunSamples += (result.silenceFrames + result.speechFrames) * result.sampleOffset;
        }

        // True only on the call where speech first appears; inSession then stays true until a
        // state reset.
        state.sessionStartedInFrame = hasSpeech && !state.inSession;
        state.inSession = state.inSession || hasSpeech;
        if (state.inSession) {
            this.state.endpointReached = listener.shouldEnd(this.state);
        } else {
            // Before a session, every consumed sample counts toward the no-speech limit that makes
            // process report onEnd.
            this.state.totalSilenceSamples += consumed;
            this.state.minLengthMet = this.state.totalSilenceSamples >= minSpeechSamples;
        }
    }

    @Override
    public void process(short[] pcm, int flag, VadListener listener, Object extra) {
        boolean timedOut;
        int length = pcm.length;
        // Samples left in rawQueue from earlier calls, needed to locate where this call's consumed
        // audio began.
        int frameOffset = this.rawQueue.available();
        try {
            timedOut = this.processFrame(pcm);
            this.sampleOffset += length;
        } catch (VadException e) {
            e.printStackTrace();
            listener.onError(-1, e, extra);
            return;
        }

        // Input flag: bit 0 ends the session, bit 1 resets the processor afterwards.
        boolean resetNow = this.state.endpointReached
                || ((flag & 1) != 0)
                || timedOut
                || this.state.minLengthMet;

        if (!this.state.inSession) {
            if (this.state.minLengthMet) {
                listener.onEnd(extra);
            }
        } else {
            // Output flag: bit 0 marks the session begin, bit 1 the session end.
            int resultFlag = 0;
            if (this.state.sessionStartedInFrame) {
                resultFlag = 1;
                // Start of the pre-roll: e.g. sampleOffset 11600 after a 1600-sample buffer, with
                // 240 carried over and 4000 of pre-roll, gives 11600-1600-240-4000 = 5760.
                this.state.sessionBeginOffset = sampleOffset - length - frameOffset - this.state.prerollSamples;
                Log.d("log_size","vad, sessionBeginOffsetSample0:" + this.state.sessionBeginOffset);
            }
            if (resetNow) {
                resultFlag |= 2;
            }
            // At the end the length is rounded up so no tail is left behind; otherwise it is
            // rounded down and the remainder waits.
            short[] speech = allocSpeechBuffer(this.frameStep, resetNow);
            if (speech == null) {
                // onSpeech is still called on every in-session call, with an empty array when
                // nothing aligned is ready.
                speech = new short[0];
            }

            Log.d("log_size","vad, sessionBeginOffsetSample1:" + this.state.sessionBeginOffset);
            listener.onSpeech(speech, resultFlag,
                    state.sessionBeginOffset,
                    state.sessionBeginOffset + state.sessionSamples - 1,
                    extra
            );
        }
        if (resetNow) {
            // A timeout keeps frameCount, so the detector does not seed its statistics again;
            // other ends restart the warm-up on the next call.
            state.reset(timedOut);
        }
        // Bit 1 also clears all queues and fully resets state, keeping sampleOffset.
        if ((flag & 2) != 0) {
            this.reset(-1);
        }
    }

    /**
     * Resets session state and clears all queues.
     *
     * @param offset Absolute sample offset of the next input; negative keeps the previous offset.
     */
    public void reset(int offset) {
        if (offset >= 0) {
            this.sampleOffset = offset;
        }
        this.rawQueue.clear();
        this.vadQueue.clear();
        this.speechQueue.clear();
        this.state.reset(false);
    }

    public interface Criterion {
        boolean shouldEnd(VadState state);
    }

    public static class VadException extends Exception {
        public VadException(String message) {
            super(message);
        }
    }
}
