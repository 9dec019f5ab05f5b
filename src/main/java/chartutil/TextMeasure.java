/*
 * Builds a fresh Paint on every call, sets only its text size, and returns measureText's width for
 * the whole string.
 */
package chartutil;

import android.graphics.Paint;

/**
 * Width of a text drawn at a text size.
 */
public class TextMeasure {

    public static float measure(String text, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }
}
