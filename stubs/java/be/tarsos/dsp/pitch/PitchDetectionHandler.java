// Stand-in for TarsosDSP's PitchDetectionHandler (the audio DSP library, not served): receives the
// pitch PitchProcessor found in each buffer.
package be.tarsos.dsp.pitch;

import be.tarsos.dsp.AudioEvent;

public interface PitchDetectionHandler {
    void handlePitch(PitchDetectionResult result, AudioEvent buffer);
}
