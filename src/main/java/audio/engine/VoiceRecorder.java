/*
 * Records the default microphone into the record file and, on request, copies that recording over
 * the sound file that playback reads. startRecording() picks a sample rate the device accepts and
 * runs a dispatcher with a writer on its own thread; stopRecording(true) stops it and copies,
 * while release() stops without copying and drops the context.
 */
package audio.engine;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;

import constants.AnalyticsEvents;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.writer.WriterProcessor;

import utils.StorageUtils;

public class VoiceRecorder {
    Context context;
    Activity activity;
    AudioDispatcher recorder;

    /**
     * Returns early when no recording exists, so the current sound file is kept.
     */
    private void migrateSoundFile()
    {
        File oldFile = new File( StorageUtils.getStorageDir( context ) + "/" + AnalyticsEvents.recordFileName );
        File newFile = new File( StorageUtils.getStorageDir( context ) + "/" + AnalyticsEvents.soundFileName );

        if( !oldFile.exists() )
            return;

        // Remove a duplicate to ensure a copy is possible
        if( newFile.exists() )
        {
            newFile.delete();
        }

        try {
            // On failure a partly written sound file is removed, so SoundEngine.play() recreates
            // it from the asset.
            copyFile( oldFile, newFile );
        } catch( IOException e ) { e.printStackTrace(); newFile.delete(); }
    }

    /**
     * The destination is overwritten; try-with-resources closes both streams even when a read or
     * write fails, and the exception goes to the caller.
     */
    public static void copyFile( File src, File dst ) throws IOException {
        try (
                InputStream in = new FileInputStream( src );
                OutputStream out = new FileOutputStream( dst )
        ) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read() returns -1 at end of stream, which ends the loop.
            while( ( len = in.read( buf ) ) > 0 ) {
                out.write( buf, 0, len );
            }
        }
    }

    public VoiceRecorder(Activity activity, Context ctx) {
        this.context = ctx;
        this.activity = activity;
    }

    public void release() {
        stopRecording( false );

        this.activity       = null;
        this.context        = null;
    }

    /**
     * Returns true once the capture thread has started, and false when the record file can't be
     * created or opened; it does not wait for any audio.
     */
    public boolean startRecording() {

        try {
            // Check supported channel configurations and sample rates
            int audioInputs[] = new int[]{
                    4,
                    12
            };
            int trySampleRates[] = new int[]{
                    44100, 22050, 48000, 8000, 11025, 96000
            };

            int sampleRate = 44100;
            int bufferSize = -1;
            // The first channel value and rate for which getMinBufferSize returns a positive size
            // win. If none do, the error code stays in bufferSize and the rate stays 44100.
            for( int audioInput : audioInputs ) {
                if( bufferSize > 0 )
                    break;

                for( int trySampleRate : trySampleRates ) {
                    bufferSize = AudioRecord.getMinBufferSize( trySampleRate, audioInput, AudioFormat.ENCODING_PCM_16BIT );
                    if( bufferSize > 0 ) {
                        sampleRate = trySampleRate;
                        int channelCount = audioInput / 2;
                        break;
                    }
                }
            }

            // A minimum of 640 becomes 1024, a negative error code also becomes 1024, and 3584 is
            // kept.
            bufferSize = Math.max( SoundEngine.AUDIO_BUFFER_SIZE, bufferSize );
            String rawRecordPath = StorageUtils.getStorageDir(context) + "/" + AnalyticsEvents.recordFileName;
            File rawRecord = new File( StorageUtils.getStorageDir(context) + "/" + AnalyticsEvents.recordFileName );
            // The old recording is deleted first because a RandomAccessFile opened in "rw" mode
            // keeps existing contents, so a shorter new take would leave old bytes behind.
            if(rawRecord.exists()) {
                rawRecord.delete();
            }
            rawRecord.createNewFile();
            RandomAccessFile rawRecordFile = new RandomAccessFile( rawRecordPath, "rw" );

            // Begin capturing at the setup sample rate
            recorder = AudioDispatcherFactory.fromDefaultMicrophone(
                    sampleRate, bufferSize,
                    0
            );
            WriterProcessor renderRecorder = new WriterProcessor(recorder.getFormat(),
                    rawRecordFile
            );
            recorder.addAudioProcessor( renderRecorder );

            // Capture runs on its own thread until stopRecording() calls stop().
            Thread recordThread = new Thread(recorder, "Record Thread");
            recordThread.start();

            return true;
        } catch( IOException e )
        {
            e.printStackTrace();
            return false;
        }
    }

    public void stopRecording(boolean flushData) {
        if(recorder != null) {
            // Clearing the field lets a repeated stopRecording() or release() skip stopping.
            recorder.stop();
            recorder = null;
        }

        // Copy the recording into the sound file
        if( flushData )
            migrateSoundFile();
    }
}
