package billing2;

import android.util.Log;

/**
 * The enabled logger: every line goes to the Android log.
 */
final class BillingLogger implements LoadErrorRunnable {

    @Override
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void warn(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }

    @Override
    public void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
