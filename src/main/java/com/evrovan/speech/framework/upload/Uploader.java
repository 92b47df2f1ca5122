package com.evrovan.speech.framework.upload;

import com.evrovan.speech.framework.recognize.RecognitionListener;
import com.evrovan.speech.framework.recognize.VoiceRequest;

/**
 * Sends packets to a server, trying failed ones again.
 */
public interface Uploader {
    /**
     * Bytes of audio per packet.
     */
    int getMaxPacketLength();

    /**
     * Sends the packet on the calling thread and tells the listener how it went; no attempt
     * starts after deadline (System.currentTimeMillis). Returns true when the server answered.
     */
    boolean send(VoiceRequest packet, RecognitionListener listener, long deadline);
}
