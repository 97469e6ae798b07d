package tracking;

/**
 * One analytics or attribution service the Analyst reports to.
 */
public interface Tracker {
    void start(boolean debug);

    void logEvent(String name);
}
