package billing2;

import android.util.Log;

/**
 * The silent logger, used when logs are disabled: debug lines and warnings are dropped, errors
 * still reach the Android log.
 */
final class TouchListener implements LoadErrorRunnable {

    @Override
    public void debug(String tag, String message) {
    }

    @Override
    public void warn(String tag, String message, Throwable error) {
    }

    @Override
    public void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
