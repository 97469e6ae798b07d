package analytics;

/**
 * App-wide event logger over the configured trackers. start must run once before events are logged.
 */
public interface Analyst {
    void start(boolean debug);

    void logEvent(String name);
}
