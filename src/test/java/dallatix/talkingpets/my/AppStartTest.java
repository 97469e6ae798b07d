/*
 * Robolectric tests check what TalkingPetsApplication and its first screens set up on start: night
 * mode, the AppLovin mediation provider, the order of trackers, the storage folder, the process
 * check, event fan-out, the paid-campaign flag, remote config defaults and when a banner or
 * rewarded ad is shown. Every test works on the one Application that Robolectric builds from the
 * manifest. The main looper is paused, so each test calls idle() before it checks work that the
 * code under test posts. Activity starts are read from the shadow application's queue with next(),
 * which consumes one entry on each call.
 */
package dallatix.talkingpets.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.util.Pair;
import android.view.View;

import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerConversionListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import appsflyertracker.AppsFlyerTracker;
import constants.AnalyticsEvents;
import dallatix.talkingpets.my.activities.TalkingPetsApplication;
import dallatix.talkingpets.my.activities.features.FeatureSelectionActivity;
import dallatix.talkingpets.my.activities.main.MainActivity;
import dallatix.talkingpets.my.activities.onboarding.RegistrationViewPager;
import dallatix.talkingpets.my.activities.premium.PremiumActivityNew;
import dallatix.talkingpets.my.activities.startup.StartupActivity;
import facebooktracker.FacebookTracker;
import metrica.ConsentGate;
import metrica.MetricaTracker;
import utils.AppPreferences;
import utils.StorageUtils;

