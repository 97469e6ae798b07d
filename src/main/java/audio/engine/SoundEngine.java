package audio.engine;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import constants.AnalyticsEvents;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.GainProcessor;
import be.tarsos.dsp.WaveformSimilarityBasedOverlapAdd;
import be.tarsos.dsp.WaveformSimilarityBasedOverlapAdd.Parameters;
import be.tarsos.dsp.io.android.AndroidAudioPlayer;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.PitchProcessor;
import be.tarsos.dsp.writer.WriterProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import pitch.PitchTracker;

import utils.StorageUtils;

/**
 * Audio engine for playing back the user's sound file with pitch tracking and volume control,
 * and a number of utility functions for these goals
 */
public class SoundEngine {

    //Constants
    public static final int AUDIO_BUFFER_SIZE = 1024;
    public static final int SAMPLE_RATE = 44100;

    // Playback
    AudioDispatcher playbackThread;

    WaveformSimilarityBasedOverlapAdd mixer;
    GainProcessor volumeController;
    PitchProcessor sourceReader;
    boolean pipelined;
    AndroidAudioPlayer audioOutput;
    String soundFilePath;

    Context context;
    PlaybackListener listener;

    Activity activity;

    /**
     * This is a gain, not a percent: 1.0 leaves samples unchanged.
     */
    double volume = 1.0d;

    // Engine information
    int sampleRate = SAMPLE_RATE;
    /**
     * setVolume() sets this flag; the next buffer callback on the audio thread applies the change
     * and clears it.
     */
    volatile boolean volumeChanged = false;
    boolean playing = false;
    /**
     * -1 after resetLevel() until the next buffer arrives, otherwise 0..9.
     */
    private int levelValue = 0;

    /**
     * -1 marks an empty slot; only positive entries take part in smoothing.
     */
    float levelHistory[] = new float[]{-1,-1,-1};

    public SoundEngine(Activity activity, Context ctx, PlaybackListener listener) {
        this.context = ctx;
        this.soundFilePath = StorageUtils.getStorageDir(context) + "/" + AnalyticsEvents.soundFileName;

        this.activity = activity;
        this.listener = listener;

        // Runs here so that mixer, volumeController and sourceReader exist before play() or
        // setVolume() is called.
        initialize();
    }

    /**
     * Seeds the user's sound file from the bundled asset; an IOException is only logged, and
     * play() goes on regardless.
     */
    private void copyAssetSound() {
        // Make sure the directory we plan to store the sound file in exists
        File directory = new File(StorageUtils.getStorageDir(context));
        if( !directory.isDirectory() )
        {
            directory.mkdirs();
        }

        AssetManager assetManager = context.getAssets();

        // Every entry is written to the same soundFileName, so with several entries only the last
        // would remain.
        String[] files = { "assets/resources/sound.mp3" };
        for( String filename : files)
        {
            InputStream in;
            OutputStream out;

            try
            {
                in = assetManager.open(filename);
                out = new FileOutputStream( new File( StorageUtils.getStorageDir( context ), AnalyticsEvents.soundFileName ));

                copyStream(in, out);
                in.close();

                out.flush();
                out.close();

            } catch( IOException e )
            {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
            }
        }
    }

    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;

