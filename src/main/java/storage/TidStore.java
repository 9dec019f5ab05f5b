/*
 * Process-wide singleton around one SharedPreferences file. getInstance creates it on the first
 * call, and save writes a string under its key.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the terminal-id values that page commands hand over (JsCommand.applyTid), key to value,
 * in the app's private preferences.
 */
public class TidStore {

    private static final String PREFS_NAME = "znkf_tid";
    private static TidStore instance;

    private final SharedPreferences preferences;

    private TidStore(Context context) {
        // Uses the application context, so the singleton holds no Activity. The context passed to
        // later getInstance calls is ignored.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so two concurrent first calls cannot build two instances.
     */
    public static synchronized TidStore getInstance(Context context) {
        if (instance == null) {
            instance = new TidStore(context);
        }
        return instance;
    }

    public void save(String key, String value) {
        // apply writes in the background and reports no failure. Saving under a key that is
        // already there overwrites the old value.
        preferences.edit().putString(key, value).apply();
    }
}
