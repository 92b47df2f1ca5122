/*
 * Classifies overlapping PCM frames as speech or silence from their energy and spectrum.
 * processFrames slides a frameSize window forward by frameStep and weights it with window. It then
 * runs the table-driven fft prepared by initTables, smooths the power spectrum over neighbouring
 * bins, and compares it per bin with tracked noise statistics in four frequency bands. Those
 * statistics live in fields that persist across detect calls, so each call continues from what the
 * previous one left. The first warmupFrames frames of a preRoll call only seed them.
 */
package com.evrovan.speech.framework.vad;

import java.util.Arrays;

public class VadDetector {
    /**
     * Scratch pair reused by detect: slot 0 receives the silence count and slot 1 the speech
     * count, both zeroed before each run.
     */
    private final int[] counts = {0, 0};
    /**
     * Per-band scratch: first the counts of bins passing the band threshold, then those counts as
     * fractions of each band's bin count.
     */
    private final double[] bandRatios = {0.0, 0.0, 0.0, 0.0};

    public static class DetectResult {
        public int speechFrames;
        public int silenceFrames;

        /**
         * 每个帧步长对应的样本数。
         */
        public long sampleOffset;
    }

    private final int sampleRate;
    private final int warmupFrames;

    private final double noiseDecay;
    private final double riseMargin;
    private final double riseDecay;

    /**
     * Frames whose mean-square energy in dB is below this are silence whatever their spectrum; 50
     * dB means a mean square of 100000, an RMS of about 316 in raw sample units.
     */
    private final double energyFloorDb;//55d if model is Nexus 4, else 50d in VadFactory.

    private final int frameSize;
    private final double smoothingAlpha;
    private final int frameStep;
    private final int fftSize;
    private final int halfSize;
    private final int lowBinEnd;
    private final int midBinEnd;
    private final int highBinEnd;
    private final double band0Threshold;
    private final double band1Threshold;
    private final double band2Threshold;
    private final double band3Threshold;
    private final long startOffset;
    private final int fftOrder;
    /**
     * bitReverse maps each index to its bit-reversed position over fftOrder bits; the sin and cos
     * tables hold the fftSize/2 twiddle angles 2πi/fftSize.
     */
    private final int[] bitReverse;
    private final double[] sinTable;
    private final double[] cosTable;
    /**
     * Only the first frameSize slots are written per frame; the rest keep their initial zeros as
     * zero padding, which needs frameSize <= fftSize.
     */
    private final double[] windowedInput;
    private final double[] realPart;
    private final double[] imagPart;

    private final double[] power;
    private final double[] smoothedPower;
    /**
     * Per-bin spectrum smoothed over frames with smoothingAlpha; during warm-up it is seeded as
     * the mean of the warm-up frames.
     */
    private final double[] noiseFloor;
    /**
     * Per-bin tracked minimum of noiseFloor: it follows a drop at once and rises slowly.
     */
    private final double[] minFloor;
    private final double[] prevNoiseFloor;
    /**
     * Per-bin smoothed ratio of noiseFloor to minFloor; a bin counts toward speech when it reaches
     * its band threshold.
     */
    private final double[] ratio;

    private final double[] window;

    private final int halfWindow;
    private final double[] smoothWindow;

