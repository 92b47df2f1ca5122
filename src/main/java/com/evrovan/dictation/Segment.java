/*
 * Mutable record for one span of speech. It holds start and end times, an id, a weight and text,
 * plus a flag telling which time unit the times are in. Copies are shallow field copies made
 * through Object.clone.
 */
package com.evrovan.dictation;

public class Segment implements Cloneable {
    public long startTime;
    public long endTime;
    public long segmentId = -1;
    public long weight = 1;

    public boolean finalized;
    public String text = "";
    public String label;
    public boolean scaled = true;

    @Override
    protected Object clone() {
        return copy();
    }

    @Override
    public String toString() {
        return String.format("id:%d, s:%d, e:%d, txt:%s",
                segmentId, startTime, endTime, text);
    }

    /**
     * Prints the trace and returns null if super.clone throws.
     */
    protected Segment copy() {
        Segment clone = null;
        try {
            clone = (Segment)super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clone;
    }

    public Segment duplicate() {
        return copy();
    }

    /**
     * Switches the time values between the unscaled and the scaled unit (factor 16).
     * @param scale  true  unscaled -> scaled
     *               false scaled -> unscaled
     */
    public void setScaled(boolean scale) {
        // Only a change of the flag rescales, so repeating the same call does nothing. Dividing
        // truncates: 35 becomes 2, and scaling back gives 32, not 35.
        if (!scaled && scale) {
            scaled = true;
            startTime *= 16;
            endTime *= 16;
        } else if (scaled && !scale) {
            scaled = false;
            startTime /= 16;
            endTime /= 16;
        }
    }
}
