/*
 * Decides where the app goes at launch, after logging an app-start analytics event. If setup is
 * complete or the user is already registered, it posts a delayed start of the template selection
 * screen. Otherwise it opens registration: after a three-second timer on the launch that starts
 * the remote-config fetch, or at once on later launches. onCreate records startTime, and
 * launchNextScreen reads it to keep this screen up for about 400 ms in total.
 */
package dallatix.talkingpets.my.activities.startup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Timer;
import java.util.TimerTask;

import utils.AppPreferences;
import utils.StorageUtils;
import constants.AnalyticsEvents;
import images.ImageSaver;
import images.ImageState;

import dallatix.talkingpets.my.R;
import dallatix.talkingpets.my.activities.onboarding.RegistrationViewPager;

public class StartupActivity extends AppCompatActivity {

    boolean started = false;
    boolean navigated = false;
    String message = "";
    boolean backPressed = false;
    /**
     * Wall-clock time taken in onCreate; launchNextScreen subtracts it from the current time to
     * work out the remaining delay.
     */
    private long startTime;
    private FirebaseRemoteConfig remoteConfig;
    public FirebaseAnalytics analytics;
    Bundle logParams = new Bundle();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backPressed = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        setContentView(R.layout.activity_startup);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        this.analytics = firebaseAnalytics;

        // logParams is a reused field, so it is cleared before the item name for this event is
        // added.
        logParams.clear();
        logParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "StartupActivity");
        analytics.logEvent(AnalyticsEvents.APP_START, logParams);

        ImageSaver data = new ImageSaver(this);

        Context context = getApplicationContext();

        AppPreferences preferences = AppPreferences.getInstance(context);

        if (!preferences.hasCompletedSetup()) {
           // The fetch happens only while the pending flag is set, and the flag is cleared right
           // after the fetch starts, so later launches skip it even if this fetch never finishes.
           if (preferences.isRemoteConfigPending()) {
               // Get Remote Config instance.
               this.remoteConfig = FirebaseRemoteConfig.getInstance();
                // Set remote config defaults
               remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
               // The returned task is not awaited, so navigation below goes ahead without waiting
               // for the fetch.
               remoteConfig.fetchAndActivate();
               preferences.setRemoteConfigPending(false);
               if (StorageUtils.isUserRegistered(this)) {
                   launchNextScreen(this);
               } else {
                   // Opens registration after 3 seconds
                   scheduleRegistration(this);
               }
           } else {
               if (StorageUtils.isUserRegistered(this)) {
                   this.launchNextScreen(this);
               } else {
                   // On launches after the one that fetched remote config, an unregistered user
                   // goes to registration with no delay.
                   openRegistration(this);
               }
           }
        } else {
            this.launchNextScreen(this);
        }
    }

    /**
     * Static, but it needs the activity for its startTime; the image state is loaded here only for
     * the debug log line.
     */
    static void launchNextScreen(StartupActivity startupActivity) {
        ImageSaver imageSaver = new ImageSaver(startupActivity);
        ImageState imageState = imageSaver.load();

        TemplateSelectionLauncher templateSelectionLauncher = new TemplateSelectionLauncher(startupActivity);

        Log.d("StartupActivity", "runNextActivity: isSplash = " + imageState.isSplash());

        // Example: if 150 ms have passed since onCreate, the launcher runs after 250 ms; after 400
        // ms or more, max clamps the delay to 0 and it runs on the next pass of the message loop.
        new Handler().postDelayed(templateSelectionLauncher, Math.max(400 - (System.currentTimeMillis() - startupActivity.startTime),0));
    }

    void openRegistration(StartupActivity activity) {
        Intent intent = new Intent(activity, RegistrationViewPager.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * A one-shot Timer task runs on the timer's own thread, so the navigation is moved back onto
     * the UI thread before starting the activity.
     */
    void scheduleRegistration(StartupActivity activity) {
        Timer t = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Cancelling after the single run lets the timer's thread end.
                t.cancel();
                StartupActivity.this.runOnUiThread(() -> {
                    // Skips navigation if the activity is already finishing, for example when the
                    // user backed out during the three-second wait.
                    if (activity != null && !activity.isFinishing()) {
                        Intent intent = new Intent(activity, RegistrationViewPager.class);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                });
            }
        };
        t.schedule(task, 3000);
    }


}
