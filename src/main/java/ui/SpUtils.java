/*
 * Static helpers that open the named private SharedPreferences file on every call and read or
 * write one typed value. Writes use apply, which updates the in-memory values at once and saves to
 * disk later, so a get right after a put in the same process sees the new value.
 */
package ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values in a named SharedPreferences file.
 */
public class SpUtils {

    /**
     * The constructor is private, so the class is only used through its static methods.
     */
    private SpUtils() {
    }

    private static SharedPreferences sp(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String file, String key, String value) {
        sp(context, file).edit().putString(key, value).apply();
    }

    /** Returns "" when the key is absent. */
    public static String getString(Context context, String file, String key) {
        return sp(context, file).getString(key, "");
    }

    public static void putLong(Context context, String file, String key, long value) {
        sp(context, file).edit().putLong(key, value).apply();
    }

    /** Returns 0 when the key is absent. */
    public static long getLong(Context context, String file, String key) {
        return sp(context, file).getLong(key, 0L);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        sp(context, file).edit().putBoolean(key, value).apply();
    }

    /**
     * Unlike getString and getLong, the caller chooses the default for a missing key here.
     */
    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return sp(context, file).getBoolean(key, defValue);
    }
}
