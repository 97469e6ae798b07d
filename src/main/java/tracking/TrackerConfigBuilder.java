/*
 * Collects trackers in the order they are added and builds a TrackerConfig from them; an
 * AppMetrica config is wrapped in its tracker here.
 */
package tracking;

import java.util.ArrayList;
import java.util.List;

import metrica.MetricaConfig;
import metrica.MetricaTracker;

public class TrackerConfigBuilder {
    private final List<Tracker> trackers = new ArrayList<>();

    public TrackerConfigBuilder addTracker(Tracker tracker) {
        trackers.add(tracker);
        return this;
    }

    /** AppMetrica is set up from its config; the builder makes its tracker. */
    public TrackerConfigBuilder addConfig(MetricaConfig config) {
        trackers.add(new MetricaTracker(config));
        return this;
    }

    public TrackerConfig build() {
        // Because of the copy, trackers added after build do not change configs that were already
        // built.
        return new TrackerConfig(new ArrayList<>(trackers));
    }
}
