/*
 * Makes 16 kHz mono 16-bit test audio. speak runs espeak-ng and then sox as external processes, so
 * both must be on the PATH, and it returns the samples from the WAV data chunk. quiet makes seeded
 * low-level noise, and join concatenates sample arrays. playToMicrophone installs a Robolectric
 * ShadowAudioRecord source that serves the given samples first and then noise paced in real time.
 */
package com.evrovan.speech;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Random;

/**
 * Speech made by espeak-ng (converted by sox to 16 kHz mono PCM16), and a microphone that plays it.
 */
public final class SpokenAudio {
    private SpokenAudio() {
    }

    /** The samples of text spoken. */
    public static short[] speak(String text) throws Exception {
        File dir = Files.createTempDirectory("speech").toFile();
        File raw = new File(dir, "x.wav");
        File wav = new File(dir, "y.wav");
        // espeak-ng's -s sets the speaking rate in words per minute. -w writes a WAV file instead
        // of playing it.
        run("espeak-ng", "-s", "130", "-w", raw.getPath(), text);
        // sox resamples to 16000 Hz, one channel and 16 bits, the format every reader in these
        // tests assumes.
        run("sox", raw.getPath(), "-r", "16000", "-c", "1", "-b", "16", wav.getPath());
        ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Skips the 12-byte RIFF header ("RIFF", the size, "WAVE") so the loop starts at the first
        // chunk id.
        in.position(12);
        while (in.getInt() != 0x61746164) { // the "data" chunk
            // Each chunk before "data" (such as "fmt ") is skipped by the size that follows its
            // id.
            int size = in.getInt();
            in.position(in.position() + size);
        }
        // The data chunk size is in bytes, so two bytes give one sample. The short view keeps the
        // buffer's little-endian order.
        short[] samples = new short[in.getInt() / 2];
        in.asShortBuffer().get(samples);
        return samples;
    }

    /** ms of quiet room noise. */
    public static short[] quiet(int ms) {
        // The length seeds the generator, so equal lengths always give the same noise.
        Random random = new Random(ms);
        // 16 samples per millisecond at 16 kHz, so quiet(500) gives 8000 samples.
        short[] samples = new short[16 * ms];
        for (int i = 0; i < samples.length; i++) {
            // Each sample falls between -20 and 20.
            samples[i] = (short) (random.nextInt(41) - 20);
        }
        return samples;
    }

    public static short[] join(short[]... parts) {
        int n = 0;
        for (short[] p : parts) {
            n += p.length;
        }
        short[] all = new short[n];
        n = 0;
        for (short[] p : parts) {
            System.arraycopy(p, 0, all, n, p.length);
            n += p.length;
        }
        return all;
    }

    /**
     * Makes the microphone play samples at once, then quiet noise in real time.
     */
    public static void playToMicrophone(final short[] samples) {
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            // pos lives in the provider and is shared by every AudioRecord it serves, so a later
            // recording continues where the last one stopped.
            int pos;

            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
                return new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInShortArray(short[] data, int off, int len, boolean blocking) {
                        synchronized (samples) {
                            if (pos < samples.length) {
                                // A read may return fewer than len samples when the speech runs
                                // out partway through.
                                int n = Math.min(len, samples.length - pos);
                                System.arraycopy(samples, pos, data, off, n);
                                pos += n;
                                return n;
                            }
                        }
                        try {
                            // Sleeps as long as len samples last at 16 kHz: 1600 samples wait 100
                            // ms. The blocking flag is not used.
                            Thread.sleep(len / 16);
                        } catch (InterruptedException e) {
                            return AudioRecord.ERROR;
                        }
                        // 16 times (len/16 + 1) is always more than len; for len 1000 that is
                        // 1008, so the copy never runs short.
                        System.arraycopy(quiet(len / 16 + 1), 0, data, off, len);
                        return len;
                    }
                };
            }
        });
    }

    private static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reads the merged output to the end, so the process cannot stall on a full pipe before
        // waitFor.
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command) + " failed");
        }
    }
}
