package series;

/**
 * A point of a bar series ("bar"): a bar from the axis to the value.
 */
public class BarPoint extends ChartPoint {
}