/** What TalkingPetsApplication starts (analytics, attribution, ads, remote config). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The cast only succeeds when the manifest names TalkingPetsApplication as the application
     * class.
     */
    private final TalkingPetsApplication app = (TalkingPetsApplication) RuntimeEnvironment.getApplication();

    /**
     * Advances the paused main looper's clock by millis and runs every task that falls due in that
     * time. With 0 it runs only the tasks that are already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Takes the oldest queued activity start and removes it, so two calls in a row read two
     * different starts. Returns null when nothing was started.
     */
    private String next() {
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    /**
     * Counts entries in the Firebase logged-events list whose name (Pair.first) equals event. An
     * event logged twice counts as 2.
     */
    private long logged(String event) {
        return FirebaseAnalytics.getInstance(app).getLoggedEvents().stream().filter(e -> e.first.equals(event)).count();
    }

    @Test
    public void onCreateRunsEveryStartStep() {
        // Runs the tasks that onCreate posted, so the checks below see the finished start steps.
        idle(0);
        assertEquals(UiModeManager.MODE_NIGHT_YES, shadowOf(app.getSystemService(UiModeManager.class)).getApplicationNightMode());
        assertEquals("max", AppLovinSdk.getInstance(app).getMediationProvider());
        // Compares classes in order, so the test fails if the trackers are reordered as well as if
        // one is missing.
        assertEquals(List.of(FacebookTracker.class, AppsFlyerTracker.class, MetricaTracker.class),
                app.getTracker().getTrackers().stream().map(Object::getClass).toList());
        // The first MetricaTracker log line has to carry the configured app_metrica_id string.
        assertTrue(ShadowLog.getLogsForTag("MetricaTracker").get(0).msg.contains(app.getString(R.string.app_metrica_id)));
        assertTrue(ShadowLog.getLogsForTag("ErrorReporter").get(0).msg.contains(app.getPackageName()));
        // getPath only resolves files/media and does not create it, so this proves the start steps
        // made the folder.
        assertTrue(new File(StorageUtils.getPath(app)).isDirectory());
    }

    @Test
    public void consentGateLetsOnlyTheMainProcessStart() {
        ActivityManager manager = app.getSystemService(ActivityManager.class);
        // The ":Metrica" process comes first and the bare package name second. Only names[1] is
        // expected to pass the gate.
        String[] names = {app.getPackageName() + ":Metrica", app.getPackageName()};
        for (String name : names) {
            // Reports exactly one running process with this pid, so ConsentGate has to decide from
            // that name alone.
            shadowOf(manager).setProcesses(List.of(new ActivityManager.RunningAppProcessInfo(name, Process.myPid(), null)));
            assertEquals(name, name == names[1], ConsentGate.isAllowed(app));
        }
    }

    @Test
    public void onboardingEventReachesEveryTrackerAndFirebase() {
        // setup() runs create, start and resume, which is when the first onboarding page logs its
        // event.
        Robolectric.buildActivity(RegistrationViewPager.class).setup();
        for (String tag : new String[]{"FacebookTracker", "AppsFlyerTracker", "MetricaTracker"}) {
            assertTrue(tag, ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.endsWith("onboarding_page_0")));
        }
        // Exactly one Firebase entry means the event is not logged twice on its way through the
        // trackers.
        assertEquals(1, logged("onboarding_page_0"));
    }

    @Test
    public void paidCampaignConversionMarksPaidUserOnFirstLaunchWithoutPremium() {
        // Preferences file whose paid_user flag the conversion listener writes.
        SharedPreferences prefs = app.getSharedPreferences("app_preferences", 0);
        AppsFlyerConversionListener listener = app.getConversionListener();
        // Each row holds is_first_launch, attribution key, value and the expected paid_user. Row 1
        // is not a first launch, so it gives false. Row 2 is a free adset, so false. Row 3 is a
        // paid adset on first launch, so true. Row 4 is onboarding_type IsPaidUser, so true.
        String[][] cases = {{"false", "af_adset", "OB_paid", "false"}, {"true", "af_adset", "OB_free", "false"},
                {"true", "af_adset", "OB_paid", "true"}, {"true", "onboarding_type", "IsPaidUser", "true"}};
        for (String[] c : cases) {
            // Clears the flag so each case starts from no paid_user, and a true from an earlier
            // row cannot carry over.
            prefs.edit().clear().commit();
            listener.onConversionDataSuccess(Map.of("af_status", "Non-organic", "is_first_launch", Boolean.valueOf(c[0]), c[1], c[2]));
            assertEquals(String.join(",", c), Boolean.valueOf(c[3]), prefs.getBoolean("paid_user", false));
            // A paid user is only marked as such: premium stays off in every case.
            assertFalse(AppPreferences.getInstance(app).isPremium());
        }
    }

    @Test
    public void startupLogsThroughFirebaseAndSetsRemoteConfigDefaults() {
        Robolectric.buildActivity(StartupActivity.class).setup();
        // Index 0 requires APP_START to be the first event logged, with the screen name in
        // ITEM_NAME.
        Pair<String, Bundle> start = FirebaseAnalytics.getInstance(app).getLoggedEvents().get(0);
        assertEquals(AnalyticsEvents.APP_START, start.first);
        assertEquals("StartupActivity", start.second.getString(FirebaseAnalytics.Param.ITEM_NAME));
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        assertEquals("none", config.getString("fini_native_lib"));
        assertEquals("true", config.getString("enable_first_custom_template"));
        assertEquals("no", config.getString("light_premium"));
        assertEquals("1", config.getString(AnalyticsEvents.REMOTE_AD_FLAG));
        // With these defaults both switches read false, so rating is not switched off and the
        // premium screen is shown on one press only.
        assertFalse(StorageUtils.allowsExtraPrompt() || StorageUtils.isRateDisabled());
    }

    /**
     * Opens MainActivity on the built-in cat template and returns the banner's visibility once
     * posted work has run. The activity is paused before returning.
     */
    private int mainBanner() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("name_template", "cat").putExtra("is_user_template", false)
                .putExtra("image_uri", "file:///android_asset/assets/images/cat.png").putExtra("from_activity", "TemplateSelection");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle(0);
        int visibility = main.get().findViewById(R.id.banner_ad_view).getVisibility();
        main.pause();
        return visibility;
    }

    @Test
    public void mainScreenBannerForNonPremiumWhenAdFlagIsOne() {
        // Before the XML defaults are loaded, the ad flag is not set and a non-premium user gets
        // no banner.
        assertEquals(View.GONE, mainBanner());
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        // After remote_config_defaults is applied, the flag reads 1 and the same user sees the
        // banner.
        assertEquals(View.VISIBLE, mainBanner());
    }

    /**
     * Copies the cat asset to files/crop.png and opens the feature screen as if straight after a
     * new crop. REPLACE_EXISTING lets tests call this again over an earlier copy.
     */
    private ActivityController<FeatureSelectionActivity> features() throws Exception {
        File photo = new File(app.getFilesDir(), "crop.png");
        try (InputStream in = app.getAssets().open("assets/images/cat.png")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Intent intent = new Intent(app, FeatureSelectionActivity.class).putExtra("from_new_image_crop", true)
                .putExtra("input_image_uri", Uri.fromFile(photo).toString());
        ActivityController<FeatureSelectionActivity> controller = Robolectric.buildActivity(FeatureSelectionActivity.class, intent).setup();
        idle(0);
        return controller;
    }

    @Test
    public void featureScreenShowsTheBannerToANonPremiumUser() throws Exception {
        assertEquals(View.VISIBLE, features().get().findViewById(R.id.banner_ad_view).getVisibility());
    }

    @Test
    public void rewardedAdRetriesWithBackOffAndItsRewardOpensMainScreen() throws Exception {
        // With the free template used up, Continue takes the premium and rewarded-ad path instead
        // of going straight to MainActivity.
        AppPreferences.getInstance(app).setFirstCustomTemplateAvailable(false);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The network is off while the screen opens, so the first rewarded ad load cannot succeed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FeatureSelectionActivity activity = features().get();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Network back and one second of looper time, so the delayed retry gets its turn.
        idle(1000);
        // First Continue: the premium screen.
        activity.proceedToNextStep();
        assertEquals(PremiumActivityNew.class.getName(), next());
        // Second Continue goes to MainActivity with no ad shown.
        activity.proceedToNextStep();
        assertEquals(MainActivity.class.getName(), next());
        assertEquals(0, logged(AnalyticsEvents.REWARDED_AD_SHOW));
        // After another second of looper time, the third Continue shows the ad (one
        // REWARDED_AD_SHOW) and starts nothing at once.
        idle(1000);
        activity.proceedToNextStep();
        assertEquals(1, logged(AnalyticsEvents.REWARDED_AD_SHOW));
        assertNull(next());
        // The reward callback runs on the looper and only then starts MainActivity. peek leaves
        // that start queued for the next() below.
        idle(0);
        assertEquals("FeatureSelection", shadowOf(app).peekNextStartedActivity().getStringExtra("from_activity"));
        assertEquals(MainActivity.class.getName(), next());
    }
}
