// Stand-in for TarsosDSP's AudioDispatcher (the audio DSP library, not served): reads mono
// 16-bit PCM from a TarsosDSPAudioInputStream in buffers of `size` samples, each starting with the
// last `overlap` samples of the one before, and hands every buffer to the processors in order.
package be.tarsos.dsp;

import android.util.Log;

import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.TarsosDSPAudioInputStream;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioDispatcher implements Runnable {
    private final TarsosDSPAudioInputStream source;
    private final List<AudioProcessor> processors = new CopyOnWriteArrayList<>();
    private volatile int size;
    private volatile int overlap;
    private volatile boolean stopped;
    private Thread runner;

    public AudioDispatcher(TarsosDSPAudioInputStream source, int size, int overlap) {
        this.source = source;
        this.size = size;
        this.overlap = overlap;
    }

    /**
     * Adds a processor at the end of the chain.
     */
    public void addAudioProcessor(AudioProcessor processor) {
        processors.add(processor);
    }

    public TarsosDSPAudioFormat getFormat() {
        return source.getFormat();
    }

    /**
     * Stops the dispatcher and waits until its processors have finished.
     */
    public synchronized void stop() {
        stopped = true;
        while (runner != null && runner != Thread.currentThread()) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * New buffer size and overlap, taken from the next buffer on (the time stretcher sets them).
     */
    void setStepSizeAndOverlap(int size, int overlap) {
        this.size = size;
        this.overlap = overlap;
    }

    @Override
    public void run() {
        synchronized (this) {
            runner = Thread.currentThread();
        }
        try {
            float[] window = new float[0];
            byte[] bytes = new byte[0];
            while (!stopped) {
                int keep = Math.min(overlap, window.length);
                float[] next = new float[size];
                System.arraycopy(window, window.length - keep, next, 0, keep);
                int want = size - keep;
                if (bytes.length < want * 2) {
                    bytes = new byte[want * 2];
                }
                int got = readFully(bytes, want * 2) / 2;
                if (got == 0) {
                    break;
                }
                for (int i = 0; i < got; i++) {
                    next[keep + i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8)) / 32768f;
                }
                window = next;
                AudioEvent buffer = new AudioEvent(next.clone(), keep);
                for (AudioProcessor processor : processors) {
                    if (!processor.process(buffer)) {
                        break;
                    }
                }
                // A short read is the end of the stream; its buffer went out zero-padded.
                if (got < want) {
                    break;
                }
            }
        } finally {
            for (AudioProcessor processor : processors) {
                processor.processingFinished();
            }
            try {
                source.close();
            } catch (IOException e) {
                Log.e("AudioDispatcher", "close failed", e);
            }
            synchronized (this) {
                runner = null;
                notifyAll();
            }
        }
    }

    private int readFully(byte[] bytes, int length) {
        int total = 0;
        try {
            while (total < length && !stopped) {
                int n = source.read(bytes, total, length - total);
                if (n <= 0) {
                    break;
                }
                total += n;
            }
        } catch (IOException e) {
            Log.e("AudioDispatcher", "read failed", e);
        }
        return total;
    }
}
