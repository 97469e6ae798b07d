// Stand-in for TarsosDSP's PitchDetectionResult (the audio DSP library, not served).
package be.tarsos.dsp.pitch;

public class PitchDetectionResult {
    private final float pitch;

    public PitchDetectionResult(float pitch) {
        this.pitch = pitch;
    }

    /**
     * @return the pitch of the buffer in Hz, or -1 when it is silent or unvoiced
     */
    public float getPitch() {
        return pitch;
    }
}
