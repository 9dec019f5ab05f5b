/*
 * Robolectric tests of the chart indicator models. Each test builds a model, gives it an axis of
 * keys, and feeds it values by key. Where ranges, scales or rendered styles matter, the test
 * attaches the model to a StockChartOverlay and measures it. It then reads the series points,
 * renderer colours, header labels and y range. Double.MAX_VALUE is the test's value for a missing
 * entry. The style test also writes through the shared ConfigStore instance and into the files
 * folder.
 */
package app.chart.indicator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;

import com.talvirex.sdk.view.chart.core.chart.PointStyle;
import com.talvirex.sdk.view.chart.core.renderer.XYMultipleSeriesRenderer;
import com.talvirex.sdk.view.chart.core.renderer.XYSeriesRenderer;
import com.talvirex.sdk.view.chart.eno.engine.entity.PointScatter;
import com.talvirex.sdk.view.chart.eno.engine.entity.TimeAxis;
import com.talvirex.sdk.view.chart.eno.model.Model_FS;
import com.talvirex.sdk.view.chart.eno.model.Model_KX;
import com.talvirex.sdk.view.chart.eno.model.Model_TOWER;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.chart.style.ChartStyle;
import app.chart.ui.StockChartOverlay;
import series.AxisPoint;
import series.CandlePoint;
import series.DoublePoint;
import series.RangeBarPoint;
import util.ConfigStore;

/**
 * The factory makes a model per indicator name; each model turns the values it is handed into
 * series points, colours, header texts and, once its panel measures it, a y range.
 */
@RunWith(RobolectricTestRunner.class)
public class IndicatorModelsTest {

    /**
     * Three axis keys shared by the day-based tests; the models see them only as keys.
     */
    static final String D1 = "20240102", D2 = "20240103", D3 = "20240104";

    /**
     * Builds an axis whose points each carry their own key, added in the order given.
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

    /**
     * Attaches the model to a new overlay and measures it with the point count. The tests that
     * read ranges, scales or rendered point styles call this after adding their values.
     */
    static void measure(BaseIndicatorModel model, int count) {
        StockChartOverlay panel = new StockChartOverlay(RuntimeEnvironment.getApplication());
        panel.addChild(model);
        panel.measure(count, 0, count);
    }

    @Test
    public void factoryMakesTheModelOfEachName() {
        // Each row holds a name, the class it must produce, and the expected indicator name, or
        // null where only the class is checked. CJL's indicator name is its display text, not its
        // key.
        Object[][] made = {
                {"BS", BsMarkerModel.class, "BS"}, {"TOWER", Model_TOWER.class, null},
                {"KX", Model_KX.class, null}, {"FS", Model_FS.class, null},
                {"FS_CJL", FsCjlModel.class, "FS_CJL"}, {"USA_KX", UsaKxModel.class, "USA_KX"},
                {"CJL", CjlBarModel.class, "成交量"}, {"MA", MaModel.class, "MA"},
                {"BOLL", BollModel.class, "BOLL"}, {"KDJ", KdjModel.class, "KDJ"},
                {"RSI", RsiModel.class, "RSI"}, {"WR", WrModel.class, "WR"},
                {"MACD", MacdModel.class, "MACD"}, {"DMA", DmaModel.class, "DMA"},
                {"CCI", CciModel.class, "CCI"}, {"SAR", SarModel.class, "SAR"},
                {"AROON", AroonModel.class, "AROON"}, {"DEMO", DemoModel.class, "DEMO"}};
        for (Object[] row : made) {
            BaseIndicatorModel model = IndicatorFactory.create((String) row[0]);
            assertSame(row[1], model.getClass());
            if (row[2] != null) {
                assertEquals(row[2], model.getIndicatorName());
            }
        }
        // create returns a new model on every call, not a cached one.
        assertTrue(IndicatorFactory.create("MA") != IndicatorFactory.create("MA"));
        // Names match case-sensitively, and an unknown name gives null.
        assertNull(IndicatorFactory.create("ma"));
    }

