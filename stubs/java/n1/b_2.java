// Stand-in for the audio DSP library's pitch detection result (TarsosDSP-like, not served).
package n1;

public class b_2 {
    private final float pitch;

    public b_2(float pitch) {
        this.pitch = pitch;
    }

    /**
     * @return the pitch of the buffer in Hz, or -1 when it is silent or unvoiced
     */
    public float b() {
        return pitch;
    }
}
