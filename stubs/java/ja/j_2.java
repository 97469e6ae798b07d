// Stand-in for the audio DSP library's time stretcher (TarsosDSP-like WSOLA, not served): each
// buffer gives one sequence of output, cut where it best matches the end of the previous sequence
// and cross-faded into it; input advances by tempo times the output, so tempo 2 halves the length.
package ja;

import java.util.Arrays;

import k1.b_2;
import k1.c_2;

public class j_2 implements c_2 {

    /**
     * Parameters: tempo and the lengths in samples for a sample rate.
     */
    public static class a_2 {
        final double tempo;
        final int sequence;
        final int seekWindow;
        final int overlap;

        a_2(double tempo, double sampleRate, double sequenceMs, double seekWindowMs, double overlapMs) {
            this.tempo = tempo;
            this.sequence = (int) (sampleRate * sequenceMs / 1000);
            this.seekWindow = (int) (sampleRate * seekWindowMs / 1000);
            this.overlap = (int) (sampleRate * overlapMs / 1000);
        }

        /**
         * Lengths suited to speech.
         */
        public static a_2 f(double tempo, double sampleRate) {
            return new a_2(tempo, sampleRate, 40, 15, 12);
        }
    }

    private a_2 params;
    private volatile a_2 pending;
    private int skip;
    private float[] mid;
    private d_2 dispatcher;

    /**
     * pipelined is false in this app: the caller adds this processor to the dispatcher itself.
     */
    public j_2(a_2 params, boolean pipelined) {
        apply(params);
    }

    private void apply(a_2 p) {
        params = p;
        skip = (int) (p.tempo * (p.sequence - p.overlap) + 0.5);
        if (mid == null || mid.length != p.overlap) {
            mid = new float[p.overlap];
        }
    }

    /**
     * @return the samples each input buffer must hold
     */
    public int e() {
        return Math.max(skip + params.overlap, params.sequence) + params.seekWindow;
    }

    /**
     * @return how many samples of a buffer the next one repeats
     */
    public int g() {
        return e() - skip;
    }

    public void k(d_2 dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Taken after the buffer in progress, which then resizes the dispatcher's buffers.
     */
    public void l(a_2 params) {
        pending = params;
    }

    @Override
    public boolean a(b_2 buffer) {
        float[] in = buffer.samples;
        int overlap = params.overlap;
        int offset = bestOffset(in);
        float[] out = new float[params.sequence - overlap];
        for (int i = 0; i < overlap; i++) {
            out[i] = (in[offset + i] * i + mid[i] * (overlap - i)) / overlap;
        }
        System.arraycopy(in, offset + overlap, out, overlap, params.sequence - 2 * overlap);
        System.arraycopy(in, offset + params.sequence - overlap, mid, 0, overlap);
        buffer.samples = out;
        buffer.overlap = 0;

        a_2 next = pending;
        if (next != null) {
            pending = null;
            apply(next);
            if (dispatcher != null) {
                dispatcher.c(e(), g());
            }
        }
        return true;
    }

    /**
     * The start within the seek window whose first overlap best correlates with the end of the
     * previous sequence (weighted toward the middle of the overlap, normalised by energy).
     */
    private int bestOffset(float[] in) {
        int overlap = params.overlap;
        int seek = Math.min(params.seekWindow, in.length - params.sequence + 1);
        int best = 0;
        double bestCorr = -Double.MAX_VALUE;
        for (int offset = 0; offset < seek; offset++) {
            double corr = 0, norm = 0;
            for (int i = 0; i < overlap; i++) {
                float x = in[offset + i];
                corr += mid[i] * x * i * (overlap - i);
                norm += x * x;
            }
            corr /= Math.sqrt(norm + 1e-9);
            if (corr > bestCorr) {
                bestCorr = corr;
                best = offset;
            }
        }
        return best;
    }

    /**
     * The stream ended: the next one starts without a previous sequence to fade from.
     */
    @Override
    public void b() {
        Arrays.fill(mid, 0);
    }
}
