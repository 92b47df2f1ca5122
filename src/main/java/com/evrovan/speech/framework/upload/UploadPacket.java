package com.evrovan.speech.framework.upload;

/**
 * A packet as the upload callbacks see it.
 */
public interface UploadPacket {
    boolean isFinished();

    long getTaskId();

    long getPartId();
}
