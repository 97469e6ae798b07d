// Stand-in for TarsosDSP's AudioDispatcherFactory (the audio DSP library, not served): the
// microphone through AudioRecord, or a sound file (16-bit PCM WAV, or MP3 decoded with JLayer)
// converted to mono at the requested rate.
package be.tarsos.dsp.io.android;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import audio.AudioRecordSource;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.TarsosDSPAudioInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

public class AudioDispatcherFactory {

    public static AudioDispatcher fromDefaultMicrophone(int sampleRate, int bufferSize, int overlap) {
        int channel = android.media.AudioFormat.CHANNEL_IN_MONO;
        int encoding = android.media.AudioFormat.ENCODING_PCM_16BIT;
        int minBytes = AudioRecord.getMinBufferSize(sampleRate, channel, encoding);
        // Where the requested buffer is smaller than the device minimum, this stub enlarges the
        // record buffer to that minimum, whereas TarsosDSP throws an IllegalArgumentException in
        // that case.
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channel, encoding,
                Math.max(minBytes, bufferSize * 2));
        recorder.startRecording();
        return new AudioDispatcher(new AudioRecordSource(recorder, new TarsosDSPAudioFormat(sampleRate)), bufferSize, overlap);
    }

    /**
     * A file that cannot be read gives an empty stream, so the dispatcher ends at once.
     */
    public static AudioDispatcher fromPipe(String path, int sampleRate, int bufferSize, int overlap) {
        // TarsosDSP pipes the file through an external ffmpeg process and so reads many formats;
        // this stub decodes in-process, reads only 16-bit PCM WAV and MP3, and logs anything else
        // below.
        byte[] pcm = new byte[0];
        try {
            int[] rate = new int[1];
            short[] samples = decode(readAll(path), rate);
            pcm = toBytes(resample(samples, rate[0], sampleRate));
        } catch (IOException e) {
            Log.e("AudioDispatcherFactory", "Cannot read " + path, e);
        }
        return new AudioDispatcher(new PcmSource(pcm, new TarsosDSPAudioFormat(sampleRate)), bufferSize, overlap);
    }

    private static byte[] readAll(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int total = 0, n;
            while (total < data.length && (n = in.read(data, total, data.length - total)) > 0) {
                total += n;
            }
            return Arrays.copyOf(data, total);
        }
    }

    /**
     * Mono samples of a WAV or MP3 file; rate[0] receives the file's sample rate.
     */
    private static short[] decode(byte[] data, int[] rate) throws IOException {
        if (data.length >= 12 && new String(data, 0, 4, "US-ASCII").equals("RIFF")
                && new String(data, 8, 4, "US-ASCII").equals("WAVE")) {
            return decodeWav(data, rate);
        }
        try {
            Bitstream stream = new Bitstream(new ByteArrayInputStream(data));
            Decoder decoder = new Decoder();
            short[] out = new short[0];
            int count = 0;
            Header header;
            while ((header = stream.readFrame()) != null) {
                SampleBuffer frame = (SampleBuffer) decoder.decodeFrame(header, stream);
                int channels = decoder.getOutputChannels();
                rate[0] = decoder.getOutputFrequency();
                short[] buffer = frame.getBuffer();
                int frames = frame.getBufferLength() / channels;
                if (out.length < count + frames) {
                    out = Arrays.copyOf(out, Math.max(out.length * 2, count + frames));
                }
                for (int i = 0; i < frames; i++) {
                    int sum = 0;
                    for (int c = 0; c < channels; c++) {
                        sum += buffer[i * channels + c];
                    }
                    out[count++] = (short) (sum / channels);
                }
                stream.closeFrame();
            }
            stream.close();
            if (count == 0) {
                throw new IOException("No audio frames");
            }
            return Arrays.copyOf(out, count);
        } catch (JavaLayerException e) {
            throw new IOException(e);
        }
    }

    private static short[] decodeWav(byte[] data, int[] rate) throws IOException {
        int channels = 0, bits = 0;
        for (int pos = 12; pos + 8 <= data.length; ) {
            String id = new String(data, pos, 4, "US-ASCII");
            int length = readInt(data, pos + 4, 4);
            int body = pos + 8;
            if (id.equals("fmt ")) {
                channels = readInt(data, body + 2, 2);
                rate[0] = readInt(data, body + 4, 4);
                bits = readInt(data, body + 14, 2);
            } else if (id.equals("data")) {
                if (channels < 1 || bits != 16) {
                    throw new IOException("Only 16-bit PCM WAV is read");
                }
                // A header never finished (length 0) or cut short: read to the end of the file.
                int end = length <= 0 || body + length > data.length ? data.length : body + length;
                int frames = (end - body) / (2 * channels);
                short[] out = new short[frames];
                for (int i = 0; i < frames; i++) {
                    int sum = 0;
                    for (int c = 0; c < channels; c++) {
                        sum += (short) readInt(data, body + 2 * (i * channels + c), 2);
                    }
                    out[i] = (short) (sum / channels);
                }
                return out;
            }
            pos = body + length + (length & 1);
        }
        throw new IOException("No WAV data chunk");
    }

    private static int readInt(byte[] data, int pos, int bytes) {
        int value = 0;
        for (int i = bytes - 1; i >= 0; i--) {
            value = (value << 8) | (data[pos + i] & 0xff);
        }
        return value;
    }

    /**
     * Linear interpolation from one sample rate to another.
     */
    private static short[] resample(short[] in, int from, int to) {
        if (from == to || in.length == 0) {
            return in;
        }
        short[] out = new short[(int) ((long) in.length * to / from)];
        double step = (double) from / to;
        for (int i = 0; i < out.length; i++) {
            double t = i * step;
            int k = (int) t;
            int next = Math.min(k + 1, in.length - 1);
            out[i] = (short) Math.round(in[k] + (in[next] - in[k]) * (t - k));
        }
        return out;
    }

    private static byte[] toBytes(short[] samples) {
        byte[] out = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            out[2 * i] = (byte) samples[i];
            out[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return out;
    }

    /**
     * Decoded PCM held in memory.
     */
    private static class PcmSource implements TarsosDSPAudioInputStream {
        private final byte[] pcm;
        private final TarsosDSPAudioFormat format;
        private int position;

        PcmSource(byte[] pcm, TarsosDSPAudioFormat format) {
            this.pcm = pcm;
            this.format = format;
        }

        @Override
        public void close() {
            position = pcm.length;
        }

        @Override
        public TarsosDSPAudioFormat getFormat() {
            return format;
        }

        @Override
        public int read(byte[] audioBuffer, int position, int length) {
            int n = Math.min(length, pcm.length - this.position);
            if (n <= 0) {
                return -1;
            }
            System.arraycopy(pcm, this.position, audioBuffer, position, n);
            this.position += n;
            return n;
        }

        @Override
        public long skip(long n) {
            long skipped = Math.max(0, Math.min(n, pcm.length - position));
            position += (int) skipped;
            return skipped;
        }
    }
}