    /** MA: three coloured lines over the window; the y range spans all of them. */
    @Test
    public void lineModelFillsSeriesColoursAndRange() {
        MaModel ma = new MaModel();
        ma.setAxis(axis(D1, D2, D3));
        ma.addValues(D1, 10, 11, 12);
        ma.addValues(D2, 9, 10.5, 13);
        // D3's second value is missing.
        ma.addValues(D3, 10.2, Double.MAX_VALUE, 12.5);

        measure(ma, 3);

        // seriesArray[0] is the first line and seriesArray[2] the third; getY(1) reads the D2
        // point of each, which is 9 and 13.
        assertEquals(9, ma.seriesArray[0].getY(1), 0);
        assertEquals(13, ma.seriesArray[2].getY(1), 0);
        XYMultipleSeriesRenderer renderer = ma.getRenderer();
        // The range spans all three lines across the window. The lowest value is 9 (D2, first
        // line) and the highest is 13 (D2, third line). The missing marker at D3 doesn't raise the
        // max.
        assertEquals(13, renderer.getYAxisMax(), 0);
        assertEquals(9, renderer.getYAxisMin(), 0);
        int[] colours = {MaModel.colorMa5, MaModel.colorMa20, MaModel.colorMa30};
        for (int i = 0; i < 3; i++) {
            assertEquals(colours[i], ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).getColor());
        }
        // typeNames holds the chart type drawn for each series, by index.
        assertEquals("RowLine", ma.typeNames[0]);
    }

    /** Header texts per key, in each model's own form and with its rule for missing values. */
    @Test
    public void modelsWriteTheirHeaderTexts() {
        double none = Double.MAX_VALUE;
        MaModel ma = new MaModel();
        ma.addValues(D1, 10.5, none, 12);
        // Format: '(' then each name:value followed by '^' and that line's colour, joined with '
        // |', with ')' placed before the last colour. The missing M20 prints as 0.0.
        assertEquals("(M5:10.5^" + MaModel.colorMa5 + " |M20:0.0^" + MaModel.colorMa20
                + " |M30:12.0)^" + MaModel.colorMa30, ma.getLabels().get(D1));

        KdjModel kdj = new KdjModel();
        kdj.addValues(D1, 80, 70, none);
        // KDJ uses the same form, and its missing J also prints as 0.0.
        assertEquals("(K:80.0^" + KdjModel.colorK + " |D:70.0^" + KdjModel.colorD
                + " |J:0.0)^" + KdjModel.colorJ, kdj.getLabels().get(D1));

        DmaModel dma = new DmaModel();
        dma.addValues(D1, 1.5, 2);
        dma.addValues(D2, none, 2);
        // DMA uses one mark colour, and it leaves out the whole label when any value for a key is
        // missing.
        assertEquals("DMA(W:1.5 R:2.0)^" + ChartStyle.markColor, dma.getLabels().get(D1));
        assertFalse(dma.getLabels().containsKey(D2));
        // D2 still gets its long-series point even though it has no label, so the series holds two
        // points.
        assertEquals(2, dma.longSeries.getPoints().size());

        AroonModel aroon = new AroonModel();
        aroon.addValues(D1, 70, 30);
        aroon.addValues(D2, none, 30);
        // The expected text is matched exactly, including ' |,' and the full-width bracket before
        // the down colour.
        assertEquals("AROON(70.0^" + AroonModel.colorUp + " |,30.0）^" + AroonModel.colorDown,
                aroon.getLabels().get(D1));
        assertFalse(aroon.getLabels().containsKey(D2));

        CciModel cci = new CciModel();
        cci.addValue(D1, -120.5);
        // A single-value label is the name, the value with its sign, and the mark colour.
        assertEquals("CCI:-120.5^" + ChartStyle.markColor, cci.getLabels().get(D1));

        BollModel boll = new BollModel();
        boll.addValues(D1, none, 10, 9);
        // BOLL leaves out the label when its first value is missing.
        assertFalse(boll.getLabels().containsKey(D1));
    }

    /** BOLL: the band between ma5 and ma20 is a filled double line in its own colour. */
    @Test
    public void bollFillsTheBandBetweenTwoLines() {
        BollModel boll = new BollModel();
        boll.setAxis(axis(D1, D2));
        boll.addValues(D1, 11, 10, 9);
        boll.addValues(D2, 12, 10.5, 9.5);

        measure(boll, 2);

        // The band point at D2 spans from the first value, 12, down to the second, 10.5.
        DoublePoint band = (DoublePoint) boll.bandSeries.getPoints().get(D2);
        assertEquals(12, band.getHigh(), 0);
        assertEquals(10.5, band.getLow(), 0);
        assertEquals(Paint.Style.FILL, band.getPaintStyle());
        // The band is the fourth series, at index 3.
        assertEquals("RowLineDouble", boll.typeNames[3]);
        XYSeriesRenderer bandRenderer = (XYSeriesRenderer) boll.getRenderer().getSeriesRendererAt(3);
        // The band's line takes the split-line colour, and its fill takes the highlight colour.
        assertEquals(ChartStyle.splitLineColor, bandRenderer.getColor());
        assertTrue(bandRenderer.isFillBelowLine());
        assertEquals(ChartStyle.highlightColor, bandRenderer.getFillBelowLineColor());
        // BOLL's label joins its values with spaces under one mark colour, unlike MA's colour per
        // line.
        assertEquals("(M5:12.0 M20:10.5 M30:9.5)^" + ChartStyle.markColor, boll.getLabels().get(D2));
    }

    /** Volume bars rise from 0; colour and fill follow the close against the one before. */
    @Test
    public void volumeBarsTakeColourFromThePriceMove() {
        CjlBarModel cjl = new CjlBarModel();
        cjl.setAxis(axis(D1, D2, D3));
        cjl.addBar(D1, 123456, 10, 9, 9);     // falling: down colour, filled
        cjl.addBar(D2, 500, 10, 10, 9.5);     // flat, but above the close before: up colour
        cjl.addBar(D3, 800, 10, 10, 10);      // flat both ways: equal colour

        measure(cjl, 3);

        RangeBarPoint down = (RangeBarPoint) cjl.barSeries.getPoints().get(D1);
        assertEquals(CjlBarModel.colorDown, down.getColor());
        assertEquals(Paint.Style.FILL, down.getPaintStyle());
        // Each bar rises from 0 up to its volume.
        assertEquals(0, down.getLow(), 0);
        assertEquals(123456, down.getHigh(), 0);
        RangeBarPoint up = (RangeBarPoint) cjl.barSeries.getPoints().get(D2);
        assertEquals(CjlBarModel.colorUp, up.getColor());
        // Rising bars are hollow (STROKE), while falling ones are filled.
        assertEquals(Paint.Style.STROKE, up.getPaintStyle());
        assertEquals(CjlBarModel.colorEqual, cjl.barSeries.getPoints().get(D3).getColor());
        // Volume is shown in 万 with two decimals: 123456 / 10000 = 12.3456, which rounds to 12.35.
        assertEquals(":12.35万^" + ChartStyle.markColor, cjl.getLabels().get(D1));
        // The y range runs from 0 up to the largest volume, 123456.
        assertEquals(123456, cjl.getRenderer().getYAxisMax(), 0);
        assertEquals(0, cjl.getRenderer().getYAxisMin(), 0);
        assertEquals("RangeBar", cjl.typeNames[0]);
    }

    /** Time-share volume: colour by open against close, a moving x cursor label, session labels. */
    @Test
    public void timeShareVolumeColoursCursorAndSessionLabels() {
        FsCjlModel fs = new FsCjlModel();
        fs.setAxis(axis("930", "931", "1130", "1301", "1500"));
        fs.addBar("930", 1200, 10.2, 10);
        fs.addBar("931", Double.MAX_VALUE, 10, 10.1);

        // Colour and label are set when the bar is added, before any measure.
        assertEquals(FsCjlModel.colorUp, fs.barSeries.getPoints().get("930").getColor());
        assertEquals("成交量:1200^" + FsCjlModel.colorUp, fs.getLabels().get("930"));
        // A missing volume prints as 0 in the down colour; volumes print without decimals.
        assertEquals("成交量:0^" + FsCjlModel.colorDown, fs.getLabels().get("931"));

        measure(fs, 5);
        XYMultipleSeriesRenderer renderer = fs.getRenderer();
        // With five keys measured, x scale labels sit at indexes 0, 2 and 4 (930, 1130, 1500), and
        // no y scale labels are set.
        assertArrayEquals(new Double[]{0.0, 2.0, 4.0}, renderer.getXScaleValues());
        assertEquals(0, renderer.getYScaleValues().length);

        // Each onRange call replaces the cursor. After 2.4 and then 1.2, only 1.2 is left,
        // labelled with key 931 written as 9:31.
        fs.getListener().onRange(2, 2.4, 500, fs);
        fs.getListener().onRange(1, 1.2, 500, fs);
        assertArrayEquals(new Double[]{1.2}, renderer.getXCursorValues());
        assertEquals("9:31", renderer.getXCursorLabel(1.2).getText());
        assertEquals(0, renderer.getYCursorValues().length);
    }

    /** BS markers: hidden scatter points, each with its own style, colour and text. */
    @Test
    public void markersAreScatterPointsOfTheirOwnStyle() {
        BsMarkerModel bs = new BsMarkerModel();
        bs.setAxis(axis(D1, D2));
        // Each marker carries its key, a value, a point style, a text and an ARGB colour.
        bs.addMarker(D1, 10.5, PointStyle.TEXT, "B", 0xFFFF0000);
        bs.addMarker(D2, 11, PointStyle.PICTURE, "S", 0xFF00FF00);

        measure(bs, 2);

        PointScatter buy = (PointScatter) bs.markerSeries.getPoints().get(D1);
        assertEquals(PointStyle.TEXT, buy.getStyle());
        assertEquals("B", buy.getData());
        assertEquals(0xFFFF0000, buy.getColor());
        assertEquals(10.5, buy.getValue(), 0);
        // The series reports PICTURE while the D1 point keeps TEXT, so each point holds its own
        // style.
        assertEquals(PointStyle.PICTURE, bs.markerSeries.getPointStyle());
        assertEquals("Scatter", bs.typeNames[0]);
        // The model is not visible, and its title is BS.
        assertFalse(bs.isVisible());
        assertEquals("BS", bs.getTitle());
    }

    /** US bars: a high-low bar with open and close ticks left and right, coloured by the move. */
    @Test
    public void usBarsDrawRangeAndSideTicks() {
        UsaKxModel usa = new UsaKxModel();
        usa.setAxis(axis(D1, D2));
        usa.addBars(D1, 10, 9, 12, 11, 10);
        usa.addBars(D2, 11, 10, 11.5, 11, 11.2);

        measure(usa, 2);

        // The main bar spans 9 to 12 and is named after its key.
        RangeBarPoint bar = (RangeBarPoint) usa.barSeries.getPoints().get(D1);
        assertEquals(UsaKxModel.colorUp, bar.getColor());
        assertEquals(12, bar.getHigh(), 0);
        assertEquals(9, bar.getLow(), 0);
        assertEquals(D1, bar.getName());
        RangeBarPoint open = (RangeBarPoint) usa.leftSeries.getPoints().get(D1);
        // The open tick is aligned left and reaches 10; the close tick is aligned right.
        assertEquals(Paint.Align.LEFT, open.getAlign());
        assertEquals(10, open.getHigh(), 0);
        assertEquals(Paint.Align.RIGHT, ((RangeBarPoint) usa.rightSeries.getPoints().get(D1)).getAlign());
        // Flat against the open, below the close before: down colour.
        assertEquals(UsaKxModel.colorDown, usa.barSeries.getPoints().get(D2).getColor());
        // The second series renderer is left-aligned as well.
        assertEquals(Paint.Align.LEFT, ((XYSeriesRenderer) usa.getRenderer().getSeriesRendererAt(1)).getAlign());
        // The y range comes from the bar extremes across both keys: D1's 12 and 9 enclose D2's
        // 11.5 and 10.
        assertEquals(12, usa.getRenderer().getYAxisMax(), 0);
        assertEquals(9, usa.getRenderer().getYAxisMin(), 0);
        assertFalse(usa.isVisible());
    }

    /** The scale variant of the time-share chart pins its range to the price line's extremes. */
    @Test
    public void fsScaleModelPinsRangeToThePriceLine() {
        FsScaleModel fs = new FsScaleModel();
        fs.setAxis(axis("930", "931", "932"));
        fs.addPoint("930", 10, 10);
        fs.addPoint("931", 11, 10.5);
        fs.addPoint("932", 10.5, 10.6);

        // The range is set without measuring. The fixed max and min come from the points' first
        // values (10, 11, 10.5), giving 11 and 10, not from the 10.2 passed in.
        fs.setRange(10.2, 20, 1);

        assertEquals(11, fs.getFixedMax(), 0);
        assertEquals(10, fs.getFixedMin(), 0);
        XYMultipleSeriesRenderer renderer = fs.getRenderer();
        // Four y scale labels are set. The one at 11 ends in 10.00%, which equals (11 − 10) / 10.
        assertEquals(4, renderer.getYScaleValues().length);
        assertTrue(renderer.getYScaleLabel(11).getText().endsWith("|10.00%"));
    }

    /** The style keeps its float sizes in the settings and in a file. */
    @Test
    public void styleStoresItsSizes() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // This is the process-wide store, so the test reads the same preferences the style writes
        // to.
        ConfigStore store = ConfigStore.getInstance(context);
        // Sizes are stored as strings, such as String.valueOf(fontSize).
        ChartStyle.exportToConfig(context);
        assertEquals(String.valueOf(ChartStyle.fontSize), store.preferences.getString("fontSize", null));
        // The preferences are cleared so the next assert shows that saveToConfig wrote textSize
        // itself.
        store.preferences.edit().clear().commit();
        ChartStyle.saveToConfig(context, "config.ini");
        assertEquals(String.valueOf(ChartStyle.textSize), store.preferences.getString("textSize", null));

        // The file is read back from the files folder as UTF-8 text.
        ChartStyle.saveToFile(context, "style.ini");
        String saved = new String(Files.readAllBytes(new File(context.getFilesDir(), "style.ini").toPath()),
                StandardCharsets.UTF_8);
        // Each size is a key=value line ending in \n.
        assertTrue(saved.contains("markTextSize=" + ChartStyle.markTextSize + "\n"));
    }

    /** The filled candle variant draws rising candles solid. */
    @Test
    public void kxFillModelFillsRisingCandles() {
        // The same candle goes into both models; only the fill variant draws it with FILL.
        Model_KX fill = new KxFillModel();
        fill.addCandle(D1, 10, 12, 9, 11, 10);
        Model_KX plain = new Model_KX();
        plain.addCandle(D1, 10, 12, 9, 11, 10);

        assertEquals(Paint.Style.FILL, ((CandlePoint) fill.candleSeries.getPoints().get(D1)).getPaintStyle());
        assertEquals(Paint.Style.STROKE, ((CandlePoint) plain.candleSeries.getPoints().get(D1)).getPaintStyle());
    }
}
