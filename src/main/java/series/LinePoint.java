package series;

/**
 * A point of a line series ("line"): one value per axis key.
 */
public class LinePoint extends ChartPoint {
}
