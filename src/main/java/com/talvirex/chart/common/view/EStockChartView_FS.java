/*
 * Puts an inflated chart view inside this layout and gives it a price model and a second
 * FsCjlModel, each on its own panel, while reading display settings from the "enochart"
 * ConfigStore into the static ChartStyle. The constructor inflates the layout and installs a
 * double-tap handler that toggles the chart cursor and reports the new state to the listener.
 * After construction a caller runs initChart, which applies the style and adds the two panels, and
 * then loadTimeAxis, which loads the minute axis the first time only. refreshView and reloadChart
 * post their redraw work to the main looper, so they can be called from any thread.
 */
package com.talvirex.chart.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvirex.eno_flutter_stock_plugin.R;
import com.talvirex.sdk.view.chart.core.tools.ENOChart;
import com.talvirex.sdk.view.chart.eno.engine.entity.TimeAxis;
import com.talvirex.sdk.view.chart.eno.model.Model_FS;
import com.talvirex.sdk.view.chart.eno.view.EStock_FS_View;

import series.AxisPoint;
import app.chart.indicator.FsCjlModel;
import loader.DataLoader;
import app.chart.style.ChartStyle;
import app.chart.ui.ChartLayer;
import app.chart.ui.OnIndexChangeListener;
import app.chart.ui.StockChartOverlay;
import util.ConfigStore;
import log.AppLog;

import java.util.Map;
import java.util.Vector;

public class EStockChartView_FS extends LinearLayout {
    /**
     * Receives cursor toggles from the double-tap handler installed in the constructor; it is
     * assigned through setEStockChartViewListener.
     */
    public EStockChartViewListener chartListener;
    public EStock_FS_View chartView;
    public TimeAxis<String, AxisPoint> timeAxis;
    public ChartViewUtil chartUtil;
    public Context context;
    public TextView titleView;
    /**
     * Created by initChart, and loadTimeAxis calls setRatioStyle on it, so initChart has to run
     * before loadTimeAxis.
     */
    public Model_FS model;
    public FsCjlModel extraPanelModel;

    /**
     * Does nothing when chartView is null; the constructor sets chartView from the inflated
     * layout, so after construction panels go to the chart view.
     */
    public void addChartPanel(StockChartOverlay panel) {
        if (chartView != null) {
            chartView.addChartPanel(panel);
        }
    }

    /**
     * Each call appends two more panels to those the chart view already holds.
     */
    public void initChart() {
        // Runs first so the frame, label alignment, theme and background are set before any panel
        // is added.
        applyStyle();
        model = new Model_FS();
        model.setPrimaryVisible(true);
        model.setPrimaryColor(ChartStyle.highlightColor);

        extraPanelModel = new FsCjlModel();

        // first panel holds the price model, second one the extra model
        StockChartOverlay panel = new StockChartOverlay(context);
        // Only the first panel, which holds the price model, is marked selected.
        StockChartOverlay panel2 = new StockChartOverlay(context);
        panel.setSelected(true);
        panel.addChild(model);
        panel2.addChild(extraPanelModel);
        chartView.addChartPanel(panel);
        chartView.addChartPanel(panel2);
        // This local variable finds the same layout child that the constructor stored in the
        // chartUtil field. It is handed the list returned by getChartPanels after both panels are
        // in.
        ChartViewUtil chartUtil = findViewById(R.id.chart_util);
        chartUtil.setPanelList(chartView.getChartPanels());
    }

