/*
 * Process-wide singleton that writes handled exceptions to the error log; once init has run, each
 * entry is prefixed with the app's package name.
 */
package utils;

import android.content.Context;
import android.util.Log;

/**
 * Reports handled errors to the log. No crash service is attached, so reports stay local.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";
    private static ErrorReporter instance;

    /**
     * Stays "app" until init sets the package name.
     */
    private String appName = "app";

    public static void init(Context context) {
        getInstance().appName = context.getApplicationContext().getPackageName();
        Log.i(TAG, "error reports of " + getInstance().appName + " go to the log");
    }

    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public static ErrorReporter instance() {
        return getInstance();
    }

    public void report(Throwable throwable) {
        // Passing the throwable as the last argument also logs its stack trace.
        Log.e(TAG, appName + ": " + throwable, throwable);
    }

    public void recordException(Throwable throwable) {
        // Alias of report.
        report(throwable);
    }
}
