/*
 * Axis labels are computed by linear steps from top to bottom, each rounded by scaling with a
 * power of ten.
 */
package calc;

import java.util.ArrayList;
import java.util.List;

/**
 * Values for an axis scale.
 */
public class NumberUtils {

    /**
     * Five values from yMax down to yMin in equal steps, rounded to the given decimals. An empty
     * range (a bound of Double.MAX_VALUE or NaN) gives NaN entries, which callers drop.
     */
    public static List<Double> getScaleValues(double yMax, double yMin, int decimals) {
        List<Double> values = new ArrayList<Double>();
        // yMax at -Double.MAX_VALUE also counts as empty.
        boolean valid = yMax != Double.MAX_VALUE && yMin != Double.MAX_VALUE
                && yMax != -Double.MAX_VALUE && !Double.isNaN(yMax) && !Double.isNaN(yMin);
        double factor = Math.pow(10, decimals);
        for (int i = 0; i <= 4; i++) {
            // With yMax 10, yMin 2 and decimals 1 the values are 10, 8, 6, 4, 2; with decimals 0,
            // 7.6 becomes 8.
            double value = yMax - (yMax - yMin) * i / 4;
            values.add(valid ? Math.round(value * factor) / factor : Double.NaN);
        }
        return values;
    }
}
