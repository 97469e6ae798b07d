// Stand-in for TarsosDSP's GainProcessor (the audio DSP library, not served): multiplies each
// new sample of the buffer by the gain (1 = no change, above 1 louder, below 1 quieter), clipped to
// the sample range.
package be.tarsos.dsp;

public class GainProcessor implements AudioProcessor {
    private volatile double gain;

    public GainProcessor(double gain) {
        this.gain = gain;
    }

    public void setGain(double gain) {
        this.gain = gain;
    }

    @Override
    public boolean process(AudioEvent buffer) {
        float[] samples = buffer.samples;
        for (int i = buffer.overlap; i < samples.length; i++) {
            samples[i] = (float) Math.max(-1, Math.min(1, samples[i] * gain));
        }
        return true;
    }

    @Override
    public void processingFinished() {
    }
}
