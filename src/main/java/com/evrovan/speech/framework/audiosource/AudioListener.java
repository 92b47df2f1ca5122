/*
 * Lets a listener written against the record-named callbacks receive AudioRecorder's buffers: each
 * AudioSourceListener call is forwarded by a default method to its onRecord counterpart, with the
 * producer replaced by its source.
 */
package com.evrovan.speech.framework.audiosource;

/**
 * AudioSourceListener under the names DictationRecognizer uses.
 */
public interface AudioListener extends AudioSourceListener {
    void onRecordStart(AudioSource source);

    void onRecordData(AudioSource source, Object data, long timestamp, long endPointMs, int flags);

    void onRecordError(AudioSource source, int code, Exception e, long endPointMs);

    @Override
    default void onAudioStart(AudioProducer producer) {
        onRecordStart(producer.getSource());
    }

    @Override
    default void onAudioData(AudioProducer producer, Object data, long newPos, long oldPos, int status) {
        // newPos and oldPos are passed on as timestamp and endPointMs, in that order.
        onRecordData(producer.getSource(), data, newPos, oldPos, status);
    }

    @Override
    default void onAudioError(AudioProducer producer, int code, Exception e, long pos) {
        onRecordError(producer.getSource(), code, e, pos);
    }
}
