/*
 * Drives the app through its screens from the launcher intent, the way a device would, and records
 * where it goes. The loop builds each activity that the previous one asked to start, prints its
 * class name and writes a PNG of its window, for up to six screens. waitForNextActivity moves both
 * the looper clock and real time forward until a new start is queued. The test then requires the
 * first two screens to be StartupActivity and RegistrationViewPager.
 */
package dallatix.talkingpets.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import dallatix.talkingpets.my.activities.TalkingPetsApplication;
import dallatix.talkingpets.my.activities.onboarding.RegistrationViewPager;
import dallatix.talkingpets.my.activities.startup.StartupActivity;

/**
 * Starts the app as Android does: the real Application, the manifest's launcher activity, then every
 * activity it goes on to start. Prints each activity's name and saves a screenshot of each screen
 * (folder from -Dtour.out, default target/tour).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTourTest {

    @Test
    public void launcherStartsAndGoesOnToTheNextScreen() throws Exception {
        // Robolectric builds this Application from the manifest, so the instanceof check confirms
        // that the manifest names TalkingPetsApplication.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TalkingPetsApplication);
        // The same launcher intent Android would use, with the manifest's launcher activity as its
        // component.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(next);
        File out = new File(System.getProperty("tour.out", "target/tour"));
        out.mkdirs();
        List<String> reached = new ArrayList<>();
        // Stops after six screens, or when a screen starts nothing within five seconds (next is
        // null).
        while (next != null && reached.size() < 6) {
            // asSubclass fails at once if the intent names a class that is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            reached.add(type.getSimpleName());
            System.out.println("screen " + reached.size() + ": " + type.getName());
            // Files are numbered in visiting order, e.g. "1-StartupActivity.png", so the folder
            // lists in tour order.
            save(activity, new File(out, reached.size() + "-" + type.getSimpleName() + ".png"));
            next = waitForNextActivity(app, 5000);
        }
        assertEquals(StartupActivity.class.getSimpleName(), reached.get(0));
        assertEquals(RegistrationViewPager.class.getSimpleName(), reached.get(1));
    }

    /** Runs the main looper (and real timers) until the app starts another activity, or the time is up. */
    static Intent waitForNextActivity(Application app, long millis) throws InterruptedException {
        // Polls in 100 ms steps: up to 50 steps for 5000. Each step advances the looper by 100 ms,
        // returns the first queued start if there is one, and otherwise sleeps 100 ms so work
        // driven by real time can also progress.
        for (long waited = 0; waited < millis; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(100);
        }
        return null;
    }

    static void save(Activity activity, File file) throws Exception {
        // Runs pending layout and posted work before drawing, so the picture shows the settled
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // A window that was never laid out has width or height 0, and createBitmap rejects a size
        // of 0. The max(…, 1) keeps the size at least 1x1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
