/*
 * Holds the shared fixtures for the screen tests: the application, its preferences, and a fresh
 * local broadcast manager before every test. It also provides helpers to start activities with an
 * optional "rate" extra, to move real and looper time on together, and to read analytics events by
 * prefix. Other helpers write remote config defaults, count broadcasts, find pager pages and press
 * their next buttons. after returns the next started intent, which subclasses feed to assertOpens.
 */
package dallatix.talkingpets.my;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import utils.AppPreferences;

abstract class ScreensTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    final AppPreferences prefs = AppPreferences.getInstance(app);

    /** One broadcast manager per app, as in a process; else earlier tests' activities receive. */
    @Before
    public void freshBroadcastManager() {
        // Nulling the singleton field makes the next getInstance build a new manager with no
        // receivers.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    <T extends Activity> ActivityController<T> start(Class<T> type, String rate) {
        Intent intent = new Intent(app, type);
        // A null rate leaves the extra out altogether rather than storing null.
        if (rate != null) intent.putExtra("rate", rate);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Lets real time and the main looper run on by ms, then returns the next started activity. */
    Intent after(long ms) throws InterruptedException {
        // Both clocks move on. Real sleep covers work on other threads, and idleFor runs
        // main-looper posts that are due within ms. With 0, only posts that are already due run.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return shadowOf(app).getNextStartedActivity();
    }

    List<String> events(String prefix) {
        List<String> names = new ArrayList<>();
        for (Pair<String, Bundle> e : FirebaseAnalytics.getInstance(app).getLoggedEvents()) {
            // Only the event names are kept, in logged order, so a prefix such as "onboarding"
            // matches every onboarding event.
            if (e.first.startsWith(prefix)) names.add(e.first);
        }
        return names;
    }

    void remote(String key, String value) {
        // commit writes synchronously, so the value is stored before the screen under test reads
        // it.
        app.getSharedPreferences("frc_defaults", 0).edit().putString(key, value).commit();
    }

    int[] countBroadcasts(String action) {
        // A one-element array lets the anonymous receiver increment the count while the caller
        // keeps the same live array.
        int[] count = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count[0]++;
            }
        }, new IntentFilter(action));
        return count;
    }

    static View page(FragmentActivity activity, int i) {
        // FragmentPagerAdapter tags its pages as "android:switcher:<pager id>:<position>".
        // requireView throws if that page's view is not created.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).requireView();
    }

    static void clickNext(FragmentActivity activity, int i) {
        page(activity, i).findViewById(R.id.next_button).performClick();
        // Idling runs whatever the click posted, such as a page change or a broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertOpens(Class<?> type, Intent started) {
        assertNotNull(started);
        assertEquals(type.getName(), started.getComponent().getClassName());
    }
}
