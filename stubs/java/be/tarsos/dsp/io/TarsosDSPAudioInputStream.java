// Stand-in for TarsosDSP's TarsosDSPAudioInputStream (the audio DSP library, not served): bytes of
// mono 16-bit little-endian PCM in the stream's format.
package be.tarsos.dsp.io;

import java.io.IOException;

public interface TarsosDSPAudioInputStream {
    void close() throws IOException;

    TarsosDSPAudioFormat getFormat();

    int read(byte[] audioBuffer, int position, int length) throws IOException;

    long skip(long n) throws IOException;
}
