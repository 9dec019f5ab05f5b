package series;

/**
 * A point of a range-line series ("rangeLine"): a vertical line between two values, such as a
 * candle's shadow.
 */
public class RangeLinePoint extends HighLowPoint {
}