    /**
     * Posts resetView and then invalidate to the main looper, so a worker thread may call it. The
     * work runs later, after this method has returned.
     */
    public void refreshView() {
        //必须在主线程中执行
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                getEnoChartView().resetView();
                getEnoChartView().invalidate();
            }
        });
    }

    public void applyStyle() {
        // Both keys read below default to 1 when the store has no value for them.
        ConfigStore config = new ConfigStore(getContext(), "enochart");
        chartView.setShowFrame(true);

        // A scaleType of 0 sets labels OUTER and 1 sets them INNER. Any other value leaves
        // ChartStyle.labelAlign as it was. That field is static, so the choice reaches every chart
        // that reads it.
        switch (config.getInt("scaleType", 1)) {
            case 0: 
                ChartStyle.labelAlign = ENOChart.ENOAlign.OUTER; 
                break;
            case 1: 
                ChartStyle.labelAlign = ENOChart.ENOAlign.INNER; 
                break;
        }
        // Background 0 applies theme 1 and background 1 applies theme 0, so the default of 1 leads
        // to applyTheme(0). In both cases the chart background then takes ChartStyle.axisColor as
        // set after the switch. Other values change neither the theme nor the background.
        switch (config.getInt("background", 1)) {
            case 0: 
                ChartStyle.applyTheme(1); 
                chartView.setBackgroundColor(ChartStyle.axisColor); 
                break;
            case 1: 
                ChartStyle.applyTheme(0); 
                chartView.setBackgroundColor(ChartStyle.axisColor); 
                break;
        }
    }

    /**
     * Loads from the asset only while timeAxis is null, so a later call with a different asset
     * name changes nothing. The ratio style is set on model, so initChart must have run.
     */
    public void loadTimeAxis(String asset) {
        if (timeAxis == null) {
            timeAxis = DataLoader.load(DataLoader.TYPE_MINUTE, asset);
            // log every entry of the loaded axis
            for (Map.Entry<String, AxisPoint> entry : timeAxis.entrySet()) {
                AppLog.logKeyValue(entry.getKey(), entry.getValue().describe());
            }
            chartView.setTimeAxis(timeAxis);
            // Draw count and max count both take the axis size; for example, an axis of 240
            // entries sets both to 240.
            chartView.setDrawCount(timeAxis.size());
            chartView.setMaxCount(timeAxis.size());
            model.setRatioStyle(Model_FS.RatioStyle.ratio1);
        }
    }

    public EStockChartView_FS(Context context) {
        this(context, null);
    }

    public EStockChartView_FS(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public EStockChartView_FS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflating into this view first lets the findViewById calls below find the chart view and
        // the panel utility.
        LayoutInflater.from(context).inflate(R.layout.e_view_fs, this);

        chartView = findViewById(R.id.fs_View);
        chartUtil = findViewById(R.id.chart_util);

        // The touch listener below feeds this detector every event that reaches the chart view.
        final GestureDetector detector = new GestureDetector(new GestureListener());

        // Setting this listener replaces the double-tap callbacks the detector would otherwise
        // send to GestureListener. A double tap therefore toggles the cursor here, and
        // GestureListener's onDoubleTap and onSingleTapConfirmed are not reached.
        detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener(){
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                chartView.setCursor(!chartView.isCursorVisible());
                // chartListener is dereferenced without a check. setEStockChartViewListener must
                // be called before the first double tap.
                chartListener.onCursorChanged(chartView.isCursorVisible());
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }
        });

        chartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                detector.onTouchEvent(motionEvent);
                // Returning false lets the chart view handle the same event itself, so the
                // detector observes the stream alongside the chart's own touch handling.
                return false;
            }
        });

    }

    public EStock_FS_View getEnoChartView() {
        return chartView;
    }

    public void invalidateChart() {
        this.chartView.invalidate();
    }

    /**
     * Forwards straight to the chart view, so index events go to the caller's listener.
     */
    public void setOnChartViewListener(OnIndexChangeListener l) {
        chartView.setOnChartViewListener(l);
    }
    

    public ChartViewUtil getChartUtil() {
        return chartUtil;
    }

    /**
     * Returns a new empty vector when there is no chart view, so callers never get null; adding to
     * that fallback vector affects no chart.
     */
    public Vector<StockChartOverlay> getChartPanels() {
        if (chartView != null) {
            return chartView.getChartPanels();
        }
        return new Vector<>();
    }

    public TimeAxis<String, AxisPoint> getTimeAxis() {
        if (chartView != null) {
            return chartView.getTimeAxis();
        }
        return new TimeAxis<>();
    }

    public interface EStockChartViewListener {

        /**
         * Gets the cursor visibility right after a double tap toggled it: true when the cursor is
         * now shown.
         */
        void onCursorChanged(boolean status);

        void onRequestHistory();

        void onLayerSelected(ChartLayer layer);
    }

    /**
     * 手势监听器类
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Returning true keeps the detector tracking the rest of the gesture; the touch listener
         * discards the detector's result.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            //用户轻触触摸屏，由1个MotionEvent ACTION_DOWN触发
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            //用户（确定）触摸屏幕
            AppLog.log("enotest  onSingleTapConfirmed运行了" + e.getX() + "  " + e.getY());
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            //双击的第二下DOWN
            AppLog.log("enotest onDoubleTap");
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            //用户轻触触摸屏，由1个MotionEvent ACTION_UP触发。
            AppLog.log("enotest onSingleTapUp运行了" + e.getX() + "  " + e.getY());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            //用户长按触摸屏，由多个MotionEvent ACTION_DOWN触发
        }
    }

    /**
     * Posts redrawPanels and then refresh to the main looper; unlike refreshView, it does not call
     * resetView.
     */
    public void reloadChart() {
        //必须在主线程中执行
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                getEnoChartView().redrawPanels();
                getEnoChartView().refresh();
            }
        });
    }

    /**
     * Hands the axis straight to the chart view and leaves the timeAxis field alone. While that
     * field is null, loadTimeAxis will still load and set its own axis.
     */
    public void setTimeAxis(TimeAxis<String, AxisPoint> timeAxis) {
        this.chartView.setTimeAxis(timeAxis);
    }

    public EStockChartViewListener getEStockChartViewListener() {
        return chartListener;
    }

    public void setEStockChartViewListener(EStockChartViewListener listener) {
        this.chartListener = listener;
    }



}
