// Stand-in for TarsosDSP's WriterProcessor (the audio DSP library, not served): writes the stream
// as a mono 16-bit PCM WAV file; the header gets its lengths when the stream ends.
package be.tarsos.dsp.writer;

import android.util.Log;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WriterProcessor implements AudioProcessor {
    static final int HEADER_BYTES = 44;

    private final TarsosDSPAudioFormat format;
    private final RandomAccessFile file;
    private int dataBytes;

    public WriterProcessor(TarsosDSPAudioFormat format, RandomAccessFile file) throws IOException {
        this.format = format;
        this.file = file;
        file.setLength(0);
        file.write(header());
    }

    private byte[] header() {
        int rate = (int) format.getSampleRate();
        ByteBuffer h = ByteBuffer.allocate(HEADER_BYTES).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVE".getBytes());
        // The header always declares one channel of 16-bit PCM, and only the sample rate comes
        // from the format, unlike TarsosDSP, which takes channels and sample size from the format.
        h.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
        h.putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        h.put("data".getBytes()).putInt(dataBytes);
        return h.array();
    }

    @Override
    public boolean process(AudioEvent buffer) {
        byte[] pcm = buffer.pcm();
        try {
            file.write(pcm);
            dataBytes += pcm.length;
        } catch (IOException e) {
            Log.e("WriterProcessor", "write failed", e);
        }
        return true;
    }

    @Override
    public void processingFinished() {
        try {
            file.seek(0);
            file.write(header());
            file.close();
        } catch (IOException e) {
            Log.e("WriterProcessor", "finish failed", e);
        }
    }
}
