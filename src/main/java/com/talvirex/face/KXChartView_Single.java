/*
 * Shows a fixed one-panel K-line chart with no JSON layout. The panel holds a hidden Model_KX and
 * a hidden TechnicalIndicatorModel keyed "ZS". All three constructors run the same initView, and
 * setData parses a JSON string with ChartDataParser, rebuilds the time axis, fills both models and
 * redraws. initView and setData also set the shared static ChartStyle label alignment to OUTER.
 */
package com.talvirex.face;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.talvirex.chart.common.view.EStockChartView_Kx;
import com.talvirex.eno_flutter_stock_plugin.R;
import com.talvirex.sdk.view.chart.core.tools.ENOChart;
import com.talvirex.sdk.view.chart.eno.model.Model_KX;

import app.chart.data.ChartDataParser;
import app.indicator.EngineBase;
import app.chart.indicator.BaseIndicatorModel;
import indicator.TechnicalIndicatorModel;
import app.chart.indicator.UsaKxModel;
import log.AppLog;
import app.chart.style.ChartStyle;
import app.chart.ui.StockChartOverlay;

import java.util.Vector;

/**
 * 插件 分K布局
 */
public class KXChartView_Single extends RelativeLayout {

    public EStockChartView_Kx chartView;
    public ChartDataParser klineData;
    public StockChartOverlay panel;
    public int maxCount = 120;
    public double scrollOffset = 0;

    public KXChartView_Single(Context context) {
        super(context);
        initView(context);
    }

    public KXChartView_Single(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public KXChartView_Single(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * 初始化图表视图
     */
    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_estock_chart_kx, this, true);
        ChartStyle.initDimensions(getContext());
        /* 外框方式 */
        ChartStyle.labelAlign = ENOChart.ENOAlign.OUTER;
        AppLog.enabled = true;
        chartView = findViewById(R.id.kx_estock_chart_View);
        // Max count 120 here matches the maxCount field.
        chartView.setMaxCount(120);

        panel = new StockChartOverlay(getContext());
        panel.setScale(0.04f);
        panel.setClickable(true);
        Model_KX model_KX = new Model_KX();
        model_KX.setVisible(false);
        TechnicalIndicatorModel indicatorModel = new TechnicalIndicatorModel();
        indicatorModel.setVisible(false);
        indicatorModel.setKey("ZS");

        // Model_KX is added before the indicator, so applyAllModels fills it first.
        panel.addChild(model_KX);
        panel.addChild(indicatorModel);
        chartView.addChartPanel(panel);
        chartView.getEnoKxView().setRightSpace(20);
        chartView.onResumeChart();
        chartView.applyConfig();
        chartView.refreshChart();

    }



    /**
     * The Model_KX test stands alone, so a model that passes it is still tested against UsaKxModel
     * and TechnicalIndicatorModel below. Only that second pair is exclusive.
     */
    public void applyModel(BaseIndicatorModel model, boolean isNewData) {
        if (model instanceof Model_KX) {
            klineData.fillKxData((Model_KX) model, isNewData);

        }
        if (model instanceof UsaKxModel) {
            klineData.fillDayKxData((UsaKxModel) model, isNewData);
        } else if (model instanceof TechnicalIndicatorModel) {
            klineData.fillTechnicalIndicators((TechnicalIndicatorModel) model, isNewData);
        }
    }

    /**
     * K 线填充数据
     */
    public void applyAllModels() {
        // The time axis is built from the parser before the panel's models are filled.
        klineData.initTimeAxis(chartView);
        Vector<StockChartOverlay> chartPanels = chartView.getChartPanels();
        for (int ii = 0; ii < chartPanels.size(); ii++) {
            StockChartOverlay panel = chartPanels.get(ii);
            Vector<EngineBase> children = panel.getChildren();
            for (int jj = 0; jj < children.size(); jj++) {
                EngineBase child = children.get(jj);
                applyModel((BaseIndicatorModel) child, false);
            }
        }
    }




    /**
     * 首次加载数据
     */
    public void setData(String jsonData) {
        AppLog.info("K线数据收到了----------------" + jsonData);
        // Each call clears the axis and builds a new parser, so earlier data is not kept.
        chartView.getTimeAxis().clear();
        klineData = new ChartDataParser(this.getContext(), jsonData);

        applyAllModels();
        chartView.applyConfig();
        // labelAlign is a static ChartStyle field shared with other chart views, so it is set to
        // OUTER again around the refresh.
        ChartStyle.labelAlign = ENOChart.ENOAlign.OUTER;
        chartView.refreshChart();

        ChartStyle.labelAlign = ENOChart.ENOAlign.OUTER;
    }


}
