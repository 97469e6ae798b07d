// Stand-in for the audio DSP library's Android audio player (TarsosDSP-like, not served): writes
// each buffer as 16-bit mono PCM to a streaming AudioTrack.
package ja;

import android.media.AudioTrack;

import audiostream.AudioFormat;

import k1.b_2;
import k1.c_2;

public class a_2 implements c_2 {
    private final AudioTrack track;

    public a_2(AudioFormat format, int bufferSize, int streamType) {
        track = new AudioTrack(streamType, (int) format.getSampleRate(),
                android.media.AudioFormat.CHANNEL_OUT_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT,
                bufferSize, AudioTrack.MODE_STREAM);
        track.play();
    }

    @Override
    public boolean a(b_2 buffer) {
        byte[] pcm = buffer.pcm();
        track.write(pcm, 0, pcm.length);
        return true;
    }

    /**
     * Stopping a streaming track lets what was written play out before it is released.
     */
    @Override
    public void b() {
        track.stop();
        track.release();
    }
}
