/*
 * Covers the startup screen's routing and the three-page registration pager. Each route is set up
 * through preference flags before the launch intent starts StartupActivity. Fresh installs wait
 * about 3 s before registration opens. Users who are registered or have finished setup go to
 * templates, and later unregistered launches go to registration straight away. The registration
 * tests check the analytics event order, the registered state, the first-launch time, and that
 * finish events are not logged twice. A close broadcast skips the rest of registration.
 */
package dallatix.talkingpets.my;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dallatix.talkingpets.my.activities.onboarding.RegistrationViewPager;
import dallatix.talkingpets.my.activities.startup.StartupActivity;
import dallatix.talkingpets.my.activities.templates.TemplateSelectionActivity;
import utils.IntentKeys;
import utils.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class StartupFlowTest extends ScreensTestBase {

    private StartupActivity launch() {
        // This is the manifest's launch intent for the package, so StartupActivity is started the
        // way the launcher would start it.
        var launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
    }

    @Test
    public void firstLaunchOpensRegistrationAfter3s() throws Exception {
        var startup = launch();
        // A first launch leaves light_premium at "no" and remote config no longer pending.
        assertEquals("no", FirebaseRemoteConfig.getInstance().getString("light_premium"));
        assertFalse(prefs.isRemoteConfigPending());
        // Nothing opens by 2.5 s, and registration has opened by 3.5 s.
        assertNull(after(2500));
        assertOpens(RegistrationViewPager.class, after(1000));
        assertTrue(startup.isFinishing());
    }

    @Test
    public void registeredUserGoesToTemplates() throws Exception {
        prefs.setOnboardingCompleted(true);
        launch();
        assertOpens(TemplateSelectionActivity.class, after(400));
    }

    @Test
    public void setupCompleteGoesToTemplatesIn400ms() throws Exception {
        prefs.setCompletedSetup(true);
        launch();
        assertOpens(TemplateSelectionActivity.class, after(400));
        // On this route the remote config flag is left pending.
        assertTrue(prefs.isRemoteConfigPending());
    }

    @Test
    public void laterLaunchUnregisteredOpensRegistration() throws Exception {
        // Once remote config is no longer pending, an unregistered user goes straight to
        // registration with no delay, so the intent is read without moving time on.
        prefs.setRemoteConfigPending(false);
        var startup = launch();
        assertOpens(RegistrationViewPager.class, shadowOf(app).getNextStartedActivity());
        assertTrue(startup.isFinishing());
    }

    @Test
    public void registrationPagesThenFinish() throws Exception {
        var reg = start(RegistrationViewPager.class, null).get();
        ViewPager pager = reg.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        clickNext(reg, 0);
        assertEquals(1, pager.getCurrentItem());
        clickNext(reg, 1);
        assertEquals(2, pager.getCurrentItem());
        clickNext(reg, 2);
        // Page 0's event is logged twice before page 1's, and the last next adds finish and
        // complete.
        assertEquals(List.of("onboarding_page_0", "onboarding_page_0", "onboarding_page_1", "onboarding_finish",
                "onboarding_complete"), events("onboarding"));
        assertTrue(StorageUtils.isUserRegistered(app));
        assertNotEquals(-1, prefs.getFirstLaunchTime());
        var next = shadowOf(app).getNextStartedActivity();
        assertOpens(TemplateSelectionActivity.class, next);
        assertEquals("yes", next.getStringExtra("rate"));
        assertTrue(reg.isFinishing());

        // A second pass straight to the last page logs neither finish nor complete again.
        var again = start(RegistrationViewPager.class, null).get();
        again.<ViewPager>findViewById(R.id.pager).setCurrentItem(2, false);
        clickNext(again, 2);
        assertEquals(1, events("onboarding_finish").size());
        assertEquals(1, events("onboarding_complete").size());
    }

    @Test
    public void closeBroadcastSkips() throws Exception {
        // A first-launch time set beforehand must come through a skip unchanged.
        prefs.setFirstLaunchTime(42);
        remote("rate_disabled", "true");
        var reg = start(RegistrationViewPager.class, null).get();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(IntentKeys.ACTION_CLOSE));
        // after(0) runs the broadcast delivery without moving time on.
        var next = after(0);
        assertOpens(TemplateSelectionActivity.class, next);
        // Rating is switched off through remote defaults, so the skip passes rate "no".
        assertEquals("no", next.getStringExtra("rate"));
        assertTrue(StorageUtils.isUserRegistered(app));
        assertEquals(List.of("onboarding_page_0"), events("onboarding"));
        assertEquals(42, prefs.getFirstLaunchTime());
        assertTrue(reg.isFinishing());
    }
}
