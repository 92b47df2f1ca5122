/*
 * Fixed-capacity byte buffer for one stretch of audio, with its start and end times, a used length
 * and first/last flags. Bytes come in through setVoiceData or appendData. reset clears the times,
 * length and flags but leaves the bytes in place. copy makes an independent duplicate, while
 * copyFrom overwrites this part from another, growing the buffer only when the other's is larger.
 */
package com.evrovan.framework.translation;

import android.util.Log;

/**
 * 一段语音数据，可在末尾追加数据，并记录本段音频的开始，结束时间
 */

public class VoicePart{
    private long startTime;
    private long endTime;
    private byte[] data;
    private int length;
    private boolean firstPart;
    private boolean lastPart;

    /**
     * Returns copy() rather than Object.clone, so the result has its own buffer.
     */
    @Override
    public Object clone() {
        return this.copy();
    }

    /**
     * Capacity is set here; appending and setting data never grow it, and writing past it makes
     * arraycopy throw.
     */
    public VoicePart(int voiceLength){
        data = new byte[voiceLength];
        reset();
    }

    public boolean isFirstPart() {
        return firstPart;
    }

    public boolean isLastPart() {
        return lastPart;
    }

    public byte[] getData(){
        return data;
    }

    public int getLength(){
        return length;
    }

    public void setLength(int length){
        this.length = length;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setStartTime(long startTime){
        this.startTime = startTime;
    }

    public void setEndTime(long endTime){
        this.endTime = endTime;
    }

    public void setPartFlags(boolean firstPart, boolean lastPart) {
        this.firstPart = firstPart;
        this.lastPart = lastPart;
    }


    /**
     * Copies data from startPos up to endPos into the start of the buffer; note the end comes
     * before the start. For example, start 100 and end 400 give a length of 300. Null data leaves
     * the part unchanged.
     */
    public void setVoiceData(byte[] data, int endPos, int startPos) {
        if(data != null){
            this.length = endPos - startPos;
            Log.d("VoicePartsStorage", "setVoiceData, input len:"+data.length+",offset:"+startPos+",voiceLength:"+length);
            System.arraycopy(data, startPos, this.data, 0, this.length);
        }
    }

    /**
     * Writes after the current length, so two appends of 200 bytes give a length of 400 if the
     * capacity allows it.
     */
    public void appendData(byte[] data, int length) {
        System.arraycopy(data, 0, this.data, this.length, length);
        this.length += length;
    }

    public void reset(){
        // -1 marks a time that has not been set yet.
        startTime = -1;
        endTime = -1;
        length = 0;
        firstPart = false;
        lastPart = false;
    }

    public VoicePart copy(){
        VoicePart copy = new VoicePart(this.data.length);
        copy.startTime = startTime;
        copy.endTime = endTime;
        copy.firstPart = firstPart;
        copy.lastPart = lastPart;
        copy.length = length;
        // The whole buffer is copied, not just the used length, so the copy keeps any bytes left
        // over from before.
        System.arraycopy(data, 0, copy.data, 0, data.length);
        return copy;
    }

    public VoicePart copyFrom(VoicePart part, boolean withData){
        startTime = part.startTime;
        endTime = part.endTime;
        firstPart = part.firstPart;
        lastPart = part.lastPart;
        // Without withData, only the times and flags are taken, and this part's length and bytes
        // stay as they are.
        if(withData){
            length = part.length;
            if(data.length < part.data.length)
                data = new byte[part.data.length];
            System.arraycopy(part.data, 0, data, 0, length);
        }
        return this;
    }

    @Override
    public String toString() {
        return String.format("start:%d,end:%d,data len:%d,firstPart:%b,lastPart:%b",
                startTime, endTime, getLength(), firstPart, lastPart);
    }
}
