/*
 * Drives the main screen's record and play buttons with a fake microphone and a listener on
 * AudioTrack writes. It then inspects the files in the app storage directory: the recording, the
 * sound to play and the render. A recording replaces the sound only when it is stopped normally.
 * Play renders the sound at the pitch slider's speed and passes mouth levels to the native
 * renderer's texture, which the tests read by reflection. SoundPlaybackController and
 * SoundEngine's level smoothing are also tested directly. tearDown removes the listener, the fake
 * source and any open screen so no state leaks between tests.
 */
package dallatix.talkingpets.my;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.SeekBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import audio.engine.PlaybackListener;
import audio.engine.SoundEngine;
import audio.engine.SoundPlaybackController;
import constants.AnalyticsEvents;
import dallatix.talkingpets.my.activities.main.MainActivity;
import dallatix.talkingpets.my.activities.ui.TextAndImageButton;
import dallatix.talkingpets.my.render.RenderNativeCore;
import media.FrameBuffer;
import rate.RateDialog;
import utils.AppPreferences;
import utils.StorageUtils;

/** Voice jobs of the main screen: record the microphone, play back with pitch, mouth level. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener installed by play, kept here so tearDown can remove it even when a test fails
     * midway.
     */
    private ShadowAudioTrack.OnAudioDataWrittenListener trackListener;
    /**
     * Controller of the open main screen, set by open. A test that pauses the screen itself sets
     * it to null so tearDown skips it.
     */
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(trackListener);
        ShadowAudioRecord.clearSource();
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void recordAsksForTheMicrophoneFirst() throws Exception {
        MainActivity a = open();
        // With no permission granted, record first asks for RECORD_AUDIO with request code 0. A
        // denial shows the microphone explanation dialog.
        click(a, R.id.record_button);
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertArrayEquals(new String[]{RECORD_AUDIO}, request.requestedPermissions);

        a.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertEquals(a.getString(R.string.perm_needed_microphone),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Thread.sleep(1200);
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        // After a real-time pause and a granted result, the button still reads Record.
        a.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertEquals(a.getString(R.string.record), button(a, R.id.record_button).getText());
    }

    @Test
    public void recordedToneReplacesTheSoundAndPlaysAtTheSliderSpeed() throws Exception {
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        // The fake microphone plays a 150 Hz tone. After two clicks the button reads Stop and no
        // sound file exists yet.
        microphone(150);
        MainActivity a = open();
        click(a, R.id.record_button);
        click(a, R.id.record_button);
        assertEquals(a.getString(R.string.stop), button(a, R.id.record_button).getText());
        assertFalse(file(AnalyticsEvents.soundFileName).exists());

        // About 1.2 s of tone is captured in real time before stopping. The recording then equals
        // the sound file byte for byte, and its frequency, measured after the 44-byte WAV header
        // using the sample rate at byte 24 of that header, is within 3 Hz of 150.
        Thread.sleep(1200);
        click(a, R.id.record_button);
        byte[] recording = Files.readAllBytes(file(AnalyticsEvents.recordFileName).toPath());
        assertArrayEquals(recording, Files.readAllBytes(file(AnalyticsEvents.soundFileName).toPath()));
        assertEquals(150, hz(recording, 44, ByteBuffer.wrap(recording).order(ByteOrder.LITTLE_ENDIAN).getInt(24)), 3);

        int[] texture = new int[1];
        int[] rate = new int[1];
        // At slider 0 the mouth texture read during playback is 7.
        byte[] low = play(a, 0, texture, rate);
        assertEquals(7, texture[0]);
        byte[] high = play(a, 100, texture, rate);
        // slider 0 gives 0.5 (half as fast, quieter), 100 gives 2.0 (twice as fast, louder); the tone keeps its pitch
        assertEquals(150, hz(low, 0, rate[0]), 8);
        assertEquals(150, hz(high, 0, rate[0]), 8);
        // Speeds of 0.5 and 2.0 differ by a factor of 4, so the slow output is about four times as
        // long as the fast one, give or take 0.6.
        assertEquals(4.0, low.length / (double) high.length, 0.6);
    }

    @Test
    public void playWithoutRecordingUsesTheBundledSoundAndEndsWithRateDialog() throws Exception {
        // A session count of 3 makes playback end with the rate dialog, and the count is 1
        // afterwards.
        AppPreferences.getInstance(app).setSessionCount(3);
        MainActivity a = open();
        byte[] played = play(a, 50, new int[1], new int[1]);

        // Without a recording, the bundled mp3 asset is copied in as the sound file. What reached
        // the AudioTrack equals the render file minus its 44-byte header, and the controls return
        // to an enabled Record button and a Play label.
        try (InputStream asset = app.getAssets().open("assets/resources/sound.mp3")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(file(AnalyticsEvents.soundFileName).toPath()));
        }
        byte[] render = Files.readAllBytes(file(AnalyticsEvents.renderFileName).toPath());
        assertTrue(played.length > 20000);
        assertArrayEquals(played, java.util.Arrays.copyOfRange(render, 44, render.length));
        assertTrue(button(a, R.id.record_button).button.isEnabled());
        assertEquals(a.getString(R.string.play), button(a, R.id.play_button).getText());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog && dialog.isShowing());
        assertEquals(1, AppPreferences.getInstance(app).getSessionCount());
    }

    @Test
    public void unreadableSoundFileEndsPlaybackAndResetsControls() throws Exception {
        // A file that starts with RIFF but is cut short: playback writes nothing, the render file
        // holds only its 44-byte header, and record is enabled again.
        Files.write(file(AnalyticsEvents.soundFileName).toPath(), new byte[]{'R', 'I', 'F', 'F', 1, 2, 3});
        MainActivity a = open();
        assertEquals(0, play(a, 50, new int[1], new int[1]).length);
        assertEquals(44, file(AnalyticsEvents.renderFileName).length());
        assertTrue(button(a, R.id.record_button).button.isEnabled());
    }

    @Test
    public void leavingTheScreenWhileRecordingKeepsTheOldSound() throws Exception {
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        microphone(150);
        // Pausing the screen mid-recording leaves a partial recording longer than a header, while
        // the old sound bytes stay as they were.
        Files.write(file(AnalyticsEvents.soundFileName).toPath(), new byte[]{1, 2, 3});
        click(open(), R.id.record_button);
        Thread.sleep(200);
        main.pause();
        main = null;
        assertTrue(file(AnalyticsEvents.recordFileName).length() > 44);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(file(AnalyticsEvents.soundFileName).toPath()));
    }

    @Test
    public void playbackControllerPlaysTheRenderWithProgressAndMouthLevels() throws Exception {
        play(open(), 50, new int[1], new int[1]);
        // Two bytes per sample after the 44-byte header. One onData call is expected per
        // 1470-sample frame, rounded up; for example 30000 samples give (30000+1469)/1470 = 21.
        // Any buffer of another length adds 1000, so a frame of the wrong size breaks the count.
        long samples = (file(AnalyticsEvents.renderFileName).length() - 44) / 2;
        int[] frames = new int[1];
        java.util.Set<Integer> levels = new java.util.TreeSet<>();
        boolean[] finished = new boolean[1];
        SoundPlaybackController player = new SoundPlaybackController(app, null, new PlaybackListener() {
            public void onPlaybackStarted() { }
            public void onPlaybackFinished() { finished[0] = true; }
            public void onData(FrameBuffer buffer) {
                frames[0] += buffer.samples.length == 1470 ? 1 : 1000;
                try {
                    levels.add(texture());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        player.start();
        assertEquals((samples + 1469) / 1470, frames[0]);
        assertTrue(finished[0]);
        // Progress ends near 200. The mouth textures seen across frames take at least three
        // distinct values, the largest at least 5.
        assertEquals(200, player.getProgress(), 2);
        assertTrue(levels.toString(), levels.size() >= 3 && java.util.Collections.max(levels) >= 5);
    }

    @Test
    public void mouthLevelIsSmoothedAndHoldsOneDropout() {
        SoundEngine engine = new SoundEngine(null, app, null);
        // Inputs 120, 110 and 100 smooth to level 3. A single -1 keeps 3, a second -1 drops it to
        // 0, and 400 jumps straight to 9.
        engine.updateLevel(120);
        engine.updateLevel(110);
        engine.updateLevel(100);
        assertEquals(3, engine.getLevel());
        engine.updateLevel(-1);
        assertEquals(3, engine.getLevel());
        engine.updateLevel(-1);
        assertEquals(0, engine.getLevel());
        engine.updateLevel(400);
        assertEquals(9, engine.getLevel());
    }

    // ---- helpers ----

    private Intent mainIntent() {
        // Same extras a bundled template tile sends: template name, asset image, not a user
        // template.
        return new Intent(app, MainActivity.class)
                .putExtra("name_template", "cat")
                .putExtra("is_user_template", false)
                .putExtra("image_uri", "file:///android_asset/assets/images/cat.png")
                .putExtra("from_activity", "TemplateSelection");
    }

    private MainActivity open() {
        // setup runs create, start and resume, then idle(0) runs whatever work was posted.
        main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup();
        idle(0);
        return main.get();
    }

    private File file(String name) {
        return new File(StorageUtils.getStorageDir(app), name);
    }

    private static TextAndImageButton button(MainActivity a, int id) {
        return a.findViewById(id);
    }

    private static void click(MainActivity a, int id) {
        // Advances 150 ms of looper time before clicking, then runs the work the click posted.
        idle(150);
        button(a, id).button.performClick();
        idle(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int texture() throws Exception {
        // Reads the private textureId of the RenderNativeCore singleton, the mouth texture the
        // main screen last handed to the renderer.
        java.lang.reflect.Field f = RenderNativeCore.class.getDeclaredField("textureId");
        f.setAccessible(true);
        return f.getInt(RenderNativeCore.getInstance());
    }

    /** A microphone that hears a steady tone, delivered at the pace of real time. */
    private static void microphone(double hz) {
        // Each read fills at most 20 ms of samples (rate/50, e.g. 882 at 44100 Hz) with a
        // 10000-amplitude sine stored little-endian, then sleeps 20 ms so data arrives at
        // real-time pace. The phase carries across reads so the tone stays continuous, and an
        // interrupt returns 0 bytes.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            double phase;

            @Override
            public int readInByteArray(byte[] data, int offset, int length, boolean blocking) {
                int n = Math.min(length / 2, record.getSampleRate() / 50);
                for (int i = 0; i < n; i++, phase += 2 * Math.PI * hz / record.getSampleRate()) {
                    short s = (short) (10000 * Math.sin(phase));
                    data[offset + 2 * i] = (byte) s;
                    data[offset + 2 * i + 1] = (byte) (s >> 8);
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return n * 2;
            }
        });
    }

    /**
     * Sets the pitch slider, presses play and returns what went to the AudioTrack; holds the audio
     * thread at its third buffer to read the mouth texture the main screen's timer handed on.
     */
    private byte[] play(MainActivity a, int slider, int[] texture, int[] rate) throws Exception {
        ((SeekBar) a.findViewById(R.id.pitch_seek_bar)).setProgress(slider);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CountDownLatch first = new CountDownLatch(1);
        CountDownLatch writing = new CountDownLatch(1);
        CountDownLatch go = new CountDownLatch(1);
        int[] writes = new int[1];
        // Runs on the audio thread: copies each buffer, records the sample rate and signals the
        // first write. From the third write on it signals writing and blocks on go for up to 10 s,
        // so the test can inspect the screen mid-playback; once go opens, writes pass straight
        // through.
        trackListener = (track, data, format) -> {
            synchronized (out) {
                out.write(data, 0, data.length);
            }
            rate[0] = format.getSampleRate();
            first.countDown();
            if (++writes[0] < 3) {
                return;
            }
            writing.countDown();
            try {
                go.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        };
        ShadowAudioTrack.addAudioDataListener(trackListener);
        Thread audio;
        try {
            idle(150);
            long pressed = SystemClock.uptimeMillis();
            button(a, R.id.play_button).button.performClick();
            // Advances to 1 ms before the 300 ms mark and checks that nothing was written yet, so
            // playback starts only 300 ms after the press. Then it advances 20 ms past that mark.
            idle(pressed + 299 - SystemClock.uptimeMillis());
            assertFalse(first.await(100, TimeUnit.MILLISECONDS));
            idle(pressed + 300 - SystemClock.uptimeMillis() + 20);
            // Finds the audio thread by name and waits until it reaches its third write or ends. A
            // sound short enough to end sooner skips the texture read.
            audio = audioThread();
            while (audio != null && audio.isAlive() && !writing.await(20, TimeUnit.MILLISECONDS)) { }
            if (writing.getCount() == 0) {
                // While audio plays, record is disabled. After a 100 ms real pause and running
                // posted work, the texture the screen's timer handed on is read.
                assertFalse(button(a, R.id.record_button).button.isEnabled());
                Thread.sleep(100);
                idle(0);
                texture[0] = texture();
            }
        } finally {
            // Releases the audio thread even when an assertion above fails.
            go.countDown();
        }
        // Waits up to 20 s for the audio thread to end, then advances 700 ms so end-of-playback
        // work on the main thread runs.
        if (audio != null) audio.join(20000);
        idle(700);
        ShadowAudioTrack.removeAudioDataListener(trackListener);
        synchronized (out) {
            return out.toByteArray();
        }
    }

    private static Thread audioThread() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("Audio Thread")) {
                return t;
            }
        }
        return null;
    }

    /** Frequency of a tone in 16-bit PCM from its rising crossings (silence before and after left out). */
    private static double hz(byte[] pcm, int from, int rate) {
        // The state flips only when a sample passes beyond -1000 or 1000, so silence and small
        // noise never count; each flip back to high is one rising crossing, and k counts samples.
        // For example, 151 rises spread over 44100 samples at 44100 Hz give 150 cycles per second.
        ByteBuffer b = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        int first = -1, last = -1, rises = 0;
        boolean high = true;
        for (int i = from, k = 0; i + 1 < pcm.length; i += 2, k++) {
            short s = b.getShort(i);
            if (high ? s < -1000 : s > 1000) {
                high = !high;
                if (high) {
                    if (first < 0) first = k;
                    last = k;
                    rises++;
                }
            }
        }
        return (rises - 1.0) * rate / (last - first);
    }
}
