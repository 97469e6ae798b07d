package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * App event logger: events, params and screens go to Firebase Analytics.
 */
public class Analytics {
    private static final String SCREEN_VIEW = "screen_view";
    private static final String SCREEN_NAME = "screen_name";
    private static final String SCREEN_CLASS = "screen_class";

    private static Analytics instance;

    private final Context appContext;
    private final FirebaseAnalytics firebaseAnalytics;

    private Analytics(Context context) {
        appContext = context.getApplicationContext();
        firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
    }

    /** One instance per application. */
    public static synchronized Analytics getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new Analytics(context);
        }
        return instance;
    }

    public static Analytics get(Context context) {
        return getInstance(context);
    }

    public void logEvent(String name, Bundle params) {
        firebaseAnalytics.logEvent(name, params);
    }

    public void logEvent(String name) {
        logEvent(name, new Bundle());
    }

    public void logEvent(String name, String key, String value) {
        Bundle params = new Bundle();
        params.putString(key, value);
        logEvent(name, params);
    }

    public void logEventWithParam(String name, String key, String value) {
        logEvent(name, key, value);
    }

    public void logEventWithParams(String name, String key, String value) {
        logEvent(name, key, value);
    }

    public void logEventWithBundle(String name, Bundle params) {
        logEvent(name, params);
    }

    public void logCustomEvent(String name) {
        logEvent(name);
    }

    public void trackEvent(String name) {
        logEvent(name);
    }

    /** A screen_view event with the screen's name and class. */
    public void logScreen(String screenName) {
        Bundle params = new Bundle();
        params.putString(SCREEN_NAME, screenName);
        params.putString(SCREEN_CLASS, screenName);
        logEvent(SCREEN_VIEW, params);
    }

    public void setCurrentScreen(String screenName) {
        logScreen(screenName);
    }

    public void setScreenName(String screenName) {
        logScreen(screenName);
    }
}
