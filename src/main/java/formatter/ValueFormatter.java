/*
 * Picks a unit by magnitude, divides by it, and formats the quotient with two decimals through
 * DecimalFormats.
 */
package formatter;

import formatting.DecimalFormats;

/**
 * Large values in short form: 12345 gives "1.23万", 123456789 gives "1.23亿".
 */
public class ValueFormatter {

    public static String abbreviate(double value) {
        double abs = Math.abs(value);
        if (abs >= 100000000) {
            return DecimalFormats.of(2).format(value / 100000000) + "亿";
        }
        // The sign is kept: -20000 gives "-2.00万".
        if (abs >= 10000) {
            return DecimalFormats.of(2).format(value / 10000) + "万";
        }
        // Whole numbers lose their decimals: 42.0 gives "42", while 3.14159 gives "3.14".
        return DecimalFormats.of(abs == Math.rint(abs) ? 0 : 2).format(value);
    }
}
