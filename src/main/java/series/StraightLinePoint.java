package series;

/**
 * A point of a straight-line series ("lineStraight").
 */
public class StraightLinePoint extends ChartPoint {
}