        // read() returns -1 only at end of stream; a 0-byte read just loops again.
        while( (read = in.read(buffer)) != -1 )
        {
            out.write( buffer, 0, read );
        }
    }


    /**
     * Converts a linear percent value (0-100) to Gain (where 1 means no change, amplifying more than 1 and attenuating less than 1)
     */
    public static double percentToGain(double percent) {
        // A higher percent gives a higher gain: 0 gives 0.5, 50 gives 1.25 and 100 gives 2.0.
        return 0.5 + percent / 100.0 * 1.5;
    }

    /**
     * Converts Gain (where 1 means no change, amplifying more than 1 and attenuating less than 1) to a linear percent value
     *
     * @return a percent value
     */
    public static double gainToPercent(double gain) {
        // 1.0 maps to 50 and 2.0 to 100; gainToPercent(1.25) gives 62.5, so it does not round-trip
        // with percentToGain.
        return 100.0 * gain / 2.0;
    }

    private void onRecordBuffer(PitchDetectionResult buff, AudioEvent audio) {
        updateLevel(buff.getPitch());
    }

    /**
     * Reset the audio levels observed
     */
    public void resetLevel() {
        // -1 lets callers tell "no level since reset" from a measured 0.
        levelValue = -1;
    }

    /**
     * @return the current audio level
     */
    public int getLevel() {
        return levelValue;
    }

    public boolean isPlaying()
    { return this.playing; }

    public void initialize() {

        // Check supported sample rate
        int trySampleRates[] = new int[]{
                44100,
                SAMPLE_RATE, 48000
        };
        int bufferSize = -1;
        // Order matters: the first rate with a positive minimum buffer is used, and if none
        // qualifies sampleRate keeps SAMPLE_RATE.
        for (int trySampleRate : trySampleRates) {
            bufferSize = AudioTrack.getMinBufferSize(trySampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize returns a negative error code for parameters the device does not
            // support.
            if (bufferSize > 0) {
                sampleRate = trySampleRate;
                break;
            }
        }

        // With pipelined false, play() adds the mixer and volume controller to the dispatcher
        // itself.
        pipelined = false;
        mixer = new WaveformSimilarityBasedOverlapAdd(Parameters.speechDefaults(volume, sampleRate),
                pipelined);
        volumeController = new GainProcessor(volume);
        sourceReader = new PitchProcessor(sampleRate, this::onRecordBuffer, pipelined);
    }

    public void release() {
        stopPlayback();

        // Fields are nulled after stopping, so play() and setVolume() must not be called after
        // release().
        context = null;
        activity = null;
        audioOutput = null;
        sourceReader = null;
        volumeController = null;
        mixer = null;
        playbackThread = null;
    }

    /**
     * Play back the current soundfile
     */
    public void play() {

        // If the user's sound file doesn't exist, then create one from the default asset
        File f = new File(this.soundFilePath);
        if( !f.exists() )
        {
            copyAssetSound();
        }

        // onPlaybackStarted fires on the calling thread; playing is cleared later in the finish callback on
        // the audio thread.
        playing = true;
        if (listener != null) {
            listener.onPlaybackStarted();
        }

        // Create a playback thread
        if (playbackThread != null) {
            // Any previous dispatcher is stopped through stop(), as in stopPlayback(), before it is
            // replaced.
            playbackThread.stop();
        }
        playbackThread = AudioDispatcherFactory.fromPipe(
                soundFilePath, sampleRate,
                mixer.getInputBufferSize(), mixer.getOverlap()
        );
        playbackThread.addAudioProcessor(sourceReader);
        if (!pipelined) {
            mixer.setDispatcher(playbackThread);
            playbackThread.addAudioProcessor(mixer);
            playbackThread.addAudioProcessor(volumeController);
        }

        // Recomputed for the rate picked in initialize(); a negative value here means no rate was
        // accepted there.
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioOutput = new AndroidAudioPlayer(playbackThread.getFormat(), bufferSize, AudioManager.STREAM_MUSIC);
        playbackThread.addAudioProcessor(audioOutput);

        final AudioDispatcher dispatcher = playbackThread;
        playbackThread.addAudioProcessor(new AudioProcessor() {
            @Override
            public boolean process(AudioEvent buffer) {
                if (volumeChanged) {
                    // setVolume() only raises the flag, so this adjustment runs here on the audio
                    // thread, once per change.
                    sourceReader.setAnalysisWindow(mixer.getInputBufferSize() - mixer.getOverlap());
                    volumeChanged = false;
                }
                if (listener != null) {
                    listener.onData(buffer);
                }
                return true;
            }

            @Override
            public void processingFinished() {
                // Playback reached the end of the file or was stopped; a dispatcher that a later
                // play() replaced leaves the new playback alone.
                if (playbackThread != dispatcher)
                    return;
                playbackThread = null;
                playing = false;
                if( listener != null )
                    listener.onPlaybackFinished();
            }
        });

        // The render file is recreated empty on every play; an IOException here only skips
        // recording, and playback still starts.
        RandomAccessFile rawRecordFile = null;
        try {
            String rawRecordPath = StorageUtils.getStorageDir(context) + "/" + AnalyticsEvents.renderFileName;
            File rawRecord = new File(StorageUtils.getStorageDir(context) + "/" + AnalyticsEvents.renderFileName);
            if(rawRecord.exists()) {
                rawRecord.delete();
            }
            rawRecord.createNewFile();

            // Not closed in this method; it stays open for renderRecorder.
            rawRecordFile = new RandomAccessFile( rawRecordPath, "rw" );

            WriterProcessor renderRecorder = new WriterProcessor(playbackThread.getFormat(),
                    rawRecordFile
            );
            playbackThread.addAudioProcessor(renderRecorder);
        } catch( IOException e ) {
            e.printStackTrace();
        }

        // Playback runs on its own thread, so play() returns at once.
        Thread playbackThreadRunning = new Thread(playbackThread, "Audio Thread");
        playbackThreadRunning.setPriority(Thread.NORM_PRIORITY);
        playbackThreadRunning.start();
    }

    public void setVolume(double volume, boolean bPercent) {
        if (bPercent) {
            // The percent is truncated to an int first: 33.9 becomes 33, giving a gain of 0.5 + 0.33
            // * 1.5 = 0.995.
            this.volume = percentToGain((int) volume);
        } else {
            this.volume = volume;
        }

        // Needs initialize() to have run and release() not to have run; the mixer and the volume
        // controller both get the new gain.
        mixer.setParameters(Parameters.speechDefaults(this.volume, sampleRate));
        volumeController.setGain(this.volume);
        volumeChanged = true;
    }

    public void stopPlayback() {
        if( playbackThread != null )
            playbackThread.stop();
    }

    /**
     * Smooths over the last three levels, using only positive ones: 0.6/0.3/0.1 with both earlier
     * levels, 0.7/0.3 with one.
     */
    public void updateLevel(float amp) {

        // Shift history positions
        levelHistory[2] = levelHistory[1];
        levelHistory[1] = levelHistory[0];
        levelHistory[0] = amp;

        float expon = amp;
        // A first level of 150 with empty history stays 150 and maps to (80 * 10 / 115) + 0.5 =
        // 7.46, which truncates to 7.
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

        // Clamping to 70..185 makes the scaled value 0..10; 185 gives 10.5 after rounding, which
        // the clamp caps at 9.
        if (expon < 70) {
            expon = 70;
        }

        if (expon > 185) {
            expon = 185;
        }

        expon = (expon - 70) * 10.00F / 115.00F;

        levelValue = (int) PitchTracker.clamp((expon + 0.5), 0.0, 9.0).doubleValue();
    }
}
