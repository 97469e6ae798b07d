// Stand-in for the audio DSP library's dispatcher (TarsosDSP-like, not served); ja.d_2 is the one
// implementation.
package k1;

import audiostream.AudioFormat;

public interface a_2 extends Runnable {
    /**
     * Adds a processor at the end of the chain.
     */
    void a(c_2 processor);

    AudioFormat b();

    /**
     * Stops the dispatcher and waits until its processors have finished.
     */
    void f();
}
