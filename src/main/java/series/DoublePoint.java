package series;

/**
 * A point of a double-line series ("lineDouble"): an upper and a lower line, such as a band.
 */
public class DoublePoint extends HighLowPoint {
}
