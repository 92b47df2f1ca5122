package com.evrovan.speech.framework.audiosource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Captures from an AudioSource on the thread that runs it and hands each buffer to the listeners.
 * The buffer read when pause, stop or cancel is asked for is the last of its run (status bit 0);
 * during a pause or stop the device is closed until resume. The capture ends with onAudioError,
 * code 0 when cancelled.
 */
public class AudioRecorder implements Runnable, AudioProducer {
    private final AudioSource source;
    private final List<AudioSourceListener> listeners = new CopyOnWriteArrayList<>();
    private final Object lock = new Object();
    private boolean paused;
    private boolean stopped;
    private boolean running;
    private Runnable bluetoothHook;
    private Runnable wiredHook;

    public AudioRecorder(AudioSource source) {
        this.source = source;
    }

    /**
     * Hooks run for each buffer captured through a Bluetooth headset and a wired headset.
     */
    public void setEventCallbacks(Runnable bluetoothHook, Runnable wiredHook) {
        this.bluetoothHook = bluetoothHook;
        this.wiredHook = wiredHook;
    }

    public void addListener(AudioSourceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AudioSourceListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void run() {
        synchronized (lock) {
            running = true;
        }
        for (AudioSourceListener l : listeners) {
            l.onAudioStart(this);
        }
        long pos = 0;
        int code = 0;
        Exception error = null;
        short[] buffer = new short[source.getBufferSize() / source.getBytesPerSample()];
        try {
            source.start();
            while (true) {
                int n = source.read(buffer, 0, buffer.length);
                if (n < 0) {
                    code = n;
                    break;
                }
                boolean last;
                synchronized (lock) {
                    last = paused || stopped;
                }
                if (n > 0) {
                    short[] data = new short[n];
                    System.arraycopy(buffer, 0, data, 0, n);
                    int headset = source.getHeadsetType();
                    Runnable hook = headset == 1 ? bluetoothHook : headset == 2 ? wiredHook : null;
                    if (hook != null) {
                        hook.run();
                    }
                    for (AudioSourceListener l : listeners) {
                        l.onAudioData(this, data, pos + n, pos, last ? 1 : 0);
                    }
                    pos += n;
                }
                if (last && !awaitResume()) {
                    break;
                }
            }
        } catch (Exception e) {
            code = -1;
            error = e;
        } finally {
            source.stop();
        }
        for (AudioSourceListener l : listeners) {
            l.onAudioError(this, code, error, pos);
        }
    }

    /**
     * Closes the device while paused; returns false once stopped.
     */
    private boolean awaitResume() throws Exception {
        synchronized (lock) {
            if (stopped) {
                return false;
            }
            source.stop();
            while (paused && !stopped) {
                lock.wait();
            }
            if (stopped) {
                return false;
            }
        }
        source.start();
        return true;
    }

    public void pause() {
        synchronized (lock) {
            paused = true;
        }
    }

    public void resume() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }

    /**
     * Stops a running capture as pause does: the device is closed until resume() opens it again.
     */
    public void stop() {
        synchronized (lock) {
            paused = paused || running;
        }
    }

    /**
     * Ends the capture: the buffer being read is still handed on, as the last.
     */
    public void cancel() {
        synchronized (lock) {
            stopped = true;
            lock.notifyAll();
        }
    }

    @Override
    public AudioSource getSource() {
        return source;
    }

    public int getSampleRate() {
        return source.getSampleRate();
    }

    /**
     * Size of one read, in bytes.
     */
    public int getBufferSize() {
        return source.getBufferSize();
    }

    /**
     * Bytes of one sample frame (mono: one sample).
     */
    public int getFrameBytes() {
        return source.getBytesPerSample();
    }
}
