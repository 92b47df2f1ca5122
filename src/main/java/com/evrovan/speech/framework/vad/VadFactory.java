package com.evrovan.speech.framework.vad;

import android.os.Build;
import android.text.TextUtils;

/**
 * Creates VadProcessor instances configured for different endpoint strategies.
 */
public class VadFactory {
    /**
     * Creates a VadProcessor with the specified parameters.
     *
     * @param sampleRate        Audio sample rate.
     * @param chunkSize         Alignment unit, in shorts, of the audio passed to onSpeech.
     * @param firstSampleOffset Absolute sample index of the first input sample.
     * @param minSpeechMs       Length of leading audio without speech after which onEnd is reported.
     * @param criterion         Criterion that decides when to end the session.
     * @param timeoutMs         Maximum session length; <=0 uses 30s.
     * @param updateInterval    Base size of the internal queues in shorts; <=0 uses 10240.
     * @param simpleAllocator   `true` uses SimpleAllocator, `false` uses ObjectPool.
     * @return VadProcessor instance.
     */
    public static VadProcessor create(
            int sampleRate,
            int chunkSize,
            long firstSampleOffset,
            long minSpeechMs,
            VadSession.Criterion criterion,
            long timeoutMs,
            int updateInterval,
            boolean simpleAllocator
    ) {
        // Raises the energy floor by 5 dB on one device model. Frames below the floor always count
        // as silence.
        final boolean mIsNexus4 = TextUtils.equals(Build.MODEL, "Nexus 4");
        final double energyFloorDb = mIsNexus4 ? 55.0 : 50.0;

        // frameSize is 25 ms of audio and frameStep is 10 ms. At 16000 Hz that is 400 and 160
        // samples.
        final int frameSize = sampleRate / 40;
        final int frameStep = sampleRate / 100;

        // The detector uses a 512-point FFT, so frameSize must stay within 512 samples (sampleRate
        // up to 20480). The band edges at 2, 4 and 6 kHz need sampleRate of at least 12000.
        VadDetector detector = new VadDetector(sampleRate, frameSize, frameStep, 0.8, 0.995, 0.96, 0.96, 2.2, 2.5, 3.5, 4.0, 512, 8, 20, energyFloorDb);
        if (timeoutMs <= 0L) {
            timeoutMs = 30_000L;
        }

        // One analysis frame plus 20 steps. At 16 kHz this is 400 + 3200 = 3600.
        final int minUpdateInterval = frameSize + frameStep * 20;
        if (updateInterval <= 0) {
            updateInterval = 10240;
        }
        // At 16 kHz with the default interval: pre-roll queue 10240 + 3600 = 13840, raw queue
        // 10240 + 20480 = 30720.
        final int sessionSpeechBufferSize = updateInterval + minUpdateInterval;
        final int defaultVadBufferSize = Math.max(frameSize, updateInterval) + updateInterval * 2;
        // Argument order matters. The raw queue gets defaultVadBufferSize and the pre-roll queue
        // gets sessionSpeechBufferSize. The speech queue gets the sum of both plus chunkSize, so
        // it can take a drained pre-roll together with a full raw frame. chunkSize becomes the
        // session's alignment unit.
        return new VadSession(detector,
                sampleRate,
                timeoutMs,
                sessionSpeechBufferSize + chunkSize + defaultVadBufferSize,
                chunkSize,
                defaultVadBufferSize,
                sessionSpeechBufferSize,
                minSpeechMs,
                criterion,
                firstSampleOffset,
                simpleAllocator);
    }

    /**
     * Creates a VadProcessor configured to end once the trailing silence reaches a fixed length.
     *
     * @param sampleRate        Audio sample rate.
     * @param chunkSize         Alignment unit, in shorts, of the audio passed to onSpeech.
     * @param firstSampleOffset Absolute sample index of the first input sample.
     * @param timeoutMs         Maximum session length; <=0 uses 30s.
     * @param updateInterval    Base size of the internal queues in shorts; <=0 uses 10240.
     * @param simpleAllocator   `true` uses SimpleAllocator, `false` uses ObjectPool.
     * @param minSpeechMs       Trailing silence length in milliseconds; <=0 uses 300ms.
     * @return VadProcessor instance.
     */
    public static VadProcessor createWithMinSpeech(
            int sampleRate,
            int chunkSize,
            long firstSampleOffset,
            long timeoutMs,
            int updateInterval,
            boolean simpleAllocator,
            long minSpeechMs
    ) {
        // Here minSpeechMs is the trailing silence length. The leading no-speech limit passed to
        // create is fixed at 1000 ms.
        long resolvedSpeechMs = minSpeechMs;
        if (minSpeechMs <= 0L) {
            resolvedSpeechMs = 300L;
        }
        return create(sampleRate,
                chunkSize,
                firstSampleOffset,
                1000L,
                new SpeechLengthCriterion(resolvedSpeechMs, sampleRate),
                timeoutMs,
                updateInterval,
                simpleAllocator);
    }

