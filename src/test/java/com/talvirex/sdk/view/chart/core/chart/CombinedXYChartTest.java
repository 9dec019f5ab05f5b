/*
 * Builds an indicator engine holding one series of each drawable type, fills some of its slots,
 * and reads the pixels of the bitmap that its CombinedXYChart draws. The helpers fill a shared
 * five-slot time axis. Data coordinates are then turned into bitmap pixels with
 * valueToPixelWithOffsetDefault, so each colour check lands where the chart placed that value. The
 * remaining tests cover a broken line, scatter styles, and how pixel mapping behaves before and
 * after a draw.
 */
package com.talvirex.sdk.view.chart.core.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.talvirex.sdk.view.chart.core.model.XYMultipleSeriesDataset;
import com.talvirex.sdk.view.chart.core.model.XYValueSeries;
import com.talvirex.sdk.view.chart.core.renderer.XYMultipleSeriesRenderer;
import com.talvirex.sdk.view.chart.core.renderer.XYSeriesRenderer;
import com.talvirex.sdk.view.chart.eno.engine.entity.PointScatter;
import com.talvirex.sdk.view.chart.eno.engine.entity.TimeAxis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.indicator.IndicatorEngine;
import series.AxisPoint;
import series.BarPoint;
import series.ChartPoint;
import series.ChartSeries;
import series.DoublePoint;
import series.HighLowPoint;
import series.LinePoint;
import series.RangeBarPoint;
import series.RangeLinePoint;
import series.StraightLinePoint;

