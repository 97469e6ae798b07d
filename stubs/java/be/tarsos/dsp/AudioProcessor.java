// Stand-in for TarsosDSP's AudioProcessor (the audio DSP library, not served).
package be.tarsos.dsp;

public interface AudioProcessor {
    /**
     * Processes one buffer; false stops the buffer from reaching the processors after this one.
     */
    boolean process(AudioEvent buffer);

    /**
     * Called once when the dispatcher ends, whether the stream ran out or it was stopped.
     */
    void processingFinished();
}
