/*
 * Forwards messages to android.util.Log at verbose, debug or info level, each call checked against
 * one shared flag.
 */
package util;

import android.util.Log;

/**
 * Log of the speech recogniser under one tag; every call is dropped until setEnabled(true).
 */
public final class LogUtil {
    private static final String TAG = "recognize_library";
    /**
     * volatile, so a setEnabled call on one thread is seen by log calls on other threads.
     */
    private static volatile boolean enabled;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void verbose(String message) {
        if (enabled) {
            Log.v(TAG, message);
        }
    }

    public static void debug(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }

    public static void info(String message) {
        if (enabled) {
            Log.i(TAG, message);
        }
    }

    /**
     * Gives the same output as info.
     */
    public static void print(String message) {
        if (enabled) {
            Log.i(TAG, message);
        }
    }
}
