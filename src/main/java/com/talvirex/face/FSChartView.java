/*
 * Builds a native chart inside a RelativeLayout from a JSON layout config, fills it with data
 * parsed from JSON strings, and reports cursor moves to a ChartListener as small JSON strings.
 * Construction runs initView, which inflates the layout, turns the fsChart config entries into
 * panels, registers the cursor and index listeners, builds the default minute time axis and draws.
 * The constructor then hands the resulting panel list to the chart utility for the cross line.
 * setData and setDataOverlay replace klineData and refill every model of every panel by its type.
 * reloadLayout empties the panels and rebuilds them from new config before refilling. The panels
 * live inside chartView, and klineData is the shared data source that every refill reads.
 */
package com.talvirex.face;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talvirex.chart.common.view.EStockChartView_FS;
import com.talvirex.eno_flutter_stock_plugin.R;
import com.talvirex.sdk.view.chart.eno.engine.entity.TimeAxis;
import com.talvirex.sdk.view.chart.eno.model.Model_FS;
import com.talvirex.sdk.view.chart.eno.model.Model_FS_overlay;

import app.chart.data.FsJsonParser;
import app.indicator.EngineBase;
import series.AxisPoint;
import app.flutter.chart.ChartListener;
import app.chart.indicator.BaseIndicatorModel;
import app.chart.indicator.FsCjlModel;
import indicator.TechnicalIndicatorModel;
import app.chart.listener.ChartClickListener;
import loader.DataLoader;
import log.AppLog;
import app.chart.style.ChartStyle;
import app.chart.ui.ChartLayer;
import app.chart.ui.OnIndexChangeListener;
import app.chart.ui.StockChartOverlay;

import java.util.Map;
import java.util.Vector;

/**
 * 原生 分K布局
 */
public class FSChartView extends RelativeLayout {

    public EStockChartView_FS chartView;
    /**
     * Parser for the latest data string; it is null until setData or setDataOverlay runs, and
     * applyModel reads it for every fill.
     */
    public FsJsonParser klineData;
    public ChartListener flutterListener;
    public String layoutJson;
    public JSONObject config;
    /**
     * Captured in initView right after parseConfig has added the panels, and walked by
     * setDataOverlay.
     */
    public Vector<StockChartOverlay> chartPanels;
    /**
     * Stays null until the first initTimeAxis call, and the null guard there means the axis is
     * built at most once per view.
     */
    public TimeAxis<String, AxisPoint> timeAxis;
    /**
     * Assigned by parseConfig when it builds the panel for fsChart entry 0; initTimeAxis needs it
     * to be set.
     */
    public Model_FS fsModel;
    public FsCjlModel cjlModel;

    /**
     * initView must finish first, because it is the step that looks up chartView, and the
     * cross-line panel list is read from chartView.
     */
    public FSChartView(Context context,
                       String layoutJson) {
        super(context);
        this.layoutJson = layoutJson;
        initView(context, layoutJson);
        // 设置交叉线代理
        chartView.getChartUtil().setPanelList(chartView.getChartPanels());
    }

