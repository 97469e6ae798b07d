package billing2;

/**
 * The billing logger. BillingManager picks BillingLogger when logs are enabled and TouchListener
 * when they are not.
 */
public interface LoadErrorRunnable {

    void debug(String tag, String message);

    void warn(String tag, String message, Throwable error);

    void error(String tag, String message, Throwable error);

    /**
     * Default-argument forms: mask bit 4 leaves out the throwable.
     */
    final class Companion {

        private Companion() {
        }

        public static void warn$default(LoadErrorRunnable logger, String tag, String message, Throwable error, int mask, Object marker) {
            logger.warn(tag, message, (mask & 4) != 0 ? null : error);
        }

        public static void error$default(LoadErrorRunnable logger, String tag, String message, Throwable error, int mask, Object marker) {
            logger.error(tag, message, (mask & 4) != 0 ? null : error);
        }
    }
}
