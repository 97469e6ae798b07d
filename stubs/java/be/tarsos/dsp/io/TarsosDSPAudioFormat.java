// Stand-in for TarsosDSP's TarsosDSPAudioFormat (the audio DSP library, not served): the audio
// chain here is always mono, signed 16-bit little-endian PCM, so only the sample rate varies.
package be.tarsos.dsp.io;

public class TarsosDSPAudioFormat {
    private final float sampleRate;

    public TarsosDSPAudioFormat(float sampleRate) {
        this.sampleRate = sampleRate;
    }

    public float getSampleRate() {
        return sampleRate;
    }
}
