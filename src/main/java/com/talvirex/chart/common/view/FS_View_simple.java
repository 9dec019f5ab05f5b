/*
 * Shows a minute chart for one stock. The constructor inflates the layout and finds the chart and
 * title. setStock names the stock and rebuilds the price and FsCjlModel panels, and loadTimeAxis
 * then feeds the time axis to the newly created models. It reads no stored settings and installs
 * no touch handling. parseValue turns text values into doubles, mapping empty text and one fixed
 * string to Double.MAX_VALUE.
 */
package com.talvirex.chart.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvirex.eno_flutter_stock_plugin.R;
import com.talvirex.sdk.view.chart.eno.engine.entity.TimeAxis;
import com.talvirex.sdk.view.chart.eno.model.Model_FS;
import com.talvirex.sdk.view.chart.eno.view.EStock_FS_View;

import series.AxisPoint;
import app.chart.indicator.FsCjlModel;
import loader.DataLoader;
import app.chart.style.ChartStyle;
import app.chart.ui.StockChartOverlay;

public class FS_View_simple extends LinearLayout {
    public EStock_FS_View chartView;
    public Context context;

    public TimeAxis<String, AxisPoint> timeAxis;
    public TextView titleView;

    public Model_FS model;
    public FsCjlModel volumeModel;
    public String stockCode;
    public String stockName;
    public String unitText = "";

    public FS_View_simple(Context context) {
        this(context, null);
    }

    public FS_View_simple(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FS_View_simple(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.e_fs_view_simple, this);
        chartView = findViewById(R.id.EStock_FS_View);
        titleView = findViewById(R.id.data);
    }



    /**
     * Called from setStock: each setStock replaces the panels with two new ones.
     */
    public void initChart() {
        model = new Model_FS();
        model.setPrimaryVisible(true);
        // The color is whatever the static ChartStyle holds at this moment, since this class
        // applies no theme of its own.
        model.setPrimaryColor(ChartStyle.highlightColor);

        volumeModel = new FsCjlModel();

        // first panel holds the price model, second (selected) one the extra model
        StockChartOverlay panel = new StockChartOverlay(context);
        StockChartOverlay panel2 = new StockChartOverlay(context);
        // Here the second panel, holding the FsCjlModel, is the selected one.
        panel2.setSelected(true);
        panel.addChild(model);
        panel2.addChild(volumeModel);
        // Clearing first means each setStock replaces the earlier panels instead of appending to
        // them.
        chartView.getChartPanels().clear();
        chartView.addChartPanel(panel);
        chartView.addChartPanel(panel2);
        // Gives the layout's panel utility the list returned after both new panels were added.
        ChartViewUtil chartUtil = findViewById(R.id.chart_util);
        chartUtil.setPanelList(chartView.getChartPanels());
    }

    /**
     * Needs initChart (via setStock) first: it calls model and volumeModel. Loads the axis only
     * once per view, and hands it to the current model and volumeModel on every call.
     */
    public final void loadTimeAxis(String asset) {
        // Later calls ignore the asset argument and reuse the axis from the first load.
        if (timeAxis == null) {
            timeAxis = DataLoader.load(DataLoader.TYPE_MINUTE, asset);
            chartView.setTimeAxis(timeAxis);
            // Only the draw count is set from the axis size here; the max count is left as the
            // chart view has it.
            chartView.setDrawCount(timeAxis.size());
        }
        model.setRatioStyle(Model_FS.RatioStyle.ratio1);
        model.setAxis(timeAxis);
        volumeModel.setAxis(timeAxis);
    }

    public void setStock(String stockCode, String stockName) {
        this.stockCode = stockCode;
        this.stockName = stockName;
        // The title is the name followed by a fixed suffix; a null name shows as "null" through
        // string concatenation.
        titleView.setText(stockName + "   分时图");
        // Runs after the fields are set and builds new models, which have no axis until
        // loadTimeAxis runs again.
        initChart();
    }

    /**
     * Null or empty text gives Double.MAX_VALUE, and so does the exact string "9.99999999E8". The
     * match is by text, so "999999999" is parsed normally. Other text goes through Double.valueOf,
     * which throws NumberFormatException for text such as "abc".
     */
    public double parseValue(String v) {
        if (TextUtils.isEmpty(v) || TextUtils.equals("9.99999999E8", v)) {
            return Double.MAX_VALUE;
        } else {
            return Double.valueOf(v);
        }
    }
}
