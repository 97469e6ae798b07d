package metrica;

import android.util.Log;

import tracking.Tracker;

/**
 * AppMetrica reporting. The AppMetrica SDK is not part of this build, so events go to the log under
 * the API key.
 */
public class MetricaTracker implements Tracker {
    static final String TAG = "MetricaTracker";
    private final MetricaConfig config;

    public MetricaTracker(MetricaConfig config) {
        this.config = config;
    }

    @Override
    public void start(boolean debug) {
        Log.i(TAG, "activated " + config.getApiKey());
    }

    @Override
    public void logEvent(String name) {
        Log.i(TAG, config.getApiKey() + ": " + name);
    }
}
