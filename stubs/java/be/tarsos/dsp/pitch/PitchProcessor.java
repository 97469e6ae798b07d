// Stand-in for TarsosDSP's PitchProcessor (the audio DSP library, not served): finds the
// fundamental frequency of each buffer with the YIN difference function and hands it to the
// handler, or -1 when the buffer is silent or has no clear period.
package be.tarsos.dsp.pitch;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;

public class PitchProcessor implements AudioProcessor {

    static final float MIN_HZ = 50;
    static final float MAX_HZ = 1000;
    static final double THRESHOLD = 0.15;
    /**
     * Mean square below this (about -50 dBFS) counts as silence.
     */
    static final double SILENCE = 1e-5;

    private final float sampleRate;
    private final PitchDetectionHandler handler;
    private volatile int window;

    /**
     * pipelined is false in this app: the caller adds this processor to the dispatcher itself.
     */
    public PitchProcessor(float sampleRate, PitchDetectionHandler handler, boolean pipelined) {
        this.sampleRate = sampleRate;
        this.handler = handler;
    }

    /**
     * Analyse only the newest {@code window} samples of each buffer (the dispatcher's step), so
     * overlapping buffers are not measured twice; 0 analyses whole buffers.
     */
    public void setAnalysisWindow(int window) {
        this.window = window;
    }

    @Override
    public boolean process(AudioEvent buffer) {
        handler.handlePitch(new PitchDetectionResult(pitch(buffer.samples)), buffer);
        return true;
    }

    private float pitch(float[] x) {
        int len = window > 0 ? Math.min(window, x.length) : x.length;
        int from = x.length - len;
        double energy = 0;
        for (int i = from; i < x.length; i++) {
            energy += x[i] * x[i];
        }
        int minTau = (int) (sampleRate / MAX_HZ);
        int maxTau = Math.min((int) (sampleRate / MIN_HZ), len * 2 / 3);
        if (energy / len < SILENCE || maxTau <= minTau + 1) {
            return -1;
        }
        // Mean squared difference per lag, then normalised by its running mean (YIN step 3).
        double[] d = new double[maxTau + 1];
        double sum = 0;
        d[0] = 1;
        for (int tau = 1; tau <= maxTau; tau++) {
            double s = 0;
            int m = len - tau;
            for (int j = 0; j < m; j++) {
                double diff = x[from + j] - x[from + j + tau];
                s += diff * diff;
            }
            s /= m;
            sum += s;
            d[tau] = sum > 0 ? s * tau / sum : 1;
        }
        for (int tau = minTau; tau < maxTau; tau++) {
            if (d[tau] < THRESHOLD) {
                while (tau + 1 < maxTau && d[tau + 1] < d[tau]) {
                    tau++;
                }
                double a = d[tau - 1], b = d[tau], c = d[tau + 1];
                double den = a - 2 * b + c;
                double shift = den > 0 ? (a - c) / (2 * den) : 0;
                return (float) (sampleRate / (tau + shift));
            }
        }
        return -1;
    }

    /**
     * Nothing is kept from one buffer to the next, so there is nothing to finish.
     */
    @Override
    public void processingFinished() {
    }
}
