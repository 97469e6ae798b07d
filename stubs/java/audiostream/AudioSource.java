// Stand-in for the audio DSP library's audio input stream (TarsosDSP-like, not served): bytes of
// mono 16-bit little-endian PCM in the stream's format.
package audiostream;

import java.io.IOException;

public interface AudioSource {
    void close() throws IOException;

    AudioFormat getFormat();

    int read(byte[] audioBuffer, int position, int length) throws IOException;

    long skip(long n) throws IOException;
}
