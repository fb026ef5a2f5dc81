/*
 * Writes messages to the Android log under one fixed tag: log at info level and debug at debug
 * level.
 */
package shared.log;

import android.util.Log;

/**
 * The app's log.
 */
public class AppLog {
    private static final String TAG = "WikiQuiz";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void log(String message, String detail) {
        // The detail is appended with no separator between the two parts.
        Log.i(TAG, message + detail);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
