/*
 * Forwards to android.util.Log with the caller's tag. printStackTrace logs at error level under
 * the shared "Gathering" tag and includes the full stack trace.
 */
package com.zenmebex.android.util;

/**
 * The app's logging, through android.util.Log.
 */
public class Log {
    static final String TAG = "Gathering";

    public static void v(String tag, String message) {
        android.util.Log.v(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void printStackTrace(Throwable throwable) {
        android.util.Log.e(TAG, throwable.toString(), throwable);
    }
}
