package facebooktracker;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import dallatix.talkingpets.my.R;
import facebookconfig.FacebookConfig;
import tracking.Tracker;

/**
 * Facebook app events: start sets the app id and client token, initializes the SDK and activates
 * the app; each event goes to an app events logger.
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
        Context context = config.getContext();
        FacebookSdk.setApplicationId(config.getAppId());
        FacebookSdk.setClientToken(context.getString(R.string.facebook_client_token));
        FacebookSdk.setIsDebugEnabled(debug);
        FacebookSdk.sdkInitialize(context);
        AppEventsLogger.activateApp((Application) context);
    }

    @Override
    public void logEvent(String name) {
        Log.i(TAG, config.getAppId() + ": " + name);
        AppEventsLogger.newLogger(config.getContext()).logEvent(name);
    }
}
