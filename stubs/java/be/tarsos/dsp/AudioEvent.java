// Stand-in for TarsosDSP's AudioEvent (the audio DSP library, not served); it is the app's
// media.FrameBuffer.
package be.tarsos.dsp;

import media.FrameBuffer;

public class AudioEvent extends FrameBuffer {
    public AudioEvent(float[] samples, int overlap) {
        super(samples, overlap);
    }

    /**
     * @return the length of the buffer in bytes of 16-bit PCM
     */
    public int getByteLength() {
        return samples.length * 2;
    }

    /**
     * The samples after the overlap as 16-bit little-endian PCM.
     */
    public byte[] pcm() {
        byte[] out = new byte[(samples.length - overlap) * 2];
        for (int i = overlap, j = 0; i < samples.length; i++, j += 2) {
            int s = Math.round(Math.max(-1f, Math.min(1f, samples[i])) * 32767);
            out[j] = (byte) s;
            out[j + 1] = (byte) (s >> 8);
        }
        return out;
    }
}
