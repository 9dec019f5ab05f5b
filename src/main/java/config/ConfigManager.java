/*
 * A singleton that caches each key's setting the first time it is read, and puts a server setting
 * in front of values that begin with "/". The three public getters share one cache, guarded by the
 * instance lock. init() empties the cache so that settings are read again. getUrl and getValue
 * resolve against the same server key, and getApiUrl resolves against the API server key.
 */
package config;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The backend's URLs and other values, by key, from settings.
 * <p>
 * A key's setting is the system property "znkf.&lt;key&gt;" when set, else the string resource
 * of the same name (res/values/znkf_core.xml). A value that starts with "/" is a path on the
 * server named by the setting "znkf_server" (for getUrl and getValue) or "znkf_api_server" (for
 * getApiUrl), so a run points the SDK at a machine with one setting, e.g.
 * -Dznkf.znkf_server=http://127.0.0.1:8091.
 */
public class ConfigManager {

    private static final String PROPERTY_PREFIX = "znkf.";
    private static final String SERVER = "znkf_server";
    private static final String API_SERVER = "znkf_api_server";

    private static final ConfigManager INSTANCE = new ConfigManager();

    /**
     * Holds what read found for each key, including "" when there is neither a property nor a
     * resource, so a missing key is not looked up again until init().
     */
    private final Map<String, String> values = new HashMap<>();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /** Forgets the values read before; they are read again from settings when next asked. */
    public synchronized void init() {
        values.clear();
    }

    public String getUrl(String key) {
        return resolve(SERVER, read(key));
    }

    public String getApiUrl(String key) {
        return resolve(API_SERVER, read(key));
    }

    public String getValue(String key) {
        return resolve(SERVER, read(key));
    }

    /**
     * Only a leading "/" adds the prefix: with a server setting of X, "/chat" becomes "X/chat",
     * while "chat" comes back as it is.
     */
    private String resolve(String serverKey, String value) {
        if (value.startsWith("/")) {
            return read(serverKey) + value;
        }
        return value;
    }

    private synchronized String read(String key) {
        String value = values.get(key);
        if (value == null) {
            value = System.getProperty(PROPERTY_PREFIX + key);
            if (value == null) {
                value = fromResources(key);
            }
            values.put(key, value);
        }
        return value;
    }

    /**
     * Returns "" when AppConfig or its context is not available yet, or when the string resource
     * is absent or empty (getIdentifier gives 0 when absent). read caches that "", so a context
     * set later is used only after init().
     */
    private static String fromResources(String key) {
        AppConfig appConfig = AppConfig.getInstance();
        Context context = appConfig == null ? null : appConfig.getContext();
        if (context == null) {
            return "";
        }
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        String value = id == 0 ? null : context.getString(id);
        return TextUtils.isEmpty(value) ? "" : value;
    }
}