    public VadDetector(
            int sampleRate,
            int frameSize,
            int frameStep,
            double smoothingAlpha,
            double riseDecay,
            double riseMargin,
            double noiseDecay,
            double band0Threshold,
            double band1Threshold,
            double band2Threshold,
            double band3Threshold,
            int fftSize,
            int halfWindow,
            int warmupFrames, double energyFloorDb) {
        this.sampleRate = sampleRate;
        this.frameSize = frameSize;
        this.frameStep = frameStep;
        this.startOffset = (long) frameStep;
        this.smoothingAlpha = smoothingAlpha;
        this.riseDecay = riseDecay;
        this.riseMargin = riseMargin;
        this.noiseDecay = noiseDecay;
        this.warmupFrames = warmupFrames;

        this.energyFloorDb = energyFloorDb;
        this.window = new double[this.frameSize];
        for (int i = 0; i < this.frameSize; i++) {
            // Hamming-shaped weights evaluated at half-sample offsets (2i+1)π/N, symmetric over
            // the frame.
            window[i] = 0.54 - 0.46 * Math.cos((2 * i + 1) * 3.1415926 / this.frameSize);
        }

        this.fftSize = fftSize;
        this.halfSize = fftSize / 2 + 1;
        // Band edges as bin indices, truncated by integer division: fftSize 512 at 16000 Hz gives
        // 64, 128 and 192, i.e. 2, 4 and 6 kHz.
        this.lowBinEnd = fftSize * 2000 / this.sampleRate;
        this.midBinEnd = fftSize * 4000 / this.sampleRate;
        this.highBinEnd = fftSize * 6000 / this.sampleRate;

        this.band0Threshold = band0Threshold;
        this.band1Threshold = band1Threshold;
        this.band2Threshold = band2Threshold;
        this.band3Threshold = band3Threshold;

        this.bitReverse = new int[this.fftSize];
        this.sinTable = new double[this.fftSize / 2];
        this.cosTable = new double[this.fftSize / 2];
        this.windowedInput = new double[this.fftSize];
        this.realPart = new double[this.fftSize];
        this.imagPart = new double[this.fftSize];
        this.power = new double[halfSize];
        this.smoothedPower = new double[halfSize];

        this.noiseFloor = new double[halfSize];
        this.minFloor = new double[halfSize];
        this.prevNoiseFloor = new double[halfSize];
        this.ratio = new double[halfSize];
        for (int i = 0; i < halfSize; i++) {
            ratio[i] = 1d;
        }

        this.halfWindow = halfWindow;
        // Triangular weights of length 2*halfWindow+1: with halfWindow 8 they rise 1/9, 2/9 … 8/9
        // to 1 at the centre and fall back symmetrically.
        this.smoothWindow = new double[2 * halfWindow + 1];
        double avg = 1.0 / (halfWindow + 1);
        for (int i = 0; i < halfWindow; i++) {
            smoothWindow[i] = (i + 1) * avg;
            smoothWindow[2 * halfWindow - i] = (i + 1) * avg;
        }
        smoothWindow[halfWindow] = 1.0;

        this.fftOrder = initTables(fftSize);
    }

    private int initTables(int fftSize) {
        // 计算fft点数对应的以2为底的阶数
        int k = 0;
        int n = 1;
        // k becomes the smallest exponent with 2^k >= fftSize, 9 for 512; the bit-reversed indices
        // stay inside the arrays only when fftSize is itself a power of two.
        while (n < fftSize) {
            n *= 2;
            k++;
        }

        for (int i = 0; i < fftSize; i++) {
            bitReverse[i] = 0;
            int j = i;
            for (int l = 0; l < k; l++) {
                bitReverse[i] = (bitReverse[i] << 1) | (j & 1);
                j = j >> 1;
            }
        }

        int fftSize2 = fftSize / 2;
        double theta = 6.2831852 / fftSize;
        for (int i = 0; i < fftSize2; i++) {
            sinTable[i] = Math.sin(theta * i);
            cosTable[i] = Math.cos(theta * i);
        }
        return k;
    }

    /**
     * In-place radix-2 decimation-in-time transform of a real input: samples go to bit-reversed
     * slots with zero imaginary parts, then fftOrder butterfly stages combine them; d1/d2 multiply
     * by e^(-jθ), giving the forward DFT.
     */
    private void fft(double[] realInput, double[] outReal, double[] outImag) {
        for (int i = 0; i < fftSize; i++) {
            outReal[bitReverse[i]] = realInput[i];
            outImag[bitReverse[i]] = 0;
        }
        int fftSize2 = fftSize / 2;
        int i1 = 1;
        // i1 is the butterfly half-width and fftSize2 is both the group count and the twiddle
        // stride; at 512 points the first stage has 256 groups of width 2, and the last has one
        // group with stride 1.
        for (int l = 1; l <= fftOrder; l++) {
            int j1 = 0;
            int k1 = j1 + i1;
            for (int block = 0; block < fftSize2; block++) {
                for (int i2 = 0; i2 < i1; i2++) {
                    double d1 = outReal[k1] * cosTable[i2 * fftSize2] + outImag[k1] * sinTable[i2 * fftSize2];
                    double d2 = outImag[k1] * cosTable[i2 * fftSize2] - outReal[k1] * sinTable[i2 * fftSize2];
                    outReal[k1] = outReal[j1] - d1;
                    outImag[k1] = outImag[j1] - d2;
                    outReal[j1] = outReal[j1] + d1;
                    outImag[j1] = outImag[j1] + d2;
                    j1++;
                    k1++;
                }
                j1 = k1;
                k1 = j1 + i1;
            }
            fftSize2 = fftSize2 >> 1;
            i1 = i1 << 1;
        }
    }

