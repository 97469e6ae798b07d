// Stand-in for TarsosDSP's AndroidAudioPlayer (the audio DSP library, not served): writes
// each buffer as 16-bit mono PCM to a streaming AudioTrack.
package be.tarsos.dsp.io.android;

import android.media.AudioTrack;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;

public class AndroidAudioPlayer implements AudioProcessor {
    private final AudioTrack track;

    public AndroidAudioPlayer(TarsosDSPAudioFormat format, int bufferSize, int streamType) {
        track = new AudioTrack(streamType, (int) format.getSampleRate(),
                android.media.AudioFormat.CHANNEL_OUT_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT,
                bufferSize, AudioTrack.MODE_STREAM);
        track.play();
    }

    @Override
    public boolean process(AudioEvent buffer) {
        byte[] pcm = buffer.pcm();
        track.write(pcm, 0, pcm.length);
        return true;
    }

    /**
     * Stopping a streaming track lets what was written play out before it is released.
     */
    @Override
    public void processingFinished() {
        track.stop();
        track.release();
    }
}
