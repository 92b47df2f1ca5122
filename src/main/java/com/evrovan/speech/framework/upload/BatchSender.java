package com.evrovan.speech.framework.upload;

import com.evrovan.speech.framework.recognize.RecognitionListener;
import com.evrovan.speech.framework.recognize.VoicePartSink;
import com.evrovan.speech.framework.recognize.VoiceRequest;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Cuts the chunks of each part into packets of the uploader's size, numbered 1..n, and sends them
 * in order on the calling thread; the last packet of a part goes when its last chunk comes. A
 * packet given up drops the rest of its part. Each part gets timeoutMs from its first chunk for
 * its attempts.
 */
public class BatchSender implements VoicePartSink {
    private final Uploader uploader;
    private final long timeoutMs;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private volatile boolean closed;
    private boolean inPart;
    private boolean failed;
    private long partStart;
    private long deadline;
    private long taskId;
    private int sequenceNo;

    public BatchSender(Uploader uploader, long timeoutMs) {
        this.uploader = uploader;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public synchronized void onVoicePart(RecognitionListener listener, long start, long end, byte[] data, int len,
                                         boolean first, boolean last) {
        if (closed) {
            return;
        }
        if (first || !inPart || start != partStart) {
            inPart = true;
            failed = false;
            partStart = start;
            sequenceNo = 0;
            taskId++;
            pending.reset();
            deadline = System.currentTimeMillis() + timeoutMs;
        }
        if (failed) {
            return;
        }
        pending.write(data, 0, len);
        byte[] bytes = pending.toByteArray();
        pending.reset();
        int max = uploader.getMaxPacketLength();
        int off = 0;
        // A closing part keeps at least one byte, or its only packet, for its last packet.
        while (bytes.length - off > max || (!last && bytes.length - off == max)) {
            if (!send(listener, end, Arrays.copyOfRange(bytes, off, off + max), false)) {
                failed = true;
                return;
            }
            off += max;
        }
        if (last) {
            inPart = false;
            send(listener, end, Arrays.copyOfRange(bytes, off, bytes.length), true);
        } else {
            pending.write(bytes, off, bytes.length - off);
        }
    }

    private boolean send(RecognitionListener listener, long end, byte[] data, boolean last) {
        if (closed) {
            return false;
        }
        VoiceRequest packet = new VoiceRequest(taskId, partStart, end, ++sequenceNo, last, data);
        return uploader.send(packet, listener, deadline);
    }

    @Override
    public void onFinish() {
        close();
    }

    /**
     * Sends nothing more; a packet on its way still gets its answer.
     */
    public void close() {
        closed = true;
    }
}
