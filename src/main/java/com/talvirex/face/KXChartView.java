/*
 * Builds a native K-line chart inside a RelativeLayout from a JSON config, fills it from JSON data
 * through ChartDataParser, and reports cursor moves, load-more requests and label taps to a
 * ChartListener. initView inflates the layout, turns kxInit and kxChart into panels, registers the
 * index and cursor listeners, then resumes, applies config and draws. setData creates or reloads
 * the parser and refills every model. setLoadMoreData gives the parser the current axis length as
 * a start index, refills with isNewData true and scrolls. reloadLayout empties and rebuilds the
 * panels. Each configured label button carries its config position as a JSON string, which the
 * select listeners pass on to the ChartListener.
 */
package com.talvirex.face;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talvirex.chart.common.view.EStockChartView_Kx;
import com.talvirex.eno_flutter_stock_plugin.R;
import com.talvirex.sdk.view.chart.eno.model.KXOverlay;
import com.talvirex.sdk.view.chart.eno.model.Model_KX;

import app.chart.data.ChartDataParser;
import data.KlineLoader;
import data.KlineStore;
import app.indicator.EngineBase;
import app.flutter.chart.ChartListener;
import app.chart.indicator.BaseIndicatorModel;
import app.chart.indicator.CjlBarModel;
import indicator.TechnicalIndicatorModel;
import app.chart.listener.ChartClickListener;
import log.AppLog;
import app.chart.style.ChartStyle;
import app.chart.ui.ChartLayer;
import app.chart.ui.OnIndexChangeListener;
import app.chart.ui.StockChartOverlay;
import app.chart.ui.TextButton;

import java.util.Vector;

/**
 * 原生 分K布局
 */
public class KXChartView extends RelativeLayout {

    public EStockChartView_Kx chartView;
    /**
     * Created by the first setData or setLoadMoreData call and reused afterwards through
     * reloadJson; every applyModel fill reads it.
     */
    public ChartDataParser klineData;
    public ChartListener flutterListener;
    public String layoutJson;
    public JSONObject config;
    public StockChartOverlay defaultPanel;
    public KlineLoader chartLoader;
    /**
     * Replaced with a new instance in initView and in every reloadLayout.
     */
    public KlineStore klineStore;
    public int maxCount = 80;
    public Handler handler = new Handler();
    public double scrollOffset = 0;

    public KXChartView(Context context,
                       String layoutJson) {
        super(context);
        this.layoutJson = layoutJson;
        initView(context, layoutJson);
        AppLog.info("原生K线View 初始化");
    }

