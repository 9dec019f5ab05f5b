/*
 * Static helpers with no shared state: list to array, tick positions and value labels.
 */
package chartutil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Number helpers of the chart drawing code.
 */
public class ChartUtil {

    public static float[] toFloatArray(List<Float> values) {
        float[] result = new float[values.size()];
        for (int i = 0; i < result.length; i++) {
            // A null element fails here on unboxing.
            result[i] = values.get(i);
        }
        return result;
    }

    /**
     * About count evenly spaced round values (steps of 1, 2 or 5 times a power of ten) from min to
     * max.
     */
    public static List<Double> computeTicks(double min, double max, int count) {
        List<Double> ticks = new ArrayList<Double>();
        // A zero or negative count, an empty or reversed range, or NaN gives an empty list.
        if (count <= 0 || !(max > min)) {
            return ticks;
        }
        double raw = (max - min) / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double fraction = raw / magnitude;
        // With min 0, max 97 and count 5: raw is 19.4, magnitude 10 and fraction 1.94, so the step
        // is 20 and the ticks are 0, 20, 40, 60, 80.
        double step = (fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10) * magnitude;
        // The step/1e6 slack keeps a last tick equal to max despite rounding in repeated addition.
        for (double tick = Math.ceil(min / step) * step; tick <= max + step / 1e6; tick += step) {
            ticks.add(tick);
        }
        return ticks;
    }

    /** Up to two decimals, without trailing zeros. */
    public static String formatValue(double value) {
        // Locale.US fixes the decimal point whatever the device locale: 1234.567 gives 1234.57.
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(2);
        return format.format(value);
    }
}
