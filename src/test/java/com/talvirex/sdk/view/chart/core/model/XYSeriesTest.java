/*
 * Checks XYSeries range lookup and Y limits on a series whose x = 2 value is Double.MAX_VALUE and
 * whose x = 3 value is NaN.
 */
package com.talvirex.sdk.view.chart.core.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class XYSeriesTest {

    /** The visible range takes one neighbour on each side; missing values keep their slot only. */
    @Test
    public void rangeTakesNeighboursAndMissingValuesStayOutOfMinMax() {
        XYSeries series = new XYSeries("0");
        for (int x = 0; x < 6; x++) {
            // The y values are 10, 11, MAX_VALUE, NaN, 14 and 15, so the min and max must ignore
            // the two missing ones and come out as 10 and 15.
            series.add(x, x == 2 ? Double.MAX_VALUE : x == 3 ? Double.NaN : 10 + x);
        }

        Map<Double, Double> range = series.getRangeValues(1.5, 3.5, 1);

        assertEquals(List.of(1.0, 2.0, 3.0, 4.0), List.copyOf(range.keySet()));
        assertEquals(15, series.getMaxY(), 0);
        assertEquals(10, series.getMinY(), 0);
        assertEquals(4, series.getIndexForKey(4));
        // A range past the last x still returns the last point, x 5, as its neighbour.
        assertEquals(List.of(5.0), List.copyOf(series.getRangeValues(6, 9, 1).keySet()));
    }
}
