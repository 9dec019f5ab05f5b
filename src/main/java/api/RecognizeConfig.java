/*
 * One shared object holds the settings: a map of three second-based limits, with every other
 * setting a fixed return value.
 */
package api;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of speech recognition: the longest recording ("key_speech_timeout"), the leading
 * ("vad_bos") and trailing ("vad_eos") silence that end it, all in seconds; silence detection on or
 * off; how often partial results are asked for (ms, 0 = never); how long the final result may take
 * (s).
 */
public final class RecognizeConfig {
    /**
     * Created eagerly, so every caller shares the same values.
     */
    private static final RecognizeConfig INSTANCE = new RecognizeConfig();

    private final Map<String, Integer> values = new HashMap<>();

    private RecognizeConfig() {
        values.put("key_speech_timeout", 60);
        values.put("vad_bos", 5);
        values.put("vad_eos", 2);
    }

    public static RecognizeConfig getInstance() {
        return INSTANCE;
    }

    public int getInt(String key) {
        Integer value = values.get(key);
        // A key not put in the constructor reads as 0 rather than failing.
        return value == null ? 0 : value;
    }

    /**
     * Always true; the getters below also ignore the map.
     */
    public boolean isVadEnabled() {
        return true;
    }

    public long getRequestInterval() {
        return 200;
    }

    public int getRecognizeTimeout() {
        return 10;
    }
}
