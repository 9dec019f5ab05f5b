/*
 * Builds the emoji table once, on first request under the class lock, and hands every caller the
 * same unmodifiable map.
 */
package emoji;

import android.content.Context;
import android.widget.EditText;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The emoji set of the panel. Emoji are Unicode text (the Emoticons block U+1F600..U+1F64F), so
 * the font draws them and no image is needed: each key maps to its code point.
 */
public class EmojiParser {

    /**
     * The range holds 0x4F + 1 = 80 code points, so the panel has 80 emoji.
     */
    public static final int FIRST_CODE_POINT = 0x1F600;
    public static final int LAST_CODE_POINT = 0x1F64F;

    private static Map<String, Integer> emojiMap;

    /**
     * Keys in panel order. Only one set exists, so every emotionType gets it.
     */
    public static synchronized Map<String, Integer> getEmojiMap(int emotionType) {
        if (emojiMap == null) {
            // LinkedHashMap keeps ascending code point order, which becomes the panel order.
            Map<String, Integer> map = new LinkedHashMap<>();
            for (int codePoint = FIRST_CODE_POINT; codePoint <= LAST_CODE_POINT; codePoint++) {
                // Code points above U+FFFF become two chars, so each key is a surrogate pair of
                // length 2.
                map.put(new String(Character.toChars(codePoint)), codePoint);
            }
            emojiMap = Collections.unmodifiableMap(map);
        }
        return emojiMap;
    }

    /**
     * Text emoji need no span: the text is returned as it is, with its length kept.
     */
    public static CharSequence parseEmoji(int emotionType, Context context, EditText editText, String text) {
        return text;
    }
}