    public void addPanel(StockChartOverlay panel) {
        if (chartView != null) {
            chartView.addChartPanel(panel);
        }
    }
    /**
     * Alias "CJL" gets an FsCjlModel; any other alias gets a TechnicalIndicatorModel whose key is
     * the alias and whose name is the config name, for example alias "MACD" with name "MACD" gives
     * a technical model keyed "MACD".
     */
    public BaseIndicatorModel createModel(String alias,String name){
        BaseIndicatorModel result;
        if(alias.equals("CJL")){
            result = new FsCjlModel();
        }else{
            TechnicalIndicatorModel model = new TechnicalIndicatorModel();
            model.setName(name);
            model.setKey(alias);
            result = model;
        }
        return result;
    }
    /**
     * 从 json配置文件中 加载
     */
    public void parseConfig(String jsonStr) {
        AppLog.info("K线配置文件=" + jsonStr);
        // A null or empty string leaves both config and the panels unchanged. A JSONException
        // thrown anywhere in the loop stops it, and the panels added before that point remain.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                config = JSON.parseObject(jsonStr);

                JSONArray fsChart = config.getJSONArray("fsChart");
                AppLog.info("条数=" + fsChart.size());
                fsChart.size();
                for (int i = 0; i < fsChart.size(); i++) {
                    final JSONObject chart = fsChart.getJSONObject(i);
                    String name = chart.getString("name");

                    // Entry 0 always becomes the main panel, whatever its own isShow says. Every
                    // later entry gets a separate sub-panel only when its isShow is true.
                    if (i == 0) {
                        final StockChartOverlay panel = new StockChartOverlay(
                                getContext());
                        panel.setClickable(true);
                        panel.setScale(0.001f);
                        fsModel = new Model_FS();
                        fsModel.setPrimaryVisible(false);
                        fsModel.setPrimaryColor(ChartStyle.highlightColor);
                        // The main Model_FS is added as the panel's first child, so the overlays
                        // added below sit after it in the children list that the refill loops
                        // walk.
                        panel.addChild(fsModel);
                        panel.setSelected(true);

                        JSONArray overlays = chart.getJSONArray("Overlay");
                        // A missing or empty Overlay array leaves the main panel holding only
                        // fsModel.
                        if (overlays != null && overlays.size() > 0) {
                            for (int index2 = 0; index2 < overlays.size(); index2++) {
                                JSONObject json = overlays
                                        .getJSONObject(index2);
                                String alias = json.getString("alias");
                                String overlayName = json.getString("name");
                                Boolean isShow = json.getBoolean("isShow");
                                if (isShow) {
                                    final Model_FS_overlay overlay = new Model_FS_overlay();
                                    JSONObject mulObject = new JSONObject();
                                    mulObject.put("number", i);
                                    mulObject.put("subnumber", index2);

                                    panel.addChild(overlay);
                                    panel.setRightListener(new ChartClickListener() {
                                        @Override
                                        public void onClick(Object obj, RectF region, MotionEvent e) {
                                        }
                                    });
                                }
                            }
                        }
                        addPanel(panel);
                    } else {
                        Boolean isShow = chart.getBoolean("isShow");
                        if (isShow) {
                            final StockChartOverlay panel = new StockChartOverlay(
                                    getContext());
                            String alias = chart.getString("alias");
                            String title = chart.getString("name");
                            // Sub-panels hold exactly one model, chosen by createModel from the
                            // entry's alias.
                            BaseIndicatorModel engine = createModel(alias,title);
                            panel.addChild(engine);
                            addPanel(panel);
                        }
                    }
                }
            } catch (JSONException e) {
                // 配置解析失败时忽略
            }
        }
    }
    /**
     * Only the first call has any effect; later calls with a different session string keep the
     * existing axis.
     */
    public void initTimeAxis(String time){
        if (timeAxis == null) {
            //获取默认的分时时间轴
            timeAxis = DataLoader.load(DataLoader.TYPE_MINUTE,time);
            // Logs every axis entry as its key paired with the point's key.
            for (Map.Entry<String, AxisPoint> entry : timeAxis.entrySet())
                AppLog.detail(entry.getKey(), entry.getValue().getKey());
            chartView.getEnoChartView().setTimeAxis(timeAxis);
            // Draw count and max count both equal the axis length, so every slot of the session
            // fits on screen at the same time.
            chartView.getEnoChartView().setDrawCount(timeAxis.size());
            chartView.getEnoChartView().setMaxCount(timeAxis.size());
            //设置数据比例为1：1
            fsModel.setRatioStyle(Model_FS.RatioStyle.ratio1);
        }
    }
    /**
     * 初始化图表视图
     */
    public final void initView(Context context, String layoutJson) {
        LayoutInflater.from(context).inflate(
                R.layout.activity_estock_chart_fs, this, true);
        ChartStyle.initDimensions(getContext());
        AppLog.enabled = true;
        chartView = findViewById(R.id.fs_estock_chart_View);
        chartView.applyStyle();
        // Parses the field set by the constructor, not the parameter; both hold the same value on
        // the constructor path.
        parseConfig(this.layoutJson);
        // Must run after parseConfig so that the captured collection already holds the configured
        // panels.
        chartPanels = chartView.getChartPanels();
        chartView.setEStockChartViewListener(new EStockChartView_FS.EStockChartViewListener() {
            @Override
            public void onCursorChanged(boolean isVisible) {
                JSONObject timeObj = new JSONObject();
                timeObj.put("isShow", isVisible);
                timeObj.put("dateTime", "");
                // Cursor callbacks go straight to flutterListener, so setOnFlutterListener has to
                // be called before the user can touch the chart.
                flutterListener.onCursor(timeObj.toString());

            }

            @Override
            public void onLayerSelected(ChartLayer layer) {

            }

            @Override
            public void onRequestHistory() {

            }
        });
        chartView.getEnoChartView().setOnChartViewListener(new OnIndexChangeListener(){

            @Override
            public boolean onIndexCheck(int index) {
                // Returns false for every index and never asks for more data.
                return false;
            }

            @Override
            public void onIndexChanged(int indexNo) {
                // Index 0 is never reported, and an empty axis slot is skipped, so every message
                // that is sent carries a real axis key as dateTime.
                if (indexNo > 0 && chartView.getTimeAxis().valueAt(indexNo) != null) {
                    JSONObject timeObj = new JSONObject();
                    timeObj.put("isShow", true);
                    timeObj.put("dateTime", chartView.getTimeAxis()
                            .valueAt(indexNo).getKey());
                    flutterListener.onCursor(timeObj.toString());
                }
            }
        });
        // Runs after parseConfig, because initTimeAxis uses fsModel.
        initTimeAxis("0929-1130|1301-1500");
        chartView.refreshView();
        chartView.reloadChart();
        chartView.invalidateChart();
    }

    /**
     * Picks the fill by runtime type, and the first match wins. Every fill passes true whatever
     * isNewData holds. A Model_FS gets its high/low range filled before its points, and a child of
     * any other type is left untouched.
     */
    public void applyModel(BaseIndicatorModel model, boolean isNewData) {
        if (model instanceof Model_FS) {
            klineData.fillHighLow((Model_FS) model);
            klineData.fillPoints((Model_FS) model,true);
        }else if(model instanceof Model_FS_overlay){
            klineData.fillOverlay((Model_FS_overlay)model,true);
        }else if(model instanceof FsCjlModel){
            klineData.feedTicks((FsCjlModel)model,true);
        }
    }

    /**
     * K 线填充数据
     */
    public void applyAllModels() {
        // Reads chartView's current panel list, not the field, so after reloadLayout it walks the
        // newly built panels.
        Vector<StockChartOverlay> chartPanels = chartView.getChartPanels();
        for (int ii = 0; ii < chartPanels.size(); ii++) {
            StockChartOverlay panel = chartPanels.get(ii);
            Vector<EngineBase> children = panel.getChildren();
            for (int jj = 0; jj < children.size(); jj++) {
                EngineBase child = children.get(jj);
                // Every child must be a BaseIndicatorModel, or the cast throws.
                applyModel((BaseIndicatorModel) child, false);
            }
        }
    }

    /**
     * 通过 Json方式重新布局(传配置文件类型匹配)
     */
    public void reloadLayout(String configJson) {
        layoutJson = configJson;
        AppLog.info("原生布局数据=" + configJson);
        // 清空所有
        chartView.getChartPanels().clear();
        // 通知cross view
        chartView.getChartUtil().setPanelList(chartView.getChartPanels());
        parseConfig(layoutJson);
        // Registers the panel list again after parseConfig, so the cross line sees the panels that
        // were just rebuilt.
        chartView.getChartUtil().setPanelList(chartView.getChartPanels());
        // 重新装载配置策略
        applyAllModels();
        chartView.applyStyle();
        // 重新显示
        chartView.refreshView();
    }

    /**
     * 首次加载数据
     */
    public void setData(String jsonData) {
        AppLog.info("原生K线数据回来了=" + jsonData);
        // Each call builds a new parser from the whole string and replaces the previous one rather
        // than merging with it.
        klineData = new FsJsonParser(jsonData);
        applyAllModels();
        chartView.refreshView();
        chartView.reloadChart();
        chartView.invalidateChart();
    }
    public void setDataOverlay(String jsonData) {
        AppLog.info("设置分时数据=" + jsonData);
        klineData = new FsJsonParser(jsonData);
        // Walks the chartPanels field captured in initView rather than chartView.getChartPanels().
        // Refills Model_FS, its overlays and FsCjlModel.
        for(int i = 0 ; i < chartPanels.size() ;i++) {
            StockChartOverlay panel = chartPanels.get(i);
            Vector<EngineBase> children = panel.getChildren();
            for(int j =0 ;j < children.size();j++) {
                EngineBase child = children.get(j);
                BaseIndicatorModel model = (BaseIndicatorModel) child;
                if (model instanceof Model_FS) {
                    klineData.fillHighLow((Model_FS) model);
                    klineData.fillPoints((Model_FS) model,true);
                }else if(model instanceof Model_FS_overlay){
                    klineData.fillOverlay((Model_FS_overlay)model,true);
                }else if(model instanceof FsCjlModel){
                    klineData.feedTicks((FsCjlModel)model,true);
                }
            }
        }
        chartView.refreshView();
        chartView.reloadChart();
        chartView.invalidateChart();
    }

    public EStockChartView_FS getChartView() {
        return this.chartView;
    }

    public ChartListener getOnFlutterListener() {
        return flutterListener;
    }

    public void setOnFlutterListener(ChartListener flutterListener) {
        this.flutterListener = flutterListener;

    }

}
