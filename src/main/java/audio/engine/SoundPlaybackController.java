/*
 * Plays the rendered sound file and, for each buffer, turns the detected pitch into a 0 to 9 level
 * for RenderNativeCore while forwarding the audio to the listener. start() builds the processor
 * chain and blocks until playback ends, stop() ends it from another thread, and getProgress()
 * compares the running byte count with the file length read at start.
 */
package audio.engine;

import android.content.Context;

import app.movie.FrameRenderer;

import constants.AnalyticsEvents;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.PitchProcessor;

import java.io.File;

import pitch.PitchTracker;

import utils.StorageUtils;

import dallatix.talkingpets.my.render.RenderNativeCore;

/**
 * Controller class for playing back the rendered sound file while passing its smoothed
 * pitch level to the renderer as audio data is fed from the decoder.
 */
public class SoundPlaybackController {
    Context context;
    PitchProcessor levelProcessor;
    AudioDispatcher audioPlayer;
    FrameRenderer fileReader;
    PlaybackListener listener;

    // Playback information
    int sampleRate = 44100;
    /**
     * At 44100 Hz, 1470 samples are 1/30 of a second, so the level changes up to 30 times per
     * second.
     */
    int bufferSize = 1470;
    long totalBytes = -1;
    long bytesPlayed = 0;

    // Stores the last 3 level updates to handle non-continuous levels and smooth the level update
    float levelHistory[] = new float[]{-1,-1,-1};

    public SoundPlaybackController(Context ctx, FrameRenderer fileReader, PlaybackListener listener) {
        this.context = ctx;
        this.fileReader = fileReader;
        this.listener = listener;
    }

    public void start() {

        String soundFilePath = StorageUtils.getStorageDir(context) + "/" + AnalyticsEvents.renderFileName;
        File file = new File(soundFilePath);
        // The length is read once, before playback, and serves as the divisor in getProgress().
        totalBytes = file.length();

        // Create the playback dispatcher; it runs on the calling thread
        audioPlayer = AudioDispatcherFactory.fromPipe(soundFilePath, sampleRate, bufferSize, 0);

        levelProcessor = new PitchProcessor(sampleRate, this::onLevelBuffer, false);
        audioPlayer.addAudioProcessor(levelProcessor);

        // Processors run in the order they were added, so the level for a buffer is set before the
        // listener receives it.
        audioPlayer.addAudioProcessor(new AudioProcessor() {
            @Override
            public boolean process(AudioEvent buffer) {
                if (listener != null)
                    listener.onData(buffer);

                bytesPlayed += buffer.getByteLength();
                return true;
            }

            @Override
            public void processingFinished() {
                if (listener != null)
                    listener.onPlaybackFinished();
                // With the field cleared, a later stop() does nothing.
                audioPlayer = null;
            }
        });

        audioPlayer.run();
    }

    /**
     * @return twice the percent of the sound file played so far
     */
    public long getProgress() {
        // Division happens before doubling: 500 of 2000 bytes gives 500 * 100 / 2000 = 25,
        // returned as 50.
        return (bytesPlayed * 100 / totalBytes) * 2;
    }

    private void onLevelBuffer(PitchDetectionResult buff, AudioEvent audio) {
        updateLevel(buff.getPitch());
    }

    /**
     * Treats a non-positive pitch as no reading and weights the last three: 0.6, 0.3 and 0.1 when
     * all are readings, 0.7 and 0.3 with one earlier reading, and the previous value stands in
     * when the newest is missing. The result is held to 70..185, scaled to 0..10 and rounded by
     * adding 0.5 before the int cast. Example: 150 after 130 with no third reading gives 105 + 39
     * = 144, then (144 - 70) * 10 / 115 ≈ 6.43, plus 0.5 = 6.93, level 6.
     */
    public void updateLevel(float amp) {

        // Shift history positions
        levelHistory[2] = levelHistory[1];
        levelHistory[1] = levelHistory[0];
        levelHistory[0] = amp;

        float expon = amp;
        if (expon > 0) {
            if (levelHistory[1] > 0 && levelHistory[2] > 0) {
                expon = levelHistory[0] * 0.6F + 0.3F * levelHistory[1] + 0.1F * levelHistory[2];
            } else if (levelHistory[1] > 0) {
                expon = levelHistory[0] * 0.7F + 0.3F * levelHistory[1];
            } else if (levelHistory[2] > 0) {
                expon = levelHistory[0] * 0.7F + 0.3F * levelHistory[2];
            }
        } else if (levelHistory[1] > 0) {
            if (levelHistory[2] > 0) {
                expon = levelHistory[1] * 0.7F + 0.3F * levelHistory[2];
            } else {
                expon = levelHistory[1];
            }
        }

        // A pitch with no reading and no earlier one, such as -1, rises to 70 and so gives level
        // 0.
        if (expon < 70) {
            expon = 70;
        }

        if (expon > 185) {
            expon = 185;
        }

        expon = (expon - 70) * 10.00F / 115.00F;

        expon = (float) PitchTracker.clamp(expon + 0.5, 0.0, 9.0).doubleValue();

        // Pass the level (0-9) to the renderer
        RenderNativeCore.getInstance().setTextureId((int) expon);
    }

    public void stop() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }
}
