package tracking;

import java.util.Collections;
import java.util.List;

/**
 * The trackers an Analyst reports to; made by TrackerConfigBuilder.
 */
public final class TrackerConfig {
    private final List<Tracker> trackers;

    TrackerConfig(List<Tracker> trackers) {
        this.trackers = Collections.unmodifiableList(trackers);
    }

    public List<Tracker> getTrackers() {
        return trackers;
    }
}
