/*
 * Keeps a candle's named prices in a HashMap, on top of the range-bar fields it inherits.
 */
package series;

import java.util.HashMap;
import java.util.Map;

/**
 * A candle body, with the bar's prices kept by field name (open, close, high, low, previous close).
 */
public class CandlePoint extends RangeBarPoint {
    public final Map<String, Double> values = new HashMap<String, Double>();

    public void putValue(String name, double value) {
        values.put(name, value);
    }

    public double getValue(String name) {
        Double value = values.get(name);
        // A name that was never put reads as Double.MAX_VALUE, the same no-value marker ChartPoint
        // uses.
        return value == null ? Double.MAX_VALUE : value;
    }
}
