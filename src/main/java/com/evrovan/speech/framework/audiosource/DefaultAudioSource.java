package com.evrovan.speech.framework.audiosource;

import android.content.Context;

/**
 * The device microphone, under the name TestActivity uses.
 */
public class DefaultAudioSource extends AndroidAudioSource {
    public DefaultAudioSource(Context context) {
        super(context);
    }
}