    /**
     *
     * @param preRoll    Accumulate the initial noise estimate from the first frames (true on the first call after a reset).
     * @param inputFrame Input shorts.
     * @param length     Number of shorts in inputFrame.
     * @param result     Receives the silence and speech frame counts of inputFrame.
     * @return           The length of shorts in `inputFrame` can be consumed.
     */
    public int detect(boolean preRoll, short[] inputFrame, int length, DetectResult result) {
        int processed = 0;
        // Null or empty input returns 0 and leaves result untouched.
        if (inputFrame != null && length != 0) {
            counts[0] = 0;
            counts[1] = 0;
            // Returns how many leading samples its frames advanced over; the rest, including the
            // partial last frame, are unprocessed, and VadSession keeps them for its next call.
            processed = processFrames(preRoll, inputFrame, length, counts);
            int silenceFrames = counts[0];
            int speechFrames = counts[1];
            result.silenceFrames = silenceFrames;
            result.speechFrames = speechFrames;
            result.sampleOffset = startOffset;
        }
        return processed;
    }

    private int processFrames(boolean isWarmup, short[] pcm, int length, int[] frameCounts) {
        int silenceFrameCount = 0;
        int speechFrameCount = 0;
        int totalFrames = 0;
        int frameNum2 = 0;

        // Frames must end strictly before length: length 1024, frameSize 400 and step 160 give
        // frames at 0, 160, 320 and 480, and 640 is returned.
        while (frameSize + frameNum2 < length) {
            totalFrames++;
            double pcmPower = 0.0D;

            for (int frameIdx = 0; frameIdx < frameSize; frameIdx++) {
                int pcmValue = pcm[frameIdx + (frameNum2)];
                this.windowedInput[frameIdx] = ((double) pcmValue) * window[frameIdx];
                pcmPower += (double) (pcmValue * pcmValue);
            }

            // The small constant keeps log10 finite for an all-zero frame.
            double energyDb = 10d * Math.log10(pcmPower / (double) this.frameSize + 2.2204e-16);
            this.fft(this.windowedInput, realPart, imagPart);
            // The DC bin is zeroed so a constant offset in the signal adds no power.
            this.power[0] = 0;
            for (int frameIdx = (1); frameIdx < this.halfSize; frameIdx++){
                this.power[frameIdx] = this.realPart[frameIdx] * realPart[frameIdx]
                        + this.imagPart[frameIdx] * imagPart[frameIdx];
            }

            int i;
            int j;
            // Left edge: these bins lack a full left neighbourhood, so the sum starts at bin 0 and
            // is divided by the weights actually used.
            for (i = 1; i < this.halfWindow; ++i) {
                this.smoothedPower[i] = 0.0D;
                double windowCount = 0.0D;

                for (j = 0; j <= this.halfWindow + i; ++j) {
                    this.smoothedPower[i] = this.smoothedPower[i] + this.power[j] * this.smoothWindow[j - i + halfWindow];
                    windowCount = windowCount + this.smoothWindow[j - i + halfWindow];
                }

                this.smoothedPower[i] = this.smoothedPower[i] / windowCount;
            }

            for (i = this.halfWindow; i < this.halfSize - 1 - this.halfWindow; ++i) {
                this.smoothedPower[i] = 0.0D;
                double windowCount = 0.0D;

                for (j = i - this.halfWindow; j <= this.halfWindow + i; ++j) {
                    this.smoothedPower[i] = this.smoothedPower[i] + this.power[j] * this.smoothWindow[j - i + halfWindow];
                    windowCount = windowCount + this.smoothWindow[j - i + halfWindow];
                }

                this.smoothedPower[i] = this.smoothedPower[i] / windowCount;
            }

            // Right edge stops at bin halfSize-1; with halfWindow at least 1, smoothedPower[0] and
            // smoothedPower[halfSize-1] are never written and stay 0.
            for (i = this.halfSize - 1 - this.halfWindow; i < this.halfSize - 1; ++i) {
                this.smoothedPower[i] = 0.0D;
                double windowCount = 0.0D;

                for (j = i - this.halfWindow; j < this.halfSize; ++j) {
                    this.smoothedPower[i] = this.smoothedPower[i] + this.power[j] * this.smoothWindow[j - i + halfWindow];
                    windowCount = windowCount + this.smoothWindow[j - i + halfWindow];
                }

                this.smoothedPower[i] = this.smoothedPower[i] / windowCount;
            }

            int bin;
            // Only on a preRoll call and only for its first warmupFrames frames, each frame adds
            // 1/warmupFrames of its spectrum to all three statistics; these frames count as
            // neither speech nor silence.
            if (isWarmup && totalFrames <= warmupFrames) {
                for (bin = 0; bin < this.halfSize; ++bin) {
                    this.noiseFloor[bin] = this.noiseFloor[bin] + this.smoothedPower[bin] / (double) this.warmupFrames;
                    this.minFloor[bin] = this.minFloor[bin] + this.smoothedPower[bin] / (double) this.warmupFrames;
                    this.prevNoiseFloor[bin] = this.prevNoiseFloor[bin] + this.smoothedPower[bin] / (double) this.warmupFrames;
                }
            } else {
                for (bin = 0; bin < this.halfSize; ++bin) {
                    this.noiseFloor[bin] = this.smoothingAlpha * this.noiseFloor[bin] + (1.0D - this.smoothingAlpha) * this.smoothedPower[bin];
                }

                for (bin = 0; bin < this.halfSize; ++bin) {
                    // Above the minimum, the minimum rises slowly toward noiseFloor plus
                    // riseMargin/(1-riseMargin) times its change since the previous frame;
                    // otherwise it drops straight to noiseFloor.
                    if (this.minFloor[bin] < this.noiseFloor[bin]) {
                        this.minFloor[bin] = this.riseDecay * this.minFloor[bin] + (1.0D - this.riseDecay) * (this.noiseFloor[bin] - this.riseMargin * this.prevNoiseFloor[bin]) / (1.0D - this.riseMargin);
                    } else {
                        this.minFloor[bin] = this.noiseFloor[bin];
                    }
                }

                for (bin = 0; bin < this.halfSize; ++bin) {
                    // The epsilon keeps a zero minimum from dividing by zero; noiseDecay smooths
                    // the ratio over frames.
                    this.ratio[bin] = this.noiseDecay * this.ratio[bin] + (1.0D - this.noiseDecay) * (this.noiseFloor[bin] / (this.minFloor[bin] + 2.2204e-16));
                }

                Arrays.fill(bandRatios, 0.0D);

                int bandIdx;
                // Band 0 starts at bin 1 because bin 0 is zeroed, and its count is later divided
                // by lowBinEnd-1.
                for (bandIdx = 1; bandIdx < this.lowBinEnd; ++bandIdx) {
                    if (this.ratio[bandIdx] >= this.band0Threshold) {
                        ++bandRatios[0];
                    }
                }

                for (bandIdx = this.lowBinEnd; bandIdx < this.midBinEnd; ++bandIdx) {
                    if (this.ratio[bandIdx] >= this.band1Threshold) {
                        ++bandRatios[1];
                    }
                }

                for (bandIdx = this.midBinEnd; bandIdx < this.highBinEnd; ++bandIdx) {
                    if (this.ratio[bandIdx] >= this.band2Threshold) {
                        ++bandRatios[2];
                    }
                }

                for (bandIdx = this.highBinEnd; bandIdx <= halfSize - 2; ++bandIdx) {
                    if (this.ratio[bandIdx] >= this.band3Threshold) {
                        ++bandRatios[3];
                    }
                }

                boolean sonantFlag = false;
                // Share of passing bins from midBinEnd to halfSize-2; at 512 points the divisor is
                // 128.
                double highBandRatio = (bandRatios[2] + bandRatios[3]) / (double) (this.halfSize - 1 - this.midBinEnd);
                if (highBandRatio >= 0.5D) {
                    sonantFlag = true;
                }

                bandRatios[0] = bandRatios[0] / (double) (this.lowBinEnd - 1);
                bandRatios[1] = bandRatios[1] / (double) (this.midBinEnd - this.lowBinEnd);
                bandRatios[2] = bandRatios[2] / (double) (this.highBinEnd - this.midBinEnd);
                bandRatios[3] = bandRatios[3] / (double) (this.halfSize - 1 - this.highBinEnd);
                bandIdx = 0;

                for (int i1 = 0; i1 < 4; ++i1) {
                    if (bandRatios[i1] >= 0.3D) {
                        ++bandIdx;
                    }
                }

                // Enough energy is required first; a loud frame is still silence when no band
                // reaches 30% and the high-band share is under half.
                if (energyDb < this.energyFloorDb) {
                    ++silenceFrameCount;
                } else if (bandIdx < 1 && !sonantFlag) {
                    ++silenceFrameCount;
                } else {
                    ++speechFrameCount;
                }

                // Runs only after classified frames, so warm-up frames do not overwrite the seeded
                // prevNoiseFloor.
                System.arraycopy(this.noiseFloor, 0, this.prevNoiseFloor, 0, this.halfSize);
            }

            frameNum2 += this.frameStep;
        }

        frameCounts[0] = silenceFrameCount;
        frameCounts[1] = speechFrameCount;
        // A multiple of frameStep; 0 when length does not exceed frameSize.
        return frameNum2;
    }
}
