/*
 * Measures the widest text a signed two-digit percentage can take, so labels can be sized before
 * any value is known.
 */
package util;

import app.chart.style.ChartStyle;
import chartutil.TextMeasure;

/**
 * Sizes for number texts.
 */
public class NumberUtil {

    /**
     * Pixel width of a percentage text with the given decimals and suffix, such as "-00.00%" for
     * ("%", 2), at the chart's font size.
     */
    public static float percentWidth(String suffix, int precision) {
        // The template is a sign and two integer digits. Precision 0 gives "-00%" with no point, a
        // negative precision acts like 0, and ("%", 3) gives "-00.000%".
        StringBuilder text = new StringBuilder("-00");
        if (precision > 0) {
            text.append('.');
        }
        for (int i = 0; i < precision; i++) {
            text.append('0');
        }
        return TextMeasure.measure(text.append(suffix).toString(), ChartStyle.fontSize);
    }
}
