// Stand-in for TarsosDSP's WaveformSimilarityBasedOverlapAdd, the WSOLA time stretcher (the audio
// DSP library, not served): each buffer gives one sequence of output, cut where it best matches the
// end of the previous sequence and cross-faded into it; input advances by tempo times the output,
// so tempo 2 halves the length.
package be.tarsos.dsp;

import java.util.Arrays;

public class WaveformSimilarityBasedOverlapAdd implements AudioProcessor {

    /**
     * Parameters: tempo and the lengths in samples for a sample rate.
     */
    public static class Parameters {
        final double tempo;
        final int sequence;
        final int seekWindow;
        final int overlap;

        Parameters(double tempo, double sampleRate, double sequenceMs, double seekWindowMs, double overlapMs) {
            this.tempo = tempo;
            this.sequence = (int) (sampleRate * sequenceMs / 1000);
            this.seekWindow = (int) (sampleRate * seekWindowMs / 1000);
            this.overlap = (int) (sampleRate * overlapMs / 1000);
        }

        /**
         * Lengths suited to speech.
         */
        public static Parameters speechDefaults(double tempo, double sampleRate) {
            return new Parameters(tempo, sampleRate, 40, 15, 12);
        }
    }

    private Parameters params;
    private volatile Parameters pending;
    private int skip;
    private float[] mid;
    private AudioDispatcher dispatcher;

    /**
     * pipelined is false in this app: the caller adds this processor to the dispatcher itself.
     */
    public WaveformSimilarityBasedOverlapAdd(Parameters params, boolean pipelined) {
        apply(params);
    }

    private void apply(Parameters p) {
        params = p;
        skip = (int) (p.tempo * (p.sequence - p.overlap) + 0.5);
        if (mid == null || mid.length != p.overlap) {
            mid = new float[p.overlap];
        }
    }

    /**
     * @return the samples each input buffer must hold
     */
    public int getInputBufferSize() {
        return Math.max(skip + params.overlap, params.sequence) + params.seekWindow;
    }

    /**
     * @return how many samples of a buffer the next one repeats
     */
    public int getOverlap() {
        return getInputBufferSize() - skip;
    }

    public void setDispatcher(AudioDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Taken after the buffer in progress, which then resizes the dispatcher's buffers.
     */
    public void setParameters(Parameters params) {
        pending = params;
    }

    @Override
    public boolean process(AudioEvent buffer) {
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

        Parameters next = pending;
        if (next != null) {
            pending = null;
            apply(next);
            if (dispatcher != null) {
                dispatcher.setStepSizeAndOverlap(getInputBufferSize(), getOverlap());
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
    public void processingFinished() {
        Arrays.fill(mid, 0);
    }
}
