package audio;

import android.media.AudioRecord;

import java.io.IOException;

import audiostream.AudioFormat;
import audiostream.AudioSource;

public class AudioRecordSource implements AudioSource {

    private final AudioRecord recorder;
    private final AudioFormat audioFormat;

    public AudioRecordSource(AudioRecord recorder, AudioFormat audioFormat) {
        this.recorder = recorder;
        this.audioFormat = audioFormat;
    }

    @Override
    public void close() throws IOException {
        if (recorder.getState() != AudioRecord.STATE_UNINITIALIZED) {
            recorder.stop();
        }
        recorder.release();
    }


    @Override
    public AudioFormat getFormat() {
        return audioFormat;
    }

    @Override
    public int read(byte[] audioBuffer, int position, int length) throws IOException {
        return recorder.read(audioBuffer, position, length);
    }

    @Override
    public long skip(long n) throws IOException {
        throw new IOException("Can not skip in audio stream");
    }
}
