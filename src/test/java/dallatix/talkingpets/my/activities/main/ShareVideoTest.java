/*
 * Exercises sharing on the main screen, reusing MainScreenTest's static helpers and its opened
 * list, so leave pauses whatever each test opened. play taps the play button and waits for the
 * thread named Audio Thread, so a voice has been played before share is tapped. Share then starts
 * a MovieCreator held in recorder, and finish drives the main looper until recorder is cleared.
 * The checks cover the toast when nothing was played, the chooser wrapping an ACTION_SEND with a
 * FileProvider uri to the output file, the share flag that becomes a rate dialog on the next open,
 * and pausing mid-render.
 */
package dallatix.talkingpets.my.activities.main;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static dallatix.talkingpets.my.activities.main.MainScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.movie.MovieCreator;
import constants.AnalyticsEvents;
import dallatix.talkingpets.my.R;
import dallatix.talkingpets.my.activities.ui.TextAndImageButton;
import rate.RateDialog;
import utils.AppPreferences;
import utils.StorageUtils;

/** Share: the share button turns the played voice and the pet into a video and offers it. */
@RunWith(RobolectricTestRunner.class)
public class ShareVideoTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The file the movie writes and the share intent points at; the first test requires that it
     * doesn't exist.
     */
    final File video = new File(StorageUtils.getStorageDir(app), AnalyticsEvents.OUTPUT_VIDEO_FILE);

    @After
    public void leave() {
        closeAll();
    }

    @Test
    public void shareBeforeAnyVoiceOnlyAsksToStartAVideoFirst() {
        MainActivity a = open(template("cat"));
        shadowOf(app).clearNextStartedActivities();
        share(a).button.performClick();
        // With no played voice, no recorder is made, the button stays enabled and nothing starts.
        assertEquals(a.getString(R.string.start_video_first), ShadowToast.getTextOfLatestToast());
        assertNull(a.recorder);
        assertEquals(GONE, a.progressBar.getVisibility());
        assertTrue(share(a).button.isEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(video.exists());
    }

    @Test
    public void sharePlayedVoiceRendersTheVideoAndOffersItThroughTheFileProvider() throws Exception {
        MainActivity a = open(template("cat"));
        play(a);
        shadowOf(app).clearNextStartedActivities();
        share(a).button.performClick();
        MovieCreator movie = a.recorder;
        assertNotNull(movie);
        assertFalse(share(a).button.isEnabled());
        // While the video renders, the share button and the mask buttons are disabled and the
        // progress bar is shown.
        assertFalse(((ControlsView) a.findViewById(R.id.controls_view)).masksLayout.getChildAt(0).isEnabled());
        assertEquals(VISIBLE, a.progressBar.getVisibility());
        // Waits up to 30 s for the movie thread; finish then drains the looper, and the highest
        // progress seen must reach at least 190.
        movie.join(30000);
        assertTrue(finish(a) >= 190);
        assertTrue(video.length() > 0);
        assertEquals(GONE, a.progressBar.getVisibility());
        assertNull(a.recorder);
        assertTrue(share(a).button.isEnabled());
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The authority is the package name plus .fileprovider.
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", video);
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Reading through the content resolver shows the provider serves the whole file.
        try (var in = app.getContentResolver().openInputStream(uri)) {
            assertEquals(video.length(), in.readAllBytes().length);
        }
        assertTrue(AppPreferences.getInstance(app).hasShareFlag());

        // The next open consumes the share flag and shows the rate dialog.
        open(template("cat"));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog && rate.isShowing());
        assertFalse(AppPreferences.getInstance(app).hasShareFlag());
    }

    @Test
    public void leavingWhileTheVideoIsMadeStopsAndJoinsItsThread() throws Exception {
        ActivityController<MainActivity> c = controller(template("cat"));
        MainActivity a = c.get();
        play(a);
        shadowOf(app).clearNextStartedActivities();
        share(a).button.performClick();
        MovieCreator movie = a.recorder;
        // Pausing mid-render must stop the movie thread and wait for it, so it is dead right after
        // pause and the progress bar stayed under 100.
        c.pause();
        assertFalse(movie.isAlive());
        assertTrue(finish(a) < 100);
        assertEquals(GONE, a.progressBar.getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(AppPreferences.getInstance(app).hasShareFlag());
    }

    /** Runs the main looper until the movie has reported its end; returns the highest progress shown. */
    static int finish(MainActivity a) {
        int progress = 0;
        // Capped at 100000 tasks so the loop ends even if no end is reported; returns 0 if
        // recorder was already null.
        for (int i = 0; a.recorder != null && i < 100000; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            progress = Math.max(progress, a.progressBar.getProgress());
        }
        return progress;
    }

    static TextAndImageButton share(MainActivity a) {
        return a.findViewById(R.id.share_button);
    }

    /** Plays the voice to its end, as the play button does; that writes the render file. */
    static void play(MainActivity a) throws Exception {
        // Gives the screen 150 ms before the tap, then 300 ms for playback to start.
        idle(150);
        ((TextAndImageButton) a.findViewById(R.id.play_button)).button.performClick();
        idle(300);
        // Joins every live thread named Audio Thread, waiting up to 20 s for each.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("Audio Thread")) t.join(20000);
        }
        // A further 400 ms lets work posted when playback ends run on the looper.
        idle(400);
    }
}
