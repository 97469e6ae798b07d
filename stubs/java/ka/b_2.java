// Stand-in for the audio DSP library's rate transposer (TarsosDSP-like, not served): resamples the
// stream by a factor with linear interpolation, so factor 2 doubles the samples, which played at
// the same rate sound an octave lower. After the time stretcher at the same factor (as SoundEngine
// chains them) the length is kept and only the pitch moves.
package ka;

import k1.c_2;

public class b_2 implements c_2 {
    private volatile double factor;
    /**
     * Where the next output sample falls, in input samples after the previous buffer's last one.
     */
    private double position;
    private float last;

    public b_2(double factor) {
        this.factor = factor;
    }

    public void c(double factor) {
        this.factor = factor;
    }

    @Override
    public boolean a(k1.b_2 buffer) {
        float[] in = buffer.samples;
        int from = buffer.overlap;
        int n = in.length - from;
        double step = 1 / factor;
        int count = (int) Math.max(0, Math.ceil((n - position) / step));
        float[] out = new float[count];
        double t = position;
        for (int i = 0; i < count; i++, t += step) {
            int k = (int) t;
            float x0 = k == 0 ? last : in[from + k - 1];
            out[i] = x0 + (in[from + k] - x0) * (float) (t - k);
        }
        position = t - n;
        if (n > 0) {
            last = in[in.length - 1];
        }
        buffer.samples = out;
        buffer.overlap = 0;
        return true;
    }

    /**
     * The stream ended: the next one starts from silence.
     */
    @Override
    public void b() {
        position = 0;
        last = 0;
    }
}
