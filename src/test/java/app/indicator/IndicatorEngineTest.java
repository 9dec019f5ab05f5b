/*
 * Exercises the chart engines without a view. Each model gets a TimeAxis built from string keys
 * and data added per key. Either a StockChartOverlay measure or the model's own setCount, setLimit
 * and update then fills the series for the visible window. Tests read the XYMultipleSeriesRenderer
 * for the y range, scale values and labels, and fire cursor and remove callbacks through the
 * model's listener.
 */
package app.indicator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import com.talvirex.sdk.view.chart.core.model.XYValueSeries;
import com.talvirex.sdk.view.chart.core.renderer.XYMultipleSeriesRenderer;
import com.talvirex.sdk.view.chart.eno.engine.entity.TimeAxis;
import com.talvirex.sdk.view.chart.eno.model.Model_FS;
import com.talvirex.sdk.view.chart.eno.model.Model_KX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.chart.indicator.CciModel;
import app.chart.indicator.MaModel;
import app.chart.ui.StockChartOverlay;
import series.AxisPoint;
import series.CandlePoint;

/**
 * The engines turn model points into chart series over the visible window, take the y range from
 * them, and hang the scale, time and cursor labels on the renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class IndicatorEngineTest {

    /**
     * Keys are inserted in the order given, and each axis point carries its own key.
     */
    static TimeAxis<String, AxisPoint> axis(String... keys) {
        TimeAxis<String, AxisPoint> axis = new TimeAxis<>();
        for (String key : keys) {
            AxisPoint point = new AxisPoint();
            point.setKey(key);
            axis.put(key, point);
        }
        return axis;
    }

    static Model_KX candles() {
        Model_KX kx = new Model_KX();
        kx.setAxis(axis("20240102", "20240103", "20240104", "20240105"));
        // The assertions below read the first four numbers as open, high, low and close: from the
        // second candle they take 11, 11.5, 8 and 9.
        kx.addCandle("20240102", 10, 12, 9, 11, 10);
        kx.addCandle("20240103", 11, 11.5, 8, 9, 11);
        kx.addCandle("20240104", 9, 10, 7, 9.5, 9);
        kx.addCandle("20240105", 9.5, 13, 9, 12, 9.5);
        return kx;
    }

    /** A panel measure fills the window from its start, sets the y range and adds the labels. */
    @Test
    public void panelMeasureFillsWindowAndLabels() {
        Model_KX kx = candles();
        StockChartOverlay panel = new StockChartOverlay(RuntimeEnvironment.getApplication());
        panel.addChild(kx);

        panel.measure(3, 1, 4);

        // Slot 0 is axis point 1: body from close 9 up to open 11, then its two shadows.
        XYValueSeries body = kx.seriesArray[0];
        assertEquals(11, body.getY(0), 0);
        assertEquals(9, body.getY(1), 0);
        assertSame(kx.candleSeries.getPoints().get("20240103"), body.getPointAt(0));
        // Each of the three slots puts two y values into the body series, close then open, which
        // makes six items.
        assertEquals(6, body.getItemCount());
        assertEquals(11.5, kx.seriesArray[1].getY(0), 0);
        assertEquals(8, kx.seriesArray[2].getY(1), 0);

        XYMultipleSeriesRenderer renderer = kx.getRenderer();
        // The range covers only window points 1 to 3, whose highs are 11.5, 10 and 13 and whose
        // lows are 8, 7 and 9. Point 0's low of 9 plays no part.
        assertEquals(13, renderer.getYAxisMax(), 0);
        assertEquals(7, renderer.getYAxisMin(), 0);
        // 2.5 is half a slot past the last of the three slots.
        assertEquals(2.5, renderer.getXAxisMax(0), 0);
        // Five evenly spaced values from 7 to 13 step by (13 - 7) / 4 = 1.5.
        assertArrayEquals(new Double[]{7.0, 8.5, 10.0, 11.5, 13.0}, renderer.getYScaleValues());
        // Scale labels show two decimals.
        assertEquals("10.00", renderer.getYScaleLabel(10).getText());
        // Time labels at offsets 0 and 2*((3+3)/5) = 2 of the window; the third falls off the axis.
        assertArrayEquals(new Double[]{0.0, 2.0}, renderer.getXScaleValues());
        // Axis keys are shown with dashes between year, month and day.
        assertEquals("2024-01-03", renderer.getXScaleLabel(0).getText());
        assertEquals("2024-01-05", renderer.getXScaleLabel(2).getText());
    }

    /**
     * The group-1 range starts afresh on each measure, also when the first child is not in group
     * 1, and a clickable panel widens negative ranges outward.
     */
    @Test
    public void panelRangeFollowsGroupOneDataAndWidensOutward() {
        MaModel first = new MaModel();
        MaModel ma = new MaModel();
        ma.setGroupIndex(1);
        first.setAxis(axis("20240102", "20240103"));
        ma.setAxis(first.getAxis());
        ma.addValues("20240102", 10, 11, 12);
        ma.addValues("20240103", 9, 10.5, 13);
        StockChartOverlay panel = new StockChartOverlay(RuntimeEnvironment.getApplication());
        panel.addChild(first);
        panel.addChild(ma);
        panel.measure(2, 0, 2);
        // The group-1 model's six values, 10, 11, 12, 9, 10.5 and 13, give max 13 and min 9; the
        // first child, with no group set, does not change them.
        assertEquals(13, ma.getRenderer().getYAxisMax(), 0);
        assertEquals(9, ma.getRenderer().getYAxisMin(), 0);

        CciModel cci = new CciModel();
        cci.setGroupIndex(1);
        cci.setAxis(axis("20240102", "20240103"));
        cci.addValue("20240102", -10);
        cci.addValue("20240103", -50);
        StockChartOverlay clickable = new StockChartOverlay(RuntimeEnvironment.getApplication());
        clickable.addChild(cci);
        clickable.setClickable(true);
        clickable.setScale(0.1f);
        clickable.measure(2, 0, 2);
        // With scale 0.1 both ends move away from the data: the max becomes -10 × (1 - 0.1) = -9,
        // and the min becomes -50 × (1 + 0.1) = -55.
        assertEquals(-9, cci.getRenderer().getYAxisMax(), 1e-6);
        assertEquals(-55, cci.getRenderer().getYAxisMin(), 1e-6);
    }

    /** Engines sort by the order set on them; an engine with no series builds nothing. */
    @Test
    public void enginesSortByOrderAndEmptyEnginesBuildNothing() {
        MaModel a = new MaModel(), b = new MaModel();
        a.setOrder(2);
        b.setOrder(1);
        List<MaModel> engines = new ArrayList<>(List.of(a, b));
        // The model with the lower order value sorts first.
        Collections.sort(engines);
        assertSame(b, engines.get(0));

        a.setSeriesList(new ArrayList<>());
        a.initSeries();
        a.update();
        // An empty series list makes initSeries and update produce an empty series array, not an
        // error.
        assertEquals(0, a.seriesArray.length);
    }

    /** The crosshair on a candle snaps its value label to the close and names the candle's day. */
    @Test
    public void cursorSnapsToClose() {
        Model_KX kx = candles();
        kx.setCount(4);
        // Count and limit of 4 put all four candles in the window without any panel measure.
        kx.setLimit(4);
        kx.update();

        // Neither 3.2 nor 10.4 is the close of slot 3's candle, yet the y cursor below reads 12.
        kx.getListener().onRange(3, 3.2, 10.4, kx);

        XYMultipleSeriesRenderer renderer = kx.getRenderer();
        assertArrayEquals(new Double[]{3.0}, renderer.getXCursorValues());
        assertEquals("2024-01-05", renderer.getXCursorLabel(3).getText());
        assertArrayEquals(new Double[]{12.0}, renderer.getYCursorValues());
        // The close of 12 is also what the candle stores under zjcj.
        assertEquals(12, ((CandlePoint) kx.candleSeries.getPoints().get("20240105")).getValue("zjcj"), 0);
    }

    /** Time-share keys: the session labels sit at the positions of 9:30, 11:30 and 15:00. */
    @Test
    public void timeShareLabelsFollowSessionKeys() {
        Model_FS fs = new Model_FS();
        fs.setAxis(axis("930", "931", "1130", "1301", "1500"));
        fs.addPoint("930", 10, 10);
        fs.addPoint("931", 10.2, 10.1);
        // With 10 as the centre, the larger gap is 10.2 - 10 = 0.2, which beats 10 - 9.9 = 0.1, so
        // both sides get 0.2: max 10.2, min 9.8.
        fs.setRange(10, 10.2, 9.9);
        fs.setCount(5);
        fs.setLimit(5);
        fs.update();

        // The remove callback over all five slots makes the renderer rebuild its time labels.
        fs.getListener().onRemove(0, 5, fs);

        XYMultipleSeriesRenderer renderer = fs.getRenderer();
        assertArrayEquals(new Double[]{0.0, 2.0, 4.0}, renderer.getXScaleValues());
        // The label at position 2 joins two session times, although the axis's next key after 1130
        // is 1301.
        assertEquals("11:30/13:00", renderer.getXScaleLabel(2).getText());
        // The fixed range is symmetric about the previous close.
        assertEquals(10.2, renderer.getYAxisMax(), 1e-9);
        assertEquals(9.8, renderer.getYAxisMin(), 1e-9);
    }

    /** Axis keys sort by day and then by minute, and an int reads the axis by position. */
    @Test
    public void timeAxisOrdersMinutesAndReadsByPosition() {
        TimeAxis<String, AxisPoint> axis = axis("202401021000", "20240102930", "202401011500");
        // The sort compares minutes as numbers: 930 comes before 1000 on the same day, although as
        // plain strings the key with 1000 would sort first.
        Collections.sort(axis.getValues());

        // An int argument reads the axis by position after the sort, while indexOfKey finds a
        // key's position and gives -1 for a missing key.
        assertEquals("202401011500", axis.get(0).getKey());
        assertEquals("20240102930", axis.get(1).getKey());
        assertEquals(2, axis.indexOfKey("202401021000"));
        assertEquals(-1, axis.indexOfKey(""));
    }
}
