/*
 * Adapts an Android AudioRecord into a TarsosDSP audio input stream so that DSP code can pull
 * recorded bytes from it in the format given at construction.
 */
package audio;

import android.media.AudioRecord;

import java.io.IOException;

import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.TarsosDSPAudioInputStream;

public class AudioRecordSource implements TarsosDSPAudioInputStream {

    private final AudioRecord recorder;
    private final TarsosDSPAudioFormat audioFormat;

    public AudioRecordSource(AudioRecord recorder, TarsosDSPAudioFormat audioFormat) {
        this.recorder = recorder;
        this.audioFormat = audioFormat;
    }

    /**
     * Stops the recorder only when it reached an initialized state, then always releases it, so
     * the recorder must not be read after this returns.
     */
    @Override
    public void close() throws IOException {
        if (recorder.getState() != AudioRecord.STATE_UNINITIALIZED) {
            recorder.stop();
        }
        recorder.release();
    }


    @Override
    public TarsosDSPAudioFormat getFormat() {
        return audioFormat;
    }

    /**
     * Passes the request straight to AudioRecord.read, so the return value is that call's result:
     * the number of bytes read or a negative AudioRecord error code.
     */
    @Override
    public int read(byte[] audioBuffer, int position, int length) throws IOException {
        return recorder.read(audioBuffer, position, length);
    }

    /**
     * Live recording cannot be skipped forward, so every call fails instead of returning a skipped
     * count.
     */
    @Override
    public long skip(long n) throws IOException {
        throw new IOException("Can not skip in audio stream");
    }
}
