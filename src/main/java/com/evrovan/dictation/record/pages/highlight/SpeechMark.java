/*
 * One step on the highlight timeline: a byte type, a highlighted flag and a time that
 * HighlightManager sets when highlighting and resets to -1 when clearing.
 */
package com.evrovan.dictation.record.pages.highlight;

public class SpeechMark {
    private byte type;

    public SpeechMark(byte type, boolean highlighted, long time) {
        this.type = type;
        this.highlighted = highlighted;
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    private long time = -1;

    public byte getType() {
        return type;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }


    private boolean highlighted;

}
