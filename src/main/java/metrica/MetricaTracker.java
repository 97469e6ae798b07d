/*
 * Tracker backed by AppMetrica: start builds a config from the API key and activates the SDK with
 * the application context; each event is then reported by its name alone.
 */
package metrica;

import android.util.Log;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import tracking.Tracker;

/**
 * AppMetrica reporting: start activates the SDK with the API key; events are reported to it.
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
        AppMetricaConfig.Builder builder = AppMetricaConfig.newConfigBuilder(config.getApiKey());
        if (debug) {
            // Debug mode turns on the SDK's own logging.
            builder.withLogs();
        }
        AppMetrica.activate(config.getContext(), builder.build());
    }

    @Override
    public void logEvent(String name) {
        Log.i(TAG, config.getApiKey() + ": " + name);
        // No parameters are sent with the event.
        AppMetrica.reportEvent(name);
    }
}
