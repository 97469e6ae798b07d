// Stand-in for the audio DSP library's audio format (TarsosDSP-like, not served): the audio
// chain here is always mono, signed 16-bit little-endian PCM, so only the sample rate varies.
package audiostream;

public class AudioFormat {
    private final float sampleRate;

    public AudioFormat(float sampleRate) {
        this.sampleRate = sampleRate;
    }

    public float getSampleRate() {
        return sampleRate;
    }
}