    public void addPanel(StockChartOverlay panel) {
        if (chartView != null) {
            chartView.addChartPanel(panel);
        }
    }
    /**
     * Does nothing when startLoader has never been called.
     */
    public void stopLoader(){
        if(this.chartLoader != null){
            this.chartLoader.stop();
        }
    }
    /**
     * Alias "CJL" maps to CjlBarModel and every other alias to a TechnicalIndicatorModel keyed by
     * the alias; applyModel dispatches on these same types.
     */
    public BaseIndicatorModel createModel(String alias,String name){
        BaseIndicatorModel result;
        if(alias.equals("CJL")){
            result = new CjlBarModel();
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
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                config = JSON.parseObject(jsonStr);
                JSONObject kxInit = config.getJSONObject("kxInit");
                JSONArray kxChart = config.getJSONArray("kxChart");

                // kxInit and kxChart are both required, and the orientation is pushed to chartView
                // before any panel is built.
                Boolean isHorizontal = kxInit.getBoolean("isHorizontal");
                AppLog.info("条数=" + kxChart.size());
                int size = kxChart.size();
                chartView.setHorizontal(isHorizontal);
                AppLog.info("XXX=" + isHorizontal);
                // In horizontal mode only the first two kxChart entries are processed and the max
                // count is raised to 100. For example, with four entries, only entries 0 and 1
                // produce panels.
                if(isHorizontal){
                    size = 2;
                    chartView.setMaxCount(100);
                }
                for (int i = 0; i < size; i++) {
                    final JSONObject chart = kxChart.getJSONObject(i);
                    String name = chart.getString("name");

                    // Entry 0 always becomes the main panel, regardless of its own isShow; later
                    // entries produce a panel only when their isShow is true.
                    if (i == 0) {
                        final StockChartOverlay panel = new StockChartOverlay(
                                getContext());
                        panel.setClickable(true);
                        panel.setScale(0.01f);
                        Model_KX model_KX = new Model_KX();
                        // The main Model_KX and every superposed model share group index 1, while
                        // each Overlay model is placed in group 0.
                        model_KX.setGroupIndex(1);
                        model_KX.setCursorStyle(Model_KX.KXCursorStyle.free);
                        model_KX.setColors(ChartStyle.upColor,
                                ChartStyle.downColor, ChartStyle.axisTextColor,
                                ChartStyle.splitLineColor);
                        model_KX.setVisible(false);
                        panel.addChild(model_KX);
                        panel.setSelected(true);
                        JSONArray superposition = chart
                                .getJSONArray("superposition");
                        if (superposition.size() > 0) {
                            for (int index = 0; index < superposition.size(); index++) {

                                JSONObject json = superposition
                                        .getJSONObject(index);
                                String alias = json.getString("alias");
                                String overlayName = json.getString("name");
                                Boolean isShow = json.getBoolean("isShow");
                                String position = json.getString("p");
                                if (isShow) {
                                    // Each shown superposition entry becomes a model from
                                    // createModel, added to the main panel after Model_KX.
                                    BaseIndicatorModel superposedModel = createModel(alias,overlayName);
                                    superposedModel.setGroupIndex(1);
                                    TextButton superposedButton = new TextButton();
                                    superposedButton.setListener(new ChartSelectListener());
                                    JSONObject superposedLabel = new JSONObject();
                                    superposedLabel.put("number", i);
                                    superposedLabel.put("subnumber", index);
                                    // The label is the JSON text of the entry's position, holding
                                    // number 0 and its subnumber; ChartSelectListener sends this
                                    // string to onSelect.
                                    superposedButton.setLabel(superposedLabel.toString());
                                    superposedModel.setLeftStyle(superposedButton);
                                    panel.addChild(superposedModel);
                                    panel.setRightListener(new ChartClickListener() {
                                        @Override
                                        public void onClick(Object obj, RectF region, MotionEvent e) {
                                        }
                                    });
                                }
                            }
                        }
                        JSONArray overlays = chart.getJSONArray("Overlay");
                        if (overlays != null && overlays.size() > 0) {
                            for (int index2 = 0; index2 < overlays.size(); index2++) {
                                JSONObject json = overlays
                                        .getJSONObject(index2);
                                String alias = json.getString("alias");
                                String overlayName = json.getString("name");
                                Boolean isShow = json.getBoolean("isShow");
                                if (isShow) {
                                    // Shown Overlay entries add a KXOverlay to the main panel; a
                                    // missing or empty Overlay array adds nothing.
                                    final KXOverlay overlay = new KXOverlay();
                                    overlay.setGroupIndex(0);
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
                            panel.setVisible(true);
                            String alias = chart.getString("alias");
                            String title = chart.getString("name");
                            AppLog.info("加载的K线数据p"+ chart.getString("p"));

                            AppLog.info("加载的K线数据"+ alias);
                            BaseIndicatorModel engine = createModel(alias,title);
                            TextButton leftButton = new TextButton();
                            leftButton.setListener(new OverlaySelectListener());
                            // The sub-panel button label holds only the entry index as number, and
                            // OverlaySelectListener passes it to onSelect when tapped.
                            JSONObject panelLabel = new JSONObject();
                            panelLabel.put("number", i);
                            leftButton.setLabel(panelLabel.toString());
                            engine.setLeftStyle(leftButton);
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
     * 初始化图表视图
     */
    public final void initView(Context context, String layoutJson) {
        LayoutInflater.from(context).inflate(R.layout.activity_estock_chart_kx, this, true);
        ChartStyle.initDimensions(getContext());
        AppLog.enabled = true;
        chartView = findViewById(R.id.kx_estock_chart_View);
        // This is the default before the config is parsed; a horizontal config raises it to 100.
        chartView.setMaxCount(50);
        AppLog.info("初始化K线View" + layoutJson);
        parseConfig(layoutJson);

        chartView.getEnoKxView().setOnChartViewListener(new OnIndexChangeListener() {
            @Override
            public boolean onIndexCheck(int index) {
                // When index 0 is checked, flutterListener.onLoadMore receives the key of the
                // first axis entry as dateTime. The method returns false for every index.
                if(index == 0){
                    AppLog.info("加载更多-----------------------------");
                    JSONObject timeObj = new JSONObject();
                    timeObj.put("isShow", chartView.getEnoKxView().isScrolled());
                    timeObj.put("dateTime", chartView.getTimeAxis()
                            .valueAt(index).getKey());
                    AppLog.info("发送历史请求数据！！！！！！！！！！！" + chartView.getTimeAxis().size());
                    flutterListener.onLoadMore(timeObj.toString());
                }
                return false;
            }
            @Override
            public void onIndexChanged(int indexNo) {
                // Skips index 0 and empty slots, so every onCursor message carries a real axis
                // key.
                if (indexNo > 0 && chartView.getTimeAxis().valueAt(indexNo) != null) {
                    JSONObject timeObj = new JSONObject();
                    timeObj.put("isShow", chartView.getEnoKxView().isScrolled());
                    timeObj.put("dateTime", chartView.getTimeAxis()
                            .valueAt(indexNo).getKey());
                    flutterListener.onCursor(timeObj.toString());
                }
            }
        });
        chartView.setEStockChartViewListener(new EStockChartView_Kx.KxChartViewListener() {
            @Override
            public void onCursorChanged(boolean isVisible) {
                JSONObject timeObj = new JSONObject();
                // isShow here carries the view's scroll state, not the isVisible argument, and
                // dateTime is sent empty.
                timeObj.put("isShow", chartView.getEnoKxView().isScrolled());
                timeObj.put("dateTime","");
                flutterListener.onCursor(timeObj.toString());
            }

            @Override
            public void onLayerSelected(ChartLayer layer) {
            }

            @Override
            public void onRequestHistory() {

            }
        });
        // reloadLayout repeats this same sequence of resume, new store, apply config and refresh
        // after it rebuilds the panels.
        chartView.onResumeChart();


        klineStore = new KlineStore();
        chartView.applyConfig();
        chartView.refreshChart();
    }

    /**
     * Checks run in order, and the first matching type wins, so KXOverlay is tested before
     * Model_KX and CjlBarModel before TechnicalIndicatorModel. Children of any other type are
     * skipped. isNewData is passed through unchanged to every fill.
     */
    public void applyModel(BaseIndicatorModel model, boolean isNewData) {
        if (model instanceof KXOverlay) {
            klineData.fillKxDjData((KXOverlay) model, isNewData);
        } else if (model instanceof Model_KX) {
            klineData.fillKxData((Model_KX) model, isNewData);
        } else if (model instanceof CjlBarModel) {
            klineData.fillLineData((CjlBarModel) model, isNewData);
        }else if(model instanceof TechnicalIndicatorModel){
            klineData.fillTechnicalIndicators((TechnicalIndicatorModel)model,isNewData);
        }
    }

    /**
     * K 线填充数据
     */
    public void applyAllModels(Boolean isNewData) {
        // The parser rebuilds the time axis before any model is filled.
        klineData.initTimeAxis(chartView);
        Vector<StockChartOverlay> chartPanels = chartView.getChartPanels();
        for (int ii = 0; ii < chartPanels.size(); ii++) {
            StockChartOverlay panel = chartPanels.get(ii);
            Vector<EngineBase> children = panel.getChildren();
            for (int jj = 0; jj < children.size(); jj++) {
                EngineBase child = children.get(jj);
                // Every panel child must be a BaseIndicatorModel, or the cast throws.
                applyModel((BaseIndicatorModel) child, isNewData);
            }
        }
    }

    /**
     * Creates the loader on first use and reuses it afterwards; start runs with the given day on
     * every call.
     */
    public void startLoader(Context context, String currentDay) {
        if (chartLoader == null) {
            chartLoader = new KlineLoader();
            chartLoader.start(context, currentDay);
        } else {
            chartLoader.start(context, currentDay);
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
        chartView.getChartUtil().setPanelList(chartView.getChartPanels());
        // 重新装载配置策略
        applyAllModels(false);
        chartView.onResumeChart();

        klineStore = new KlineStore();
        chartView.applyConfig();
        chartView.refreshChart();
    }

    /**
     * 首次加载数据
     */
    public void setData(String jsonData) {
        AppLog.info("原生K线数据回来了=" + jsonData);
        if (klineData == null) {
            // The axis is cleared before parsing, so the refill below rebuilds it only from this
            // data string.
            chartView.getTimeAxis().clear();
            klineData = new ChartDataParser(this.getContext(), jsonData);
        } else {
            chartView.getTimeAxis().clear();
            klineData.reloadJson(jsonData);
        }
        // 重新装载配置策略
        applyAllModels(false);
        chartView.refreshChart();
        chartView.reloadChart();
    }

    /**
     * 加载更多数据
     */
    public void setLoadMoreData(String jsonData) {
        AppLog.info("原生K线数据回来了=" + jsonData);
        // Makes sure a parser exists before its start index is set.
        if (klineData == null) {
            chartView.getTimeAxis().clear();
            klineData = new ChartDataParser(this.getContext(), jsonData);
        }
        // The parser receives the number of bars already on the axis before it reads the new page.
        // For example, with 200 bars shown, the start index becomes 200.
        klineData.setStartIndex(chartView.getTimeAxis().size());
        klineData.reloadJson(jsonData);
        // 重新装载配置策略
        applyAllModels(true);
        chartView.reloadChart();
        // Moves the view on by the number of older bars, so the same bars stay in view.
        chartView.scrollTo(klineData.getDataCount());

    }

    /**
     * Used by the sub-panel label buttons. obj must be a TextButton, and its JSON label is passed
     * to onSelect unchanged.
     */
    public class OverlaySelectListener implements ChartClickListener {
        @Override
        public void onClick(Object obj, RectF region, MotionEvent e) {
            final TextButton button = (TextButton) obj;
            String alias = button.getLabel();
            AppLog.info("我选择的是谁=" + button.getLabel());
            flutterListener.onSelect(button.getLabel());

        }
    }

    /**
     * Same behaviour as OverlaySelectListener: it passes the tapped button's label to onSelect.
     */
    public class PanelSelectListener implements ChartClickListener {
        @Override
        public void onClick(Object obj, RectF region, MotionEvent e) {
            final TextButton button = (TextButton) obj;
            String alias = button.getLabel();
            AppLog.info("我选择的是谁=" + button.getLabel());
            flutterListener.onSelect(button.getLabel());

        }
    }
    /**
     * Attached to the superposed model buttons in the main panel; the label it sends holds both
     * number and subnumber.
     */
    public class ChartSelectListener implements ChartClickListener {
        @Override
        public void onClick(Object obj, RectF region, MotionEvent e) {
            final TextButton button = (TextButton) obj;
            String alias = button.getLabel();
            AppLog.info("我选择的是谁=" + button.getLabel());
            flutterListener.onSelect(button.getLabel());

        }
    }

    /**
     * Sends the tapped button's label to onRemove instead of onSelect.
     */
    public class PanelLayerSelectListener implements ChartClickListener {
        @Override
        public void onClick(Object obj, RectF region, MotionEvent e) {
            final TextButton button = (TextButton) obj;

            String alias = button.getLabel();
            AppLog.info("我选择的是谁=" + button.getLabel());
            flutterListener.onRemove(button.getLabel());
        }
    }

    public ChartListener getOnFlutterListener() {
        return flutterListener;
    }

    public void setOnFlutterListener(ChartListener flutterListener) {
        this.flutterListener = flutterListener;

    }

}
