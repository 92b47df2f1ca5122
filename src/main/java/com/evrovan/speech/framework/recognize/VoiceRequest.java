package com.evrovan.speech.framework.recognize;

import com.evrovan.speech.framework.request.Request;
import com.evrovan.speech.framework.request.SpeechRequest;
import com.evrovan.speech.framework.sender.SpeechSegment;
import com.evrovan.speech.framework.upload.UploadPacket;

/**
 * One packet of a part: its audio, its number in the part (1..n) and the part it belongs to,
 * named by the sample the part starts at.
 */
public class VoiceRequest implements UploadPacket, SpeechRequest, Request, SpeechSegment {
    private final long taskId;
    private final long start;
    private final long end;
    private final int sequenceNo;
    private final boolean last;
    private final byte[] data;
    private volatile boolean finished;

    public VoiceRequest(long taskId, long start, long end, int sequenceNo, boolean last, byte[] data) {
        this.taskId = taskId;
        this.start = start;
        this.end = end;
        this.sequenceNo = sequenceNo;
        this.last = last;
        this.data = data;
        this.finished = last;
    }

    /**
     * The number of the part within its sender.
     */
    @Override
    public long getTaskId() {
        return taskId;
    }

    @Override
    public long getPartId() {
        return start;
    }

    public long getToken() {
        return start;
    }

    @Override
    public long getStartTime() {
        return start;
    }

    @Override
    public long getStartPoint() {
        return start;
    }

    @Override
    public long getPartNo() {
        return start;
    }

    /**
     * Samples from the part's start to the end of this packet's audio.
     */
    @Override
    public long getLength() {
        return end - start;
    }

    @Override
    public long getDuration() {
        return end - start;
    }

    @Override
    public int getSequenceNo() {
        return sequenceNo;
    }

    @Override
    public boolean isLast() {
        return last;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    /**
     * True for the last callback of the part: the answer to its last packet, or its failure.
     */
    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public boolean isActive() {
        return finished;
    }

    public void setFinished() {
        finished = true;
    }
}
