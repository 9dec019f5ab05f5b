/*
 * Builds a new DecimalFormat on each call, with US symbols so the decimal separator is always ".".
 */
package formatting;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formats with a fixed count of decimals: of(2) gives "0.00".
 */
public class DecimalFormats {

    public static DecimalFormat of(int decimals) {
        StringBuilder pattern = new StringBuilder("0");
        for (int i = 0; i < decimals; i++) {
            // The first pass adds the dot: of(0) gives "0" and of(3) gives "0.000".
            pattern.append(i == 0 ? ".0" : "0");
        }
        DecimalFormat format = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
        // 0.125 with of(2) gives "0.13" here, where the default half-even rounding would give
        // "0.12".
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }
}
