/*
 * Wraps one SharedPreferences file and a single editor. The store is either shared through
 * instance or made per file. Writes are staged in the editor and saved only by commit, which both
 * close and getString call. A store made with the one-argument constructor or through getInstance
 * has no preferences or editor until open runs, so open must come before any put or get.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings in a named preferences file: open, put or get, then close to save.
 */
public class ConfigStore {
    public static ConfigStore instance;

    public final Context context;
    public String fileName = "config";
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public ConfigStore(Context context) {
        // The application context is kept when there is one, so a store held in instance doesn't
        // keep an Activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** A store on the named file, already open for reading. */
    public ConfigStore(Context context, String fileName) {
        this(context);
        this.fileName = fileName;
        open();
    }

    /**
     * The context of the first call is the one kept; later calls return the same store whatever
     * context they pass.
     */
    public static synchronized ConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigStore(context);
        }
        return instance;
    }

    /**
     * This only stores the name; preferences and editor stay on the old file until open runs
     * again.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Each open makes a new editor, so puts staged in the previous editor and not yet committed
     * are lost.
     */
    public void open() {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    /** Reads what is saved, or put since open. */
    public String getString(String key, String defaultValue) {
        // commit saves the staged puts to disk synchronously on the calling thread before the
        // read.
        editor.commit();
        return preferences.getString(key, defaultValue);
    }

    /**
     * Unlike getString, this reads without committing first.
     */
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void close() {
        editor.commit();
    }
}
