package com.evrovan.speech.framework.audiosource;

import android.content.Context;

/**
 * A recorder of the device microphone.
 */
public class DefaultAudioRecorder extends AudioRecorder {
    public DefaultAudioRecorder(Context context) {
        super(new AndroidAudioSource(context));
    }
}
