package analytics;

import android.content.Context;

import tracking.Tracker;
import tracking.TrackerConfig;

/**
 * Hands every event to each tracker of its TrackerConfig, in the order they were added.
 */
public class AnalystImpl implements Analyst {
    private final TrackerConfig config;

    public AnalystImpl(Context context, TrackerConfig config) {
        this.config = config;
    }

    @Override
    public void start(boolean debug) {
        for (Tracker tracker : config.getTrackers()) {
            tracker.start(debug);
        }
    }

    @Override
    public void logEvent(String name) {
        for (Tracker tracker : config.getTrackers()) {
            tracker.logEvent(name);
        }
    }
}
