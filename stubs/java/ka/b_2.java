// Stand-in for the audio DSP library's gain processor (TarsosDSP-like, not served): multiplies each
// new sample of the buffer by the gain (1 = no change, above 1 louder, below 1 quieter), clipped to
// the sample range.
package ka;

import k1.c_2;

public class b_2 implements c_2 {
    private volatile double gain;

    public b_2(double gain) {
        this.gain = gain;
    }

    /** setGain */
    public void c(double gain) {
        this.gain = gain;
    }

    @Override
    public boolean a(k1.b_2 buffer) {
        float[] samples = buffer.samples;
        for (int i = buffer.overlap; i < samples.length; i++) {
            samples[i] = (float) Math.max(-1, Math.min(1, samples[i] * gain));
        }
        return true;
    }

    @Override
    public void b() {
    }
}
