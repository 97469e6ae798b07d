// Stand-in for the audio DSP library's audio dispatcher (TarsosDSP-like, not served): reads mono
// 16-bit PCM from an AudioSource in buffers of `size` samples, each starting with the last
// `overlap` samples of the one before, and hands every buffer to the processors in order.
package ja;

import android.util.Log;

import audiostream.AudioFormat;
import audiostream.AudioSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import k1.b_2;
import k1.c_2;

public class d_2 implements k1.a_2 {
    private final AudioSource source;
    private final List<c_2> processors = new CopyOnWriteArrayList<>();
    private volatile int size;
    private volatile int overlap;
    private volatile boolean stopped;
    private Thread runner;

    d_2(AudioSource source, int size, int overlap) {
        this.source = source;
        this.size = size;
        this.overlap = overlap;
    }

    @Override
    public void a(c_2 processor) {
        processors.add(processor);
    }

    @Override
    public AudioFormat b() {
        return source.getFormat();
    }

    @Override
    public synchronized void f() {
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
    void c(int size, int overlap) {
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
                b_2 buffer = new b_2(next.clone(), keep);
                for (c_2 processor : processors) {
                    if (!processor.a(buffer)) {
                        break;
                    }
                }
                // A short read is the end of the stream; its buffer went out zero-padded.
                if (got < want) {
                    break;
                }
            }
        } finally {
            for (c_2 processor : processors) {
                processor.b();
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
