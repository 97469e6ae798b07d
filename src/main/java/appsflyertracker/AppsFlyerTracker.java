package appsflyertracker;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import appsflyerconfig.AppsFlyerConfig;
import tracking.Tracker;

/**
 * AppsFlyer attribution: start inits the SDK with the dev key and conversion listener, then starts it.
 */
public class AppsFlyerTracker implements Tracker {
    static final String TAG = "AppsFlyerTracker";
    private final AppsFlyerConfig config;

    public AppsFlyerTracker(AppsFlyerConfig config) {
        this.config = config;
    }

    @Override
    public void start(boolean debug) {
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        appsFlyer.setDebugLog(debug);
        appsFlyer.init(config.getDevKey(), config.getListener(), config.getContext());
        appsFlyer.start(config.getContext());
    }

    @Override
    public void logEvent(String name) {
        Log.i(TAG, name);
        AppsFlyerLib.getInstance().logEvent(config.getContext(), name, null);
    }
}