/**
 * An engine with one series of every type is filled for five slots, and its CombinedXYChart is
 * drawn into a bitmap; each series must show its colour where the chart places its values.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CombinedXYChartTest {

    /**
     * The order sets the series indices used below: 0 rangeBar, 1 bar, 2 rangeLine, 3 lineDouble,
     * 4 line, 5 lineStraight, 6 scatter.
     */
    static final String[] TYPES = {"rangeBar", "bar", "rangeLine", "lineDouble", "line", "lineStraight", "scatter"};

    /** Series are created in prepare(), which runs inside the engine's constructor. */
    public static class AllTypesEngine extends IndicatorEngine {
        @Override
        public void prepare() {
            for (String type : TYPES) {
                createSeries(type);
            }
        }
    }

    static String key(int slot) {
        // slot 0 gives "20240101" and slot 4 gives "20240105"; the keys keep eight digits only for
        // slots 0 to 8.
        return "2024010" + (slot + 1);
    }

    /**
     * The axis keys match key(slot), so a point added under key(n) sits at x = n in chart
     * coordinates.
     */
    static TimeAxis<String, AxisPoint> axis() {
        TimeAxis<String, AxisPoint> axis = new TimeAxis<>();
        for (int slot = 0; slot < 5; slot++) {
            AxisPoint axisPoint = new AxisPoint();
            axisPoint.setKey(key(slot));
            axis.put(key(slot), axisPoint);
        }
        return axis;
    }

    static ChartPoint point(ChartPoint point, int color, double value) {
        point.setColor(color);
        point.setValue(value);
        return point;
    }

    static HighLowPoint range(HighLowPoint point, int color, double high, double low) {
        point.setColor(color);
        point.setHigh(high);
        point.setLow(low);
        return point;
    }

    @Test
    public void drawsEverySeriesTypeAtItsValues() {
        // Because prepare runs inside the constructor, all seven series already exist here.
        AllTypesEngine engine = new AllTypesEngine();
        engine.setAxis(axis());
        ChartSeries rangeBar = engine.getSeriesList().get(0);
        rangeBar.addPoint(key(0), range(new RangeBarPoint(), Color.RED, 90, 70));
        engine.getSeriesList().get(1).addPoint(key(1), point(new BarPoint(), Color.GREEN, 60));
        engine.getSeriesList().get(2).setLineWidth(4);
        engine.getSeriesList().get(2).addPoint(key(2), range(new RangeLinePoint(), Color.BLUE, 90, 50));
        ChartSeries band = engine.getSeriesList().get(3);
        band.setColor(Color.WHITE);
        band.setFillEnabled(true);
        band.setFillColor(Color.MAGENTA);
        // The band's points carry colour 0; what the test checks is the fill between 75 and 95
        // across slots 3 and 4.
        band.addPoint(key(3), range(new DoublePoint(), 0, 95, 75));
        band.addPoint(key(4), range(new DoublePoint(), 0, 95, 75));
        ChartSeries line = engine.getSeriesList().get(4);
        line.setColor(Color.CYAN);
        line.setLineWidth(6);
        ChartSeries straight = engine.getSeriesList().get(5);
        straight.setColor(Color.YELLOW);
        straight.setLineWidth(6);
        for (int slot = 0; slot < 5; slot++) {
            line.addPoint(key(slot), point(new LinePoint(), 0, 20));
            straight.addPoint(key(slot), point(new StraightLinePoint(), 0, 40));
        }
        ChartSeries scatter = engine.getSeriesList().get(6);
        scatter.setLineWidth(8);
        PointScatter dot = new PointScatter();
        dot.setStyle(PointStyle.CIRCLE);
        scatter.addPoint(key(2), point(dot, Color.DKGRAY, 30));
        // All series are filled before the window is set and update is called.
        engine.reset();

        engine.setCount(5);
        engine.setStartIndex(0);
        engine.setLimit(5);
        engine.update();
        // The Y range comes from the data alone: 95 is the band's high and 20 is the line's value,
        // and no zero baseline is added for the bar at 60.
        assertEquals(95, engine.getRenderer().getYAxisMax(), 0);
        assertEquals(20, engine.getRenderer().getYAxisMin(), 0);

        Bitmap bitmap = Bitmap.createBitmap(700, 400, Bitmap.Config.ARGB_8888);
        CombinedXYChart chart = engine.getChart();
        chart.draw(new Canvas(bitmap), 0, 0, 700, 400, new Paint());

        assertColor(Color.RED, bitmap, chart, 0, 80);
        assertColor(Color.GREEN, bitmap, chart, 1, 30);
        assertColor(Color.BLUE, bitmap, chart, 2, 70);
        // x = 3.5 lies halfway between the band's two points, and 85 lies inside its 75–95 fill.
        assertColor(Color.MAGENTA, bitmap, chart, 3.5, 85);
        assertColor(Color.CYAN, bitmap, chart, 1.5, 20);
        assertColor(Color.YELLOW, bitmap, chart, 0.5, 40);
        assertColor(Color.DKGRAY, bitmap, chart, 2, 30);
        // Slot 1 holds no range bar: nothing is drawn there at the range bar's height.
        assertEquals(0, pixel(bitmap, chart, 1, 80));
    }

    /** A slot without a value ends the line; it starts again at the next value. */
    @Test
    public void lineStopsAtMissingSlot() {
        AllTypesEngine engine = new AllTypesEngine();
        engine.setAxis(axis());
        ChartSeries line = engine.getSeriesList().get(4);
        line.setColor(Color.CYAN);
        line.setLineWidth(6);
        // Double.MAX_VALUE in slot 2 stands for a missing value.
        double[] values = {20, 25, Double.MAX_VALUE, 25, 30};
        for (int slot = 0; slot < 5; slot++) {
            line.addPoint(key(slot), point(new LinePoint(), 0, values[slot]));
        }
        engine.reset();
        engine.setCount(5);
        engine.setLimit(5);
        engine.update();

        Bitmap bitmap = Bitmap.createBitmap(700, 400, Bitmap.Config.ARGB_8888);
        CombinedXYChart chart = engine.getChart();
        chart.draw(new Canvas(bitmap), 0, 0, 700, 400, new Paint());

        // Both points are midpoints of drawn segments: between 20 and 25 at x 0.5, and between 25
        // and 30 at x 3.5.
        assertColor(Color.CYAN, bitmap, chart, 0.5, 22.5);
        assertColor(Color.CYAN, bitmap, chart, 3.5, 27.5);
        // A segment joining slots 1 and 3 would pass through 25 at slot 2, so an empty pixel there
        // proves the line was broken.
        assertEquals(0, pixel(bitmap, chart, 2, 25));
    }

    static PointScatter scatter(PointStyle style, Object data, double value) {
        PointScatter dot = new PointScatter();
        dot.setStyle(style);
        dot.setData(data);
        dot.setSize(6);
        return (PointScatter) point(dot, Color.DKGRAY, value);
    }

    /** Puts the dots in slots 1, 2, ... of the scatter series and draws the chart into the bitmap. */
    static XYChart drawScatter(Bitmap bitmap, PointScatter... dots) {
        AllTypesEngine engine = new AllTypesEngine();
        engine.setAxis(axis());
        ChartSeries scatter = engine.getSeriesList().get(6);
        scatter.setLineWidth(8);
        for (int slot = 0; slot < dots.length; slot++) {
            scatter.addPoint(key(slot + 1), dots[slot]);
        }
        engine.reset();
        engine.setCount(5);
        engine.setLimit(5);
        engine.update();
        CombinedXYChart chart = engine.getChart();
        chart.draw(new Canvas(bitmap), 0, 0, 700, 400, new Paint());
        return chart;
    }

    /** A picture point whose icon is unknown draws nothing, and the point after it is drawn. */
    @Test
    public void pictureWithoutBitmapIsSkipped() {
        Bitmap bitmap = Bitmap.createBitmap(700, 400, Bitmap.Config.ARGB_8888);
        // The picture dot at slot 1 has null data; the circle at slot 2, value 40, must still be
        // drawn.
        XYChart chart = drawScatter(bitmap, scatter(PointStyle.PICTURE, null, 20), scatter(PointStyle.CIRCLE, null, 40));
        assertColor(Color.DKGRAY, bitmap, chart, 2, 40);
    }

    /** An "A" line point and the "B" point right after it are joined by a line. */
    @Test
    public void lineJoinsAdjacentAAndB() {
        Bitmap bitmap = Bitmap.createBitmap(700, 400, Bitmap.Config.ARGB_8888);
        XYChart chart = drawScatter(bitmap, scatter(PointStyle.LINE, "A", 20), scatter(PointStyle.LINE, "B", 40));
        // With A at (1, 20) and B at (2, 40), the joining line passes through the midpoint (1.5,
        // 30).
        assertColor(Color.DKGRAY, bitmap, chart, 1.5, 30);
    }

    /** A straight line from (0, 20) to (4, 40) on a renderer with no bounds set. */
    static CombinedXYChart lineChart(XYMultipleSeriesRenderer renderer) {
        renderer.addSeriesRenderer(new XYSeriesRenderer());
        XYValueSeries series = new XYValueSeries("0");
        series.add(0, 20, null);
        series.add(4, 40, null);
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(series);
        return new CombinedXYChart(dataset, renderer, new String[]{"RowStraightLine"});
    }

    /** Bounds the renderer leaves unset are taken from the last draw; before any draw there is no plot. */
    @Test
    public void valueToPixelTakesUnsetBoundsFromLastDraw() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        CombinedXYChart chart = lineChart(renderer);
        // Before the first draw there is no plot area, so both mappings return Double.MAX_VALUE
        // for each coordinate.
        assertArrayEquals(new double[]{Double.MAX_VALUE, Double.MAX_VALUE}, chart.valueToPixelDefault(new double[]{2, 30}), 0);
        assertArrayEquals(new double[]{Double.MAX_VALUE, Double.MAX_VALUE}, chart.valueToPixelWithOffsetDefault(new double[]{2, 30}), 0);

        // The Y minimum is left unset, so the draw takes it from the data's lowest value, 20.
        renderer.setXAxisMin(0);
        renderer.setXAxisMax(4);
        renderer.setYAxisMax(40);
        chart.draw(new Canvas(Bitmap.createBitmap(700, 400, Bitmap.Config.ARGB_8888)), 0, 0, 700, 400, new Paint());
        // The plot runs from x 1 to 700 and y 0 to 400; Y runs from the data's 20 to 40.
        assertArrayEquals(new double[]{349.5, 200}, chart.valueToPixelDefault(new double[]{2, 30}), 0.001);
        assertArrayEquals(new double[]{350.5, 200}, chart.valueToPixelWithOffsetDefault(new double[]{2, 30}), 0.001);
    }

    /** With no Y label position the plot spans the whole width. */
    @Test
    public void plotSpansWidthWithoutLabelPosition() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        // A null Y label position leaves no room reserved for labels.
        renderer.setYLabelsPosition(null);
        CombinedXYChart chart = lineChart(renderer);
        chart.draw(new Canvas(Bitmap.createBitmap(700, 400, Bitmap.Config.ARGB_8888)), 0, 0, 700, 400, new Paint());
        assertEquals(new Rect(0, 0, 700, 400), chart.getPlotRect());
    }

    static int pixel(Bitmap bitmap, XYChart chart, double x, double y) {
        // The offset variant is used because bitmap pixels are counted from the canvas origin, not
        // from the plot's left edge.
        double[] screen = chart.valueToPixelWithOffsetDefault(new double[]{x, y});
        return bitmap.getPixel((int) Math.round(screen[0]), (int) Math.round(screen[1]));
    }

    static void assertColor(int expected, Bitmap bitmap, XYChart chart, double x, double y) {
        int actual = pixel(bitmap, chart, x, y);
        // Each colour channel may be off by up to 39 and alpha need only exceed 200, so the check
        // accepts blending and antialiased edges.
        assertTrue(String.format("at (%s, %s): expected %08x, was %08x", x, y, expected, actual),
                Math.abs(Color.red(actual) - Color.red(expected)) < 40
                        && Math.abs(Color.green(actual) - Color.green(expected)) < 40
                        && Math.abs(Color.blue(actual) - Color.blue(expected)) < 40
                        && Color.alpha(actual) > 200);
    }
}
