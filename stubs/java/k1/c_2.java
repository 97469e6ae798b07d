// Stand-in for the audio DSP library's audio processor (TarsosDSP-like, not served).
package k1;

public interface c_2 {
    /**
     * Processes one buffer; false stops the buffer from reaching the processors after this one.
     */
    boolean a(b_2 buffer);

    /**
     * Called once when the dispatcher ends, whether the stream ran out or it was stopped.
     */
    void b();
}
