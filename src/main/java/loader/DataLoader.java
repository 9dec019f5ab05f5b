/*
 * Turns a session spec into a minute-by-minute axis of AxisPoints; every other axis type comes
 * back empty.
 */
package loader;

import com.talvirex.sdk.view.chart.eno.engine.entity.TimeAxis;

import series.AxisPoint;

/**
 * Builds the fixed time axes of the charts.
 */
public class DataLoader {
    public static final int TYPE_MINUTE = 1;

    /**
     * Type 1 gives a minute axis from a session spec such as "0929-1130|1301-1500": every minute of
     * each "HHMM-HHMM" range, both ends included, keyed like the minute data's fbtm ("929", "930",
     * ..., "1130", "1301", ..., "1500"). Other types give an empty axis.
     */
    public static TimeAxis<String, AxisPoint> load(int type, String spec) {
        TimeAxis<String, AxisPoint> axis = new TimeAxis<>();
        // Other types return at once, so spec is never read and may be null.
        if (type != TYPE_MINUTE) {
            return axis;
        }
        for (String range : spec.split("\\|")) {
            String[] ends = range.split("-");
            // A range without "-" throws ArrayIndexOutOfBoundsException, and an end that is not a
            // number throws NumberFormatException; "0929-1130" runs from 569 to 690, which is 122
            // points.
            int from = toMinutes(ends[0]), to = toMinutes(ends[1]);
            for (int m = from; m <= to; m++) {
                AxisPoint point = new AxisPoint();
                // Turns minutes back into HHMM without leading zeros: 569 gives 9*100+29 = 929,
                // and 600 gives 1000.
                point.setKey(String.valueOf(m / 60 * 100 + m % 60));
                axis.put(point.getKey(), point);
            }
        }
        return axis;
    }

    /** "0929" gives 569, the minutes since midnight. */
    public static int toMinutes(String hhmm) {
        int value = Integer.parseInt(hhmm.trim());
        // The last two digits are minutes and the rest are hours: "1500" gives 15*60 = 900.
        return value / 100 * 60 + value % 100;
    }
}
