/* Stand-in (stubs/): the builder of the native LAME MP3 encoder (com.naman14.androidlame, its obfuscated
   names), handing on to jump3r, a pure-Java LAME (de.sciss:jump3r). */
package com.naman14.androidlame;

public class LameBuilder {
    int inSampleRate = 44100;
    int outChannels = 2;
    int outBitrate = 128;

    /** setInSampleRate */
    public LameBuilder a(int sampleRate) {
        inSampleRate = sampleRate;
        return this;
    }

    /** setOutChannels */
    public LameBuilder d(int channels) {
        outChannels = channels;
        return this;
    }

    /** setOutBitrate, in kbit/s */
    public LameBuilder c(int kbps) {
        outBitrate = kbps;
        return this;
    }

    /** setOutSampleRate: the output keeps the input's rate here */
    public LameBuilder b(int sampleRate) {
        return this;
    }

    /** build */
    public AndroidLame a() {
        return new AndroidLame(this);
    }
}
