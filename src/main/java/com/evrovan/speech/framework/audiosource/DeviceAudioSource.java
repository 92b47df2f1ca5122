package com.evrovan.speech.framework.audiosource;

import android.content.Context;

/**
 * The device microphone, under the name TranslationActivity uses.
 */
public class DeviceAudioSource extends AndroidAudioSource {
    public DeviceAudioSource(Context context) {
        super(context);
    }
}
