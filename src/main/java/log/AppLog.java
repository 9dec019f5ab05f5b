/*
 * Every call checks the static enabled flag, so logging is off by default, and all output uses one
 * tag.
 */
package log;

import android.util.Log;

/**
 * The chart code's logcat wrapper. Nothing is written until a host sets enabled.
 */
public class AppLog {
    public static final String TAG = "AppLog";

    /**
     * Read on every call, so a change applies from the next message on.
     */
    public static boolean enabled = false;

    public static void debug(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }

    /**
     * An alias of debug, as print is an alias of info.
     */
    public static void log(String message) {
        debug(message);
    }

    public static void info(String message) {
        if (enabled) {
            Log.i(TAG, message);
        }
    }

    public static void print(String message) {
        info(message);
    }

    public static void logKeyValue(String key, String value) {
        // Joins the pair as "key=value"; detail also goes through here.
        debug(key + "=" + value);
    }

    public static void detail(String key, String value) {
        logKeyValue(key, value);
    }
}
