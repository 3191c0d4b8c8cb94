/*
 * Static wrappers that write every message under one fixed tag at a chosen android.util.Log
 * priority. Several methods share a level: log and debug both write debug lines, logWarning goes
 * through warn and logError through error. String.valueOf makes a null message appear as "null".
 */
package app.sdk.common.log;

import android.util.Log;

/**
 * The one static logger of the tree, backed by android.util.Log.
 */
public final class AppLog {

    private static final String TAG = "DriverToolbox";

    private AppLog() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void logWarning(String message) {
        warn(message);
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        error(message);
    }

    /**
     * Error line with the throwable's stack trace, which Log.e appends after the message.
     */
    public static void e(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
