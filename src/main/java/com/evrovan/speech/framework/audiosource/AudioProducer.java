package com.evrovan.speech.framework.audiosource;

/**
 * What hands audio to an AudioSourceListener.
 */
public interface AudioProducer {
    AudioSource getSource();
}
