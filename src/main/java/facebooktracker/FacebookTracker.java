package facebooktracker;

import android.util.Log;

import facebookconfig.FacebookConfig;
import tracking.Tracker;

/**
 * Facebook app events. The Facebook SDK is not part of this build, so events go to the log under
 * the app id.
 */
public class FacebookTracker implements Tracker {
    static final String TAG = "FacebookTracker";
    private final FacebookConfig config;

    public FacebookTracker(FacebookConfig config) {
        this.config = config;
    }

    @Override
    public void start(boolean debug) {
        Log.i(TAG, "activated app " + config.getAppId());
    }

    @Override
    public void logEvent(String name) {
        Log.i(TAG, config.getAppId() + ": " + name);
    }
}
