/*
 * Turns a quote JSON document into data on chart models and a chart view. Parsing keeps three
 * arrays from the root object and sets a row window: startIndex 0, and dataCount equal to the main
 * row count. Each fill method walks that window over its array, or from row 0 to the window's end
 * on reload. It builds an x key from hqda, converts price text with parseDoubleValue (missing
 * values become Double.MAX_VALUE) and feeds each row to the model. fillTechnicalIndicators first
 * builds series from a header in a USE-prefixed entry, then adds points and labels per row. The
 * window setters must run after parsing, because parsing resets the window.
 */
package app.chart.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talvirex.chart.common.view.EStockChartView_Kx;
import com.talvirex.eno_flutter_stock_plugin.R;
import com.talvirex.sdk.view.chart.core.chart.PointStyle;
import com.talvirex.sdk.view.chart.eno.engine.entity.PointScatter;
import com.talvirex.sdk.view.chart.eno.model.KXOverlay;
import com.talvirex.sdk.view.chart.eno.model.Model_KX;
import com.talvirex.sdk.view.chart.eno.model.Model_TOWER;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.chart.indicator.CjlBarModel;
import indicator.TechnicalIndicatorModel;
import app.chart.indicator.UsaKxModel;
import app.chart.style.ChartStyle;

import series.AxisPoint;
import series.ChartPoint;
import series.ChartSeries;
import series.DoublePoint;
import series.LinePoint;
import series.RangeBarPoint;
import series.StraightLinePoint;

import log.AppLog;

/**
 * 图表数据解析
 */

public class ChartDataParser {


    /**
     * Must be set before initIcons and the placeholder decode, which read resources through it.
     */
    public Context context;

    /**
     * Signal icons keyed by name. The type 5 indicator branch looks up a row's second value here,
     * so an unknown name yields a null bitmap.
     */
    public Map<String, Bitmap> bitmapIcons;

    /**
     * Whole parsed document; fillTechnicalIndicators scans its top-level entries for keys starting
     * with USE.
     */
    public JSONObject rootJson;


    /**
     * Main rows from "hq.kx2". Every fill method except the overlay one reads rows by index from
     * here, and its size becomes dataCount after a parse.
     */
    public JSONArray klineArray;

    /**
     * Overlay rows from "hq.kx2_dj", read with the same indices as klineArray, so row i of both
     * arrays must describe the same bar.
     */
    public JSONArray klineDjArray;

    /**
     * Only element 0 is read, for the overlay's name.
     */
    public JSONArray kxBaseDjArray;
    /**
     * Number of rows in the window; the fill methods stop before startIndex + dataCount. Example:
     * startIndex 20 and dataCount 10 cover rows 20 to 29.
     */
    public int dataCount = 0;
    /**
     * First row of the window; every parse resets it to 0.
     */
    public int startIndex;

    //bitmap占位符
    public Bitmap placeholderBitmap;

