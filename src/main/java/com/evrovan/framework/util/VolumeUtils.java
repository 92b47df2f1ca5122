package com.evrovan.framework.util;

/**
 * Amplitude measures for 16-bit audio blocks and a dB-to-level lookup table.
 */
public class VolumeUtils {

    /**
     * Average absolute amplitude of a block of shorts, scaled to a tenth of full range.
     *
     * @param buffer The short array of audio data.
     * @return An average amplitude of the data contained in the buffer.
     */
    public static float averageAmplitude(short[] buffer) {
        double sum = 0;
        for (short b : buffer) {
            sum += Math.abs(b);
        }

        // An empty buffer gives 0/0, which is NaN; a mean absolute sample of 3276.7 gives 1.0.
        return (float) (sum / ((double) Short.MAX_VALUE * buffer.length * 0.1));
    }

    /**
     * Average amplitude of a block of shorts, clamped to 1 and mapped to a byte.
     *
     * @param buffer The short array of audio data.
     * @return An amplitude level between 0 and 127.
     */
    public static byte amplitudeLevel(short[] buffer) {
        double val = Math.min(1, averageAmplitude(buffer));

        // NaN casts to 0; an average of 0.5 gives 63.
        return (byte)(val * Byte.MAX_VALUE);
    }

    public static final double[] levelTable = new double[400];
    public static double tableStep = -0.20050125313283207;
    public static double tableStepInverse = 1.0 / tableStep;
    static {
        // -80 dB is 0.0001 linear; it maps to 0 and 0 dB maps to 1 before the square root.
        double normMaxVal = dbToLinear(-80);
        double normRange = 1.0 / (1.0 - normMaxVal);
        for (int i = 0; i < levelTable.length; i++) {
            double val = i * tableStep;
            // Entry 0 is 0 dB, so it is 1.0; entries fall as i grows.
            levelTable[i] = Math.pow((dbToLinear(val) - normMaxVal) * normRange, 0.5);
        }
    }

    public static double dbToLinear(double dB) {
        return Math.pow(10.0, 0.05 * dB);
    }
}