    /**
     * Creates a VadProcessor with adaptive silence threshold.
     * Starts with base threshold and gradually decreases towards minimum threshold over timeout period.
     *
     * @param sampleRate        Audio sample rate.
     * @param chunkSize         Alignment unit, in shorts, of the audio passed to onSpeech.
     * @param firstSampleOffset Absolute sample index of the first input sample.
     * @param timeoutMs         Maximum session length; also the period over which the threshold decreases.
     * @param updateInterval    Base size of the internal queues in shorts; <=0 uses 10240.
     * @param simpleAllocator   `true` uses SimpleAllocator, `false` uses ObjectPool.
     * @param baseSilenceMs     Base silence threshold to start with.
     * @param minSilenceMs      Minimum silence threshold.
     * @return VadProcessor instance.
     */
    public static VadProcessor createWithSilence(
            int sampleRate,
            int chunkSize,
            long firstSampleOffset,
            long timeoutMs,
            int updateInterval,
            boolean simpleAllocator,
            long baseSilenceMs,
            long minSilenceMs
    ) {
        // A timeoutMs <= 0 uses 30 s for both the criterion and the session limit.
        if (timeoutMs <= 0L) {
            timeoutMs = 30_000L;
        }
        return create(sampleRate,
                chunkSize,
                firstSampleOffset,
                1000L,
                new AdaptiveSilenceCriterion(baseSilenceMs, minSilenceMs, sampleRate, timeoutMs),
                timeoutMs,
                updateInterval,
                simpleAllocator);
    }

    /**
     * Criterion that ends the session once the trailing silence reaches a fixed length.
     */
    public static class SpeechLengthCriterion implements VadSession.Criterion {
        private final long minSpeechSamples;

        public SpeechLengthCriterion(long minSpeechMs, int sampleRate) {
            // int times long is computed in long, so large values cannot overflow int. Example:
            // 16000 Hz and 300 ms give 4800 samples.
            this.minSpeechSamples = sampleRate * minSpeechMs / 1000L;
        }

        @Override
        public boolean shouldEnd(VadState state) {
            // silenceRunSamples grows in whole frame steps and returns to 0 on any buffer with
            // speech.
            return state.silenceRunSamples >= minSpeechSamples;
        }
    }

    /**
     * Criterion with adaptive silence threshold that decreases over time.
     * Starts with base threshold and gradually decreases towards minimum threshold at timeout.
     */
    public static class AdaptiveSilenceCriterion implements VadSession.Criterion {
        private final long baseSilenceSamples;
        private final long minSilenceSamples;
        private final long timeoutSamples;

        /**
         * Creates an adaptive-threshold criterion.
         *
         * @param baseSilenceMs Base silence threshold in milliseconds to start with
         * @param minSilenceMs  Minimum silence threshold in milliseconds
         * @param sampleRate    Audio sample rate
         * @param timeoutMs     Total timeout in milliseconds; threshold decreases from base towards min by this time
         */
        public AdaptiveSilenceCriterion(long baseSilenceMs, long minSilenceMs, int sampleRate, long timeoutMs) {
            // Example at 16 kHz: base 800 ms gives 12800 samples, min 300 ms gives 4800, timeout
            // 10 s gives 160000.
            this.baseSilenceSamples = sampleRate * baseSilenceMs / 1000L;
            this.minSilenceSamples = sampleRate * minSilenceMs / 1000L;
            this.timeoutSamples = sampleRate * timeoutMs / 1000L;
        }

        @Override
        public boolean shouldEnd(VadState state) {
            // sessionSamples includes the pre-roll, so the pre-roll counts toward the timeout.
            long remainingSamples = timeoutSamples - state.sessionSamples;
            if (remainingSamples <= 0) {
                return true;
            }
            // Integer division, and at least 1 since remainingSamples is positive and no larger
            // than timeoutSamples. Example: at sessionSamples 100000, 160000 / 60000 = 2, so the
            // threshold is max(12800 / 2, 4800) = 6400.
            long ratio = timeoutSamples / remainingSamples;
            long currentSilenceSamples = Math.max(baseSilenceSamples / ratio, minSilenceSamples);
            return state.silenceRunSamples >= currentSilenceSamples;
        }
    }
}