    /**
     * 初始化数据
     */
    public ChartDataParser(Context context, String json) {
        this.context = context;
        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.e_a_egg);
        // Icons load before parsing, so they exist even when the JSON is empty or fails to parse.
        initIcons();
        parseJson(json);
    }

    /**
     * 解析json
     */
    public void parseJson(String strJson) {
        // Reset even for empty input, so an empty string keeps the old arrays but moves the window
        // back to row 0.
        startIndex = 0;
        // Null or empty input skips parsing and leaves rootJson and the arrays from the previous
        // call in place.
        if (!TextUtils.isEmpty(strJson)) {
            try {
                AppLog.log("开始解析json" + strJson);
                // If fastjson throws on malformed text, the catch below swallows it and every
                // field keeps its value from the previous parse.
                rootJson = JSON.parseObject(strJson);
                // A missing key gives null here; the size() call below then throws and the catch
                // swallows it. dataCount keeps its old value while rootJson and the arrays already
                // hold the new document.
                klineArray = rootJson.getJSONArray("hq.kx2");
                klineDjArray = rootJson.getJSONArray("hq.kx2_dj");
                kxBaseDjArray = rootJson.getJSONArray("hq.kxbase_dj");

                AppLog.log("K线的1：" + klineArray.size());
                // Logs the count from before this parse, since the assignment comes two lines
                // later.
                AppLog.log("K线的2：" + dataCount);
                startIndex = 0;
                // The window now spans every row.
                dataCount = klineArray.size();
                AppLog.log("K线的3：" + startIndex);

            } catch (Exception e) {
                // Failures are only printed. Callers get no signal and rely on the null checks in
                // the fill methods.
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化信号icon
     */
    public final void initIcons() {
        // The guard decodes the icons once per instance; reloadJson does not touch them.
        if (bitmapIcons == null) {
            bitmapIcons = new HashMap<>();
            // These keys are the names that indicator data sends as the second value of a type 5
            // series.
            bitmapIcons.put("ic_wei", BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_wei));
            bitmapIcons.put("ic_wu", BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_wu));
            bitmapIcons.put("ic_jbnz", BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_jbnz));
            bitmapIcons.put("ic_jlch", BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_jlch));
            bitmapIcons.put("ic_jlzt", BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_jlzt));
            bitmapIcons.put("ic_xxlccd", BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_xxlccd));
            bitmapIcons.put("ic_xxlctd", BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_xxlctd));
            bitmapIcons.put("ic_lfcx", BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_lfcx));
            bitmapIcons.put("ic_nxfj_s", BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_nxfj_s));
            bitmapIcons.put("ic_nxfj_b", BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_nxfj_b));
        }
    }

    /**
     * 填入成交量柱数据
     */
    public void fillLineData(CjlBarModel model, boolean isReload) {
        // A JSONException ends the loop at the failing row; bars added before it stay in the model
        // and nothing is logged.
        try {
            // With no parsed rows nothing is added and the model is left as it was.
            if (klineArray == null) return;
            AppLog.log("条数=" + klineArray.size());
            // Exclusive end of the window. With isReload the loop starts at row 0 but still stops
            // here, so a reload covers every row up to the window's end. Example: startIndex 20,
            // dataCount 10, isReload true walks rows 0 to 29.
            int size = startIndex + dataCount;
            int index = startIndex;
            if (isReload) {
                index = 0;
            }
            for (; index < size; index++) {
                JSONObject object = klineArray.getJSONObject(index);
                String hqda = object.getString("hqda");
                int fbtm = object.getInteger("fbtm");
                // The x key is hqda with a nonzero fbtm appended as text, so rows that share hqda
                // but differ in fbtm get distinct keys. Example: hqda "D" with fbtm 930 gives
                // "D930", and with fbtm 0 it stays "D". The same rule is repeated in every method
                // here except fillDayKxData, and keys from different methods line up only because
                // of it.
                if (fbtm != 0) {
                    hqda += "" + fbtm;
                }
                String v1 = object.getString("cjsl");
                String o1 = object.getString("jrkp");
                String c1 = object.getString("zjcj");
                String bp1 = object.getString("zrsp");
                // Each value goes through parseDoubleValue, so a missing or marker value arrives
                // as Double.MAX_VALUE rather than 0.
                double vd = parseDoubleValue(v1);
                double od = parseDoubleValue(o1);
                double cd = parseDoubleValue(c1);
                double bd = parseDoubleValue(bp1);
                // Volume is divided by 100 before it reaches the bar; e.g. cjsl "12345" becomes
                // 123.45.
                model.addBar(hqda, vd / 100, od, cd, bd);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * 填入K线数据
     */
    public void fillKxData(Model_KX model, boolean isReload) {
        // As in fillLineData, a JSONException stops the loop at the failing row and candles
        // already added remain.
        try {
            if (klineArray == null) return;
            AppLog.log("条数=" + klineArray.size());
            int size = startIndex + dataCount;
            int index = startIndex;
            if (isReload) {
                index = 0;
            }
            for (; index < size; index++) {
                JSONObject object = klineArray.getJSONObject(index);
                String hqda = object.getString("hqda");
                int fbtm = object.getInteger("fbtm");
                if (fbtm != 0) {
                    hqda += "" + fbtm;
                }
                String o1 = object.getString("jrkp");
                //最高价
                String h1 = object.getString("zgcj");
                //最低价
                String l1 = object.getString("zdcj");
                //收盘
                String c1 = object.getString("zjcj");
                String bp1 = object.getString("zrsp");
                // Open, high, low, close and previous close are passed to addCandle in that order.
                double od = parseDoubleValue(o1);
                double hd = parseDoubleValue(h1);
                double ld = parseDoubleValue(l1);
                double cd = parseDoubleValue(c1);
                double bd = parseDoubleValue(bp1);
                //画单个蜡烛
                model.addCandle(hqda, od, hd, ld, cd, bd);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * 填入K线数据
     */
    public void fillDayKxData(UsaKxModel model, boolean isReload) {
        try {
            if (klineArray == null) return;
            AppLog.log("条数=" + klineArray.size());
            int size = startIndex + dataCount;
            int index = startIndex;
            if (isReload) {
                index = 0;
            }
            for (; index < size; index++) {
                JSONObject object = klineArray.getJSONObject(index);
                // Unlike the other fill methods, fbtm is not appended here, so keys are hqda alone
                // and do not match keys built from rows with a nonzero fbtm.
                String hqda = object.getString("hqda");
                String o1 = object.getString("jrkp");
                //最高价
                String h1 = object.getString("zgcj");
                //最低价
                String l1 = object.getString("zdcj");
                //收盘
                String c1 = object.getString("zjcj");
                String bp1 = object.getString("zrsp");
                // Same five values and order as fillKxData, passed to addBars.
                double od = parseDoubleValue(o1);
                double hd = parseDoubleValue(h1);
                double ld = parseDoubleValue(l1);
                double cd = parseDoubleValue(c1);
                double bd = parseDoubleValue(bp1);
                //画单个蜡烛
                model.addBars(hqda, od, hd, ld, cd, bd);
            }
        } catch (JSONException e) {
        }
    }


    /**
     * 叠加数据
     */
    public void fillKxDjData(KXOverlay model, boolean isReload) {
        try {
            int size = startIndex + dataCount;
            int index = startIndex;
            if (isReload) {
                index = 0;
            }
            // The overlay name comes from the first element of "hq.kxbase_dj" and is set before
            // any bar, even when the window is empty.
            String djname = kxBaseDjArray.getJSONObject(0).getString("name");
            model.setName(djname);
            for (; index < size; index++) {
                // The window comes from the main array's size, so the overlay array must hold at
                // least startIndex + dataCount rows for the loop to finish.
                JSONObject object = klineDjArray.getJSONObject(index);
                String hqda = object.getString("hqda");
                int fbtm = object.getInteger("fbtm");
                if (fbtm != 0) {
                    hqda += "" + fbtm;
                }
                String o1 = object.getString("jrkp");
                //最高价
                String h1 = object.getString("zgcj");
                //最低价
                String l1 = object.getString("zdcj");
                //收盘
                String c1 = object.getString("zjcj");
                String bp1 = object.getString("zrsp");
                double od = parseDoubleValue(o1);
                double hd = parseDoubleValue(h1);
                double ld = parseDoubleValue(l1);
                double cd = parseDoubleValue(c1);
                double bd = parseDoubleValue(bp1);
                //画单个蜡烛
                model.drawBar(hqda, od, hd, ld, cd, bd);
            }
        } catch (JSONException e) {
        }
    }


    /**
     * 填入宝塔线数据
     */
    public void fillTowerData(Model_TOWER model, boolean isReload) {
        AppLog.log("加载了宝塔线：");
        try {
            if (klineArray == null) return;
            AppLog.log("条数=" + klineArray.size());
            int size = startIndex + dataCount;
            int index = startIndex;
            if (isReload) {
                index = 0;
            }
            for (; index < size; index++) {
                JSONObject object = klineArray.getJSONObject(index);
                String hqda = object.getString("hqda");
                int fbtm = object.getInteger("fbtm");
                if (fbtm != 0) {
                    hqda += "" + fbtm;
                }
                //收盘
                String c1 = object.getString("zjcj");
                String bp1 = object.getString("zrsp");
                // Only close and previous close are passed; open, high and low are not read for
                // the tower series.
                double cd = parseDoubleValue(c1);
                double bd = parseDoubleValue(bp1);
                model.addPoint(hqda, cd, bd);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when parsing stopped partway (not when there are no kline rows), and lays out
        // whatever points were added.
        model.layoutBars();
    }


    /**
     * Adds one AxisPoint per window row to the view's time axis, keyed like the other fill
     * methods, then sorts the axis. It always starts at startIndex and has no reload option.
     */
    public void initTimeAxis(EStockChartView_Kx view) {
        try {
            if (klineArray == null) return;

            int start = startIndex;
            int end = startIndex + dataCount;
            for (int i = start; i < end; i++) {
                JSONObject object = klineArray.getJSONObject(i);
                String hqda = object.getString("hqda");
                int fbtm = object.getInteger("fbtm");
                if (fbtm != 0) {
                    hqda += "" + fbtm;
                }
                AxisPoint item = new AxisPoint();
                item.setKey(hqda);
                // Putting an existing key again replaces its point, so duplicate keys leave a
                // single axis entry.
                view.getTimeAxis().put(hqda, item);
            }
        } catch (JSONException e) {
        }
        // Sorting runs even after a JSONException, over whatever entries exist, using AxisPoint's
        // natural order. With no rows, the return inside the try skips it.
        Collections.sort(view.getTimeAxis().getValues());
    }

    /**
     * 填充技术指标数据
     */
    public void fillTechnicalIndicators(TechnicalIndicatorModel model, boolean isReload) {
        // Serializes the whole document only so it can be logged.
        String json = JSON.toJSONString(rootJson);
        AppLog.log("技术指标");
        AppLog.log(json);

        // Only the entry whose key is "USE" followed by the model's name is used; e.g. "USEMACD"
        // matches a model named "MACD", and all other entries are skipped.
        Set<Map.Entry<String, Object>> entries = rootJson.entrySet();
        for (Map.Entry<String, Object> item : entries) {
            String entryKey = item.getKey();
            // Checked per entry; with no main rows the method returns on the first entry without
            // touching the model.
            if (klineArray == null) return;
            int size = startIndex + dataCount;
            int index = startIndex;
            if (isReload) {
                index = 0;
            }
            if (entryKey.startsWith("USE")) {
                String mark = entryKey.substring(3);
                if (TextUtils.equals(model.getName(), mark)) {
                    // The cast requires the entry value to be a JSON array. Element 0 serves as
                    // the header carrying the series spec and also as the first data row in the
                    // loop below.
                    JSONArray ary = (JSONArray) item.getValue();
                    // Both header values are comma lists with one item per series: mark+"1" holds
                    // "type|lineWidth" items and mark+"2" holds "color|label" items, e.g. "1|2,4"
                    // and "#FF0000|MA5,#00FF00".
                    String type = ary.getJSONObject(0).getString(mark + "1");
                    String color = ary.getJSONObject(0).getString(mark + "2");
                    ArrayList<ChartSeriesConfig> configs = model.getConfigs();
                    // Series are built only the first time. Once the model holds configs, later
                    // calls reuse them and ignore any change in the header's types.
                    if (configs == null) {
                        String[] types = type.split(",");
                        String[] colors = color.split(",");

                        configs = new ArrayList<>();
                        //存储的点数据系列
                        ArrayList<ChartSeries> series = new ArrayList<>();
                        // Clears the model before the new series list is set, dropping whatever
                        // series it had.
                        model.clear();
                        // Counts series that read two data keys; each one shifts the key numbers
                        // of all later series by one.
                        int scatterCount = 0;
                        for (int i = 0; i < types.length; i++) {
                            ChartSeries s1 = new ChartSeries();
                            ChartSeriesConfig sc = new ChartSeriesConfig();
                            // Colors pair with types by position, so the color list needs at least
                            // as many items as the type list.
                            String[] colorAndLabel = colors[i].split("\\|");
                            if (colorAndLabel.length > 0) {
                                int color1 = Color.parseColor(colorAndLabel[0]);
                                sc.setColor(color1);

                            }
                            if (colorAndLabel.length > 1) {
                                sc.setLabel(colorAndLabel[1]);
                            }
                            sc.setSeries(s1);
                            String[] thicknessAndType = types[i].split("\\|");
                            // The type number picks the drawing in the switch below and again for
                            // each row; the optional second part sets the series line width.
                            int tp = Integer.parseInt(thicknessAndType[0]);
                            sc.setType(tp);
                            if (thicknessAndType.length > 1) {
                                int thickness = Integer.parseInt(thicknessAndType[1]);
                                s1.setLineWidth(thickness);
                            }

                            //按类型决定数据系列的绘制方式，两个取值的类型占用两个key
                            switch (tp) {
                                // Data keys start at mark+"3". Example: mark "M" with types
                                // "1,4,2" gives M3 for series 0, M4 and M5 for series 1
                                // (scatterCount becomes 1), and M6 for series 2, since 3 + 2 + 1 =
                                // 6.
                                case 1 -> {
                                    s1.setType("line");
                                    s1.setColor(sc.getColor());

                                    String key = mark + (3 + i + scatterCount);
                                    sc.setKey(key);
                                }
                                case 2 -> {
                                    s1.setType("line");
                                    s1.setColor(sc.getColor());
                                    // Type 2 differs from type 1 only by this dash pattern.
                                    s1.setDashPattern(new float[]{5,
                                            8});
                                    String key = mark + (3 + i + scatterCount);
                                    sc.setKey(key);
                                }
                                case 3 -> {
                                    // Type 3 reads one key; each row becomes a bar from 0 up to
                                    // the value.
                                    s1.setType("rangeBar");
                                    s1.setColor(sc.getColor());
                                    String key = mark + (3 + i + scatterCount);
                                    sc.setKey(key);
                                }
                                case 4 -> {
                                    // Type 4 reads a value key plus a second key holding the text
                                    // drawn at that value.
                                    s1.setType("scatter");
                                    s1.setColor(sc.getColor());
                                    s1.setPointStyle(PointStyle.TEXT);
                                    s1.setLineWidth(ChartStyle.strokeWidth);
                                    s1.setColor(sc.getColor());
                                    String key = mark + (3 + i + scatterCount);
                                    String key2 = mark + (4 + i + scatterCount);
                                    sc.setKey(key);
                                    sc.setKey2(key2);
                                    scatterCount++;
                                }
                                case 5 -> {
                                    // Type 5 also reads two keys. The second names an icon in
                                    // bitmapIcons, and the series switches to picture points on
                                    // its first non-empty row.
                                    s1.setType("scatter");
                                    s1.setPointStyle(PointStyle.TEXT);
                                    s1.setLineWidth(ChartStyle.markTextSize);
                                    String key = mark + (3 + i + scatterCount);
                                    String key2 = mark + (4 + i + scatterCount);
                                    sc.setKey(key);
                                    sc.setKey2(key2);
                                    scatterCount++;
                                }
                                case 6 -> {
                                    // Type 6 reads an upper and a lower line and fills between
                                    // them with the highlight color.
                                    s1.setType("lineDouble");
                                    s1.setFillEnabled(true);
                                    s1.setFillColor(ChartStyle.highlightColor);
                                    String key = mark + (3 + i + scatterCount);
                                    String key2 = mark + (4 + i + scatterCount);
                                    sc.setKey(key);
                                    sc.setKey2(key2);
                                    scatterCount++;
                                }
                                case 7 -> {
                                    // Type 7 reads two keys and draws one line-style marker per
                                    // row from whichever value is present.
                                    s1.setType("scatter");
                                    String key = mark + (3 + i + scatterCount);
                                    String key2 = mark + (4 + i + scatterCount);
                                    sc.setKey(key);
                                    sc.setKey2(key2);
                                    scatterCount++;
                                }
                                case 8 -> {
                                    // Type 8 reads two keys only to decide whether to draw; the
                                    // bar itself spans the row's open and close prices.
                                    s1.setType("rangeBar");
                                    String key = mark + (3 + i + scatterCount);
                                    String key2 = mark + (4 + i + scatterCount);
                                    sc.setKey(key);
                                    sc.setKey2(key2);
                                    scatterCount++;

                                }
                                case 9 -> {
                                    // Type 9 is type 1 with fill enabled.
                                    s1.setType("line");
                                    s1.setColor(sc.getColor());
                                    String key = mark + (3 + i + scatterCount);
                                    sc.setKey(key);
                                    s1.setFillEnabled(true);
                                }
                                default -> {
                                    // Unknown types get a line series with no key assigned.
                                    s1.setType("line");
                                }
                            }
                            series.add(s1);
                            configs.add(sc);
                        }
                        // Series and configs share index order, so configs.get(i).getSeries() is
                        // series.get(i).
                        model.setSeriesList(series);
                        model.setConfigs(configs);
                        model.refresh();
                    }
                    // Same window rule as the other fill methods, applied to both klineArray and
                    // ary.
                    for (; index < size; index++) {
                        JSONObject object = klineArray.getJSONObject(index);
                        //横坐标
                        String hqda = object.getString("hqda");
                        int fbtm = object.getInteger("fbtm");
                        if (fbtm != 0) {
                            hqda += "" + fbtm;
                        }
                        // The indicator row at the same index as the main row supplies the values,
                        // so ary must line up with klineArray row for row.
                        JSONObject obj = ary.getJSONObject(index);
                        //label展示文本
                        StringBuilder label = null;
                        // Colors and labels are re-read on every row, so a row can recolor its
                        // series and relabel them; the list needs an item for every config.
                        String colorStr = obj.getString(mark + "2");
                        String[] split = colorStr.split(",");
                        for (int i = 0; i < configs.size(); i++) {
                            String key = configs.get(i).getKey();
                            ChartSeriesConfig c1 = configs.get(i);
                            ChartSeries s1 = c1.getSeries();
                            String colorAndLabel = split[i];
                            String[] strings = colorAndLabel.split("\\|");
                            int c = Color.parseColor(strings[0]);
                            String lableStr = null;
                            if (strings.length > 1) {
                                lableStr = strings[1];
                            }
                            // Double.MAX_VALUE means "no value", matching parseDoubleValue. It
                            // stays in place for any type that never assigns valueD.
                            double valueD = Double.MAX_VALUE;
                            String lableVal = "";
                            // Only the first key decides emptiness. For two-key types, an empty
                            // second key still takes the drawing branch and parses to
                            // Double.MAX_VALUE.
                            boolean isEmpty = TextUtils.isEmpty(obj.getString(key));
                            if (!isEmpty) {
                                switch (c1.getType()) {
                                    // This branch follows the config's type number, while the
                                    // empty branch below follows the series type string.
                                    case 1 -> {
                                        //线
                                        String lineVal = obj.getString(c1.getKey());
                                        valueD = parseDoubleValue(lineVal);
                                        ChartPoint p = new LinePoint();
                                        p.setValue(valueD);
                                        s1.setColor(c);
                                        p.setColor(c);
                                        s1.addPoint(hqda, p);

                                    }
                                    case 2 -> {
                                        //虚线
                                        String lineVal = obj.getString(c1.getKey());
                                        valueD = parseDoubleValue(lineVal);
                                        ChartPoint p = new LinePoint();
                                        s1.setColor(c);
                                        p.setColor(c);
                                        p.setValue(valueD);
                                        s1.addPoint(hqda, p);
                                    }
                                    case 3 -> {
                                        //方块
                                        String lineVal = obj.getString(c1.getKey());
                                        valueD = parseDoubleValue(lineVal);
                                        RangeBarPoint point = new RangeBarPoint();
                                        point.setName("" + hqda);
                                        point.setValue(valueD);
                                        point.setSize(ChartStyle.strokeWidth);
                                        point.setColor(c);
                                        point.setHigh(valueD);
                                        // Low is fixed at 0, so the bar spans zero to the value.
                                        point.setLow(0);
                                        s1.addPoint(hqda, point);
                                    }
                                    case 4 -> {
                                        //文本
                                        String lineVal = obj.getString(c1.getKey());
                                        valueD = parseDoubleValue(lineVal);
                                        String dval = obj.getString(c1.getKey2());
                                        PointScatter s = new PointScatter();
                                        s.setStyle(PointStyle.TEXT);
                                        s.setValue(valueD);
                                        s.setSize(ChartStyle.markTextSize);
                                        s.setColor(c);
                                        s.setData(dval);
                                        s1.addPoint(hqda, s);
                                    }
                                    case 5 -> {
                                        //信号图标
                                        String lineVal = obj.getString(c1.getKey());
                                        valueD = parseDoubleValue(lineVal);
                                        String dval = obj.getString(c1.getKey2());
                                        PointScatter s = new PointScatter();
                                        String high = object.getString("zgcj");
                                        double highV = parseDoubleValue(high);
                                        String low = object.getString("zdcj");
                                        double lowV = parseDoubleValue(low);
                                        // Direction is UP when the value is nearer the row's high
                                        // than its low. Example: high 10, low 8, value 9.8 gives
                                        // cut1 1.8 and cut2 0.2, so UP. A value of 8.1 gives DOWN,
                                        // and equal distances also give DOWN.
                                        double cut1 = Math.abs(valueD - lowV);
                                        double cut2 = Math.abs(valueD - highV);
                                        if (cut1 > cut2) {
                                            s.setDirection(PointScatter.Direction.UP);
                                        } else {
                                            s.setDirection(PointScatter.Direction.DOWN);
                                        }
                                        s.setValue(valueD);
                                        s.setSize(ChartStyle.markTextSize);
                                        s.setColor(c);
                                        s.setData(dval);
                                        s.setPaintStyle(Paint.Style.FILL);
                                        s.setStyle(PointStyle.PICTURE);
                                        // An icon name missing from bitmapIcons gives null, which
                                        // replaces the text set as data above.
                                        Bitmap bitmap = bitmapIcons.get(dval);
                                        s.setData(bitmap);
                                        s1.setPointStyle(PointStyle.PICTURE);
                                        s1.addPoint(hqda, s);
                                    }
                                    case 6 -> {
                                        //两条线中间展示同一种颜色
                                        DoublePoint d = new DoublePoint();
                                        String lineVal1 = obj.getString(c1.getKey());
                                        valueD = parseDoubleValue(lineVal1);
                                        String lineVal2 = obj.getString(c1.getKey2());
                                        double valueD2 = parseDoubleValue(lineVal2);
                                        d.setColor(c);
                                        s1.setColor(c);
                                        d.setValue(valueD);
                                        // High comes from the first key and low from the second,
                                        // e.g. 12.4 and 11.9 fill the band between them.
                                        d.setHigh(valueD);
                                        d.setLow(valueD2);
                                        d.setPaintStyle(Paint.Style.FILL);
                                        s1.addPoint(hqda, d);
                                    }
                                    case 7 -> {
                                        PointScatter s = new PointScatter();
                                        String lineVal1 = obj.getString(c1.getKey());
                                        valueD = parseDoubleValue(lineVal1);
                                        String lineVal2 = obj.getString(c1.getKey2());
                                        double valueD2 = parseDoubleValue(lineVal2);
                                        // Marker size follows the series line width taken from the
                                        // header's second part.
                                        s.setSize(s1.getLineWidth());
                                        s.setStyle(PointStyle.LINE);
                                        s.setValue(valueD);
                                        s.setColor(c);
                                        s1.setColor(c);
                                        s.setColor(c);
                                        s.setValue(valueD);
                                        s.setData("X");
                                        // Data ends as "X" when both values are missing and "A"
                                        // when only the first is present. It becomes "B" whenever
                                        // the second is present, which also overrides the value.
                                        // Example: first 5.0 with the second missing gives value
                                        // 5.0 and "A".
                                        if (valueD != Double.MAX_VALUE) {
                                            s.setValue(valueD);
                                            s.setData("A");
                                        }
                                        if (valueD2 != Double.MAX_VALUE) {
                                            s.setValue(valueD2);
                                            s.setData("B");
                                        }

                                        s1.addPoint(hqda, s);
                                    }
                                    case 8 -> {
                                        //范围红绿柱线
                                        String lineVal1 = obj.getString(c1.getKey());
                                        double valueD1 = parseDoubleValue(lineVal1);
                                        String lineVal2 = obj.getString(c1.getKey2());
                                        double valueD2 = parseDoubleValue(lineVal2);
                                        RangeBarPoint bar = new RangeBarPoint();
                                        bar.setName("" + hqda);
                                        bar.setValue(valueD1);
                                        bar.setHigh(Double.MAX_VALUE);
                                        bar.setLow(Double.MAX_VALUE);
                                        bar.setColor(c);
                                        s1.setColor(c);
                                        bar.setPaintStyle(Paint.Style.FILL);
                                        // The bar covers the open-to-close range only when both
                                        // indicator values exist; otherwise high and low stay
                                        // Double.MAX_VALUE. Example: open 10.2 and close 9.8 give
                                        // high 10.2 and low 9.8.
                                        if (valueD1 != Double.MAX_VALUE && valueD2 != Double.MAX_VALUE) {
                                            String open = object.getString("jrkp");
                                            double openD = parseDoubleValue(open);
                                            String close = object.getString("zjcj");
                                            double closeD = parseDoubleValue(close);
                                            if (openD > closeD) {
                                                bar.setHigh(openD);
                                                bar.setLow(closeD);
                                            } else {
                                                bar.setHigh(closeD);
                                                bar.setLow(openD);
                                            }
                                        }
                                        s1.addPoint(hqda, bar);
                                    }
                                    case 9 -> {
                                        //线
                                        String lineVal = obj.getString(c1.getKey());
                                        valueD = parseDoubleValue(lineVal);
                                        ChartPoint p = new LinePoint();
                                        p.setValue(valueD);
                                        s1.setColor(c);
                                        p.setColor(c);
                                        s1.addPoint(hqda, p);

                                    }
                                }
                                // Label text is the parsed number as Java prints it, e.g. 10
                                // becomes "10.0".
                                lableVal = valueD + "";
                            } else {
                                // Empty rows still add a Double.MAX_VALUE placeholder under the
                                // same key, so every series keeps one point per x key.
                                switch (s1.getType()) {
                                    case "line" -> {
                                        ChartPoint p = new LinePoint();
                                        p.setValue(Double.MAX_VALUE);
                                        s1.addPoint(hqda, p);
                                    }
                                    case "lineStraight" -> {
                                        ChartPoint s = new StraightLinePoint();
                                        s.setValue(Double.MAX_VALUE);
                                        s1.addPoint(hqda, s);
                                    }
                                    case "scatter" -> {
                                        PointScatter s = new PointScatter();
                                        s.setName("" + hqda);
                                        s.setValue(Double.MAX_VALUE);
                                        s.setData((String) null);
                                        s1.addPoint(hqda, s);
                                    }
                                    case "rangeBar" -> {
                                        RangeBarPoint p = new RangeBarPoint();
                                        p.setName("" + hqda);
                                        p.setValue(Double.MAX_VALUE);
                                        p.setHigh(Double.MAX_VALUE);
                                        p.setLow(0);
                                        s1.addPoint(hqda, p);
                                    }
                                    case "lineDouble" -> {
                                        DoublePoint d = new DoublePoint();
                                        d.setValue(Double.MAX_VALUE);
                                        d.setHigh(Double.MAX_VALUE);
                                        d.setLow(Double.MAX_VALUE);
                                        d.setPaintStyle(Paint.Style.FILL);
                                        s1.addPoint(hqda, d);
                                    }
                                    default -> {
                                    }
                                }
                            }

                            // Only series whose color item has a label contribute, each as
                            // "label:value^color" joined by "|". Example: labels MA5 and MA10 with
                            // values 10.5 and 11.0 and colors #FF0000 and #00FF00 give
                            // "MA5:10.5^-65536|MA10:11.0^-16711936".
                            if (lableStr != null) {
                                if (TextUtils.isEmpty(label)) {
                                    label = new StringBuilder(lableStr + ":" + lableVal + "^" + c);
                                } else {
                                    label.append("|").append(lableStr).append(":").append(lableVal).append("^").append(c);
                                }
                            }
                            // Called after each series with the text built so far, so the last
                            // call for a row carries the full label.
                            if (label != null) {
                                model.putLabel(hqda, label.toString());
                            }
                        }
                    }
                }
            }
        }

    }


    /**
     * Missing values map to Double.MAX_VALUE, so callers test for that value instead of 0.
     */
    public double parseDoubleValue(String s) {
        double valueD = Double.MAX_VALUE;
        if (!TextUtils.isEmpty(s)) {
            // Exactly these two strings, compared as text, are treated as missing, the same as
            // empty text.
            if (!TextUtils.equals("9.99999999E8", s) && !TextUtils.equals("-2147483648", s)) {
                // Rounds to two decimals with Math.round: "3.14159" gives 3.14 and "-1.236" gives
                // -1.24. Text that is not a number makes Double.valueOf throw
                // NumberFormatException.
                valueD = (double) Math.round(Double.valueOf(s) * 100) / 100;
            }
        }
        return valueD;
    }

    public int getDataCount() {
        return dataCount;
    }

    public int getStartIndex() {
        return startIndex;
    }

    /**
     * Together with setStartIndex, this selects the window read by the fill methods and
     * initTimeAxis. parseJson overwrites both, so set them after parsing.
     */
    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    /**
     * 重新载入json
     */
    public void reloadJson(String json) {
        // Same as parseJson; the icons and the placeholder bitmap are kept.
        parseJson(json);
    }

    public void setStartIndex(int startIndex) {
        // No range check here; the window has to stay inside klineArray for the fill loops to
        // finish.
        this.startIndex = startIndex;
    }
}
