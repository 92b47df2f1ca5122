/*
 * Captures from the microphone at 16000 Hz, mono, 16-bit, through one AudioRecord that start
 * creates and stop releases. start builds the recorder only when none exists, so a start after
 * stop makes a new one. read takes the current recorder under the lock but reads outside it, so a
 * blocking read does not hold the lock that stop needs. Headset state is asked of the AudioManager
 * on each call.
 */
package com.evrovan.speech.framework.audiosource;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * The device microphone through AudioRecord: 16 kHz, mono, PCM16.
 */
public class AndroidAudioSource implements AudioSource {
    private static final int SAMPLE_RATE = 16000;
    private final AudioManager audioManager;
    /**
     * Example: 16000 / 10 samples times 2 bytes is 3200; with a device minimum of 1280 bytes the
     * size is 3200.
     */
    private final int bufferSize;
    private AudioRecord record;

    public AndroidAudioSource(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // At least 100 ms a read, and at least what the device needs.
        bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 10 * 2);
    }

    @Override
    public int getSampleRate() {
        return SAMPLE_RATE;
    }

    @Override
    public int getBufferSize() {
        return bufferSize;
    }

    @Override
    public int getBytesPerSample() {
        // Matches ENCODING_PCM_16BIT: one mono sample is two bytes.
        return 2;
    }

    @Override
    public AudioFormat getFormat() {
        return new AudioFormat.Builder().setSampleRate(SAMPLE_RATE)
                .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT).build();
    }

    @Override
    public synchronized void start() throws Exception {
        if (record == null) {
            // The recorder's internal buffer is twice one read, e.g. 6400 bytes for a 3200-byte
            // read.
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
            // A recorder that failed to initialise is released and dropped, so the next start
            // tries afresh instead of reusing it.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                record = null;
                throw new IllegalStateException("microphone unavailable");
            }
        }
        record.startRecording();
    }

    @Override
    public int read(short[] buffer, int off, int len) {
        AudioRecord r;
        synchronized (this) {
            r = record;
        }
        // With no recorder, before start or after stop, the read returns ERROR_INVALID_OPERATION,
        // a negative code that ends AudioRecorder's read loop.
        return r == null ? AudioRecord.ERROR_INVALID_OPERATION : r.read(buffer, off, len);
    }

    @Override
    public synchronized void stop() {
        if (record != null) {
            record.stop();
            record.release();
            record = null;
        }
    }

    @Override
    public int getHeadsetType() {
        // Bluetooth SCO is checked first, so with both kinds of headset on the result is 1.
        if (audioManager.isBluetoothScoOn()) {
            return 1;
        }
        return audioManager.isWiredHeadsetOn() ? 2 : 0;
    }
}
