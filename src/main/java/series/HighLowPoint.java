/*
 * Two-value base for bands, range bars and range lines. Both ends start at Double.MAX_VALUE, the
 * no-value marker, until they are set.
 */
package series;

/**
 * A point that spans two values. Either may be the larger one.
 */
public class HighLowPoint extends ChartPoint {
    public double high = Double.MAX_VALUE;
    public double low = Double.MAX_VALUE;

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }
}
