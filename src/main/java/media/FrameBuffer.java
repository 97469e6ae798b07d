package media;

/**
 * One buffer of mono audio as the audio chain hands it on (the DSP's AudioEvent extends this type).
 * Samples run from -1 to 1; the first {@code overlap} of them repeat the end of the buffer before.
 */
public class FrameBuffer {
    public float[] samples;
    public int overlap;

    public FrameBuffer(float[] samples, int overlap) {
        this.samples = samples;
        this.overlap = overlap;
    }
}
