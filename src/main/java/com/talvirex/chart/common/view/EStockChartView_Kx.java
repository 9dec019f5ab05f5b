/*
 * Holds a chart view from an inflated layout and rebuilds its panels, touch handling and callbacks
 * in initChartView. initChartView runs from the constructor and again from reinitChart, and from
 * onResumeChart when no panels remain. A double tap toggles the cursor and tells the
 * KxChartViewListener. When the chart checks index 0, the same listener is asked for history, so
 * it has to be set before touches or data arrive. ChartViewUtil gets the chart's panel list and
 * calls back here to redraw, hide or show the chart and to capture it as a bitmap. Methods that
 * change the view from other threads post their work to the main looper.
 */
package com.talvirex.chart.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.talvirex.eno_flutter_stock_plugin.R;
import com.talvirex.sdk.view.chart.core.tools.ENOChart;
import com.talvirex.sdk.view.chart.eno.engine.entity.TimeAxis;
import com.talvirex.sdk.view.chart.eno.view.EStock_KX_View;

import series.AxisPoint;
import app.chart.indicator.BaseIndicatorModel;
import app.chart.style.ChartStyle;
import app.chart.ui.ChartLayer;
import app.chart.ui.OnIndexChangeListener;
import app.chart.ui.StockChartOverlay;
import util.ConfigStore;
import app.indicator.EngineBase;
import log.AppLog;

import java.util.ArrayList;
import java.util.Vector;

public class EStockChartView_Kx extends LinearLayout {

    /**
     * The double-tap and index-check callbacks call this without a null check, so set it before
     * touch input or data arrives.
     */
    public KxChartViewListener listener;
    public EStock_KX_View chartView;
    public ChartViewUtil chartUtil;
    /**
     * Replaced with a fresh store on every applyConfig call.
     */
    public ConfigStore config;
    /**
     * True maps to MODE_A and false to MODE_B. It is still false when the constructor runs
     * initChartView, so a new view starts in MODE_B.
     */
    public boolean horizontal = false;
    public int pageSize = 3;
    /**
     * Read from the "cursorType" key in applyConfig, defaulting to 4 when absent.
     */
    public int cursorType = 0;
    public TimeAxis<String, AxisPoint> timeAxis;
    public ArrayList<String> dateList = new ArrayList<>();
    /**
     * Cleared on each touch down and set once the detector reports a scroll, so after a gesture it
     * tells whether that gesture moved.
     */
    public boolean scrolled = false;

    public static final int MAX_DATA_COUNT = 990;
    /**
     * Defaults to 40; setMaxCount keeps this copy equal to the chart view's max count.
     */
    public int maxCount = 40;


    public void addChartPanel(StockChartOverlay panel) {
        if (chartView != null) {
            chartView.addChartPanel(panel);
        }
    }

    /**
     * 对View进行截屏
     *
     * @return 绘图缓存
     */
    public final Bitmap captureView(View v) {
        // Builds the drawing cache first so the following call returns the current pixels; Android
        // may return null when the cache cannot be built.
        v.buildDrawingCache();
        return v.getDrawingCache();
    }

    /**
     * Posts only resetView to the main looper, while reloadChart posts redrawPanels and refresh
     * instead.
     */
    public void refreshChart() {
        //必须在主线程中执行
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                getEnoKxView().resetView();
            }
        });
    }

    /**
     * rebuilds the chart view on the main thread
     */
    public void reinitChart() {
        //必须在主线程中执行
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread and clears every panel and the time axis, so the host
                // must add its panels again afterwards.
                initChartView();
            }
        });
    }

    /**
     * Reloads the store on each call, then sets the cursor type, label alignment, theme and
     * background before scale and backgrounds are recomputed.
     */
    public void applyConfig() {
        config = new ConfigStore(getContext(), "enochart");
        chartView.setShowFrame(true);
        cursorType = config.getInt("cursorType", 4);
        // Alignment is INNER whatever is stored; ChartStyle.labelAlign is static, so this also
        // reaches every other chart that reads it.
        ChartStyle.labelAlign = ENOChart.ENOAlign.INNER;

        // The default of 1 applies theme 0 and 0 applies theme 1; any other value leaves both
        // theme and background unchanged.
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
        // Scale and backgrounds are recomputed after the theme switch so that they use the
        // ChartStyle values just applied.
        chartView.recalculateScale();
        chartView.refreshBackgrounds();
    }

    public EStockChartView_Kx(Context context) {
        this(context, null);
    }

    public EStockChartView_Kx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EStockChartView_Kx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.e_view_kx, this);
        chartView = findViewById(R.id.kx_View);
        // Panels, axis, listeners and config are set up right after inflation, so the view works
        // without a separate init call.
        initChartView();
    }

    /**
     * re-init this view when the host resumes
     */
    public void onResumeChart() {
        AppLog.log("-------onResume");
        // skipResume suppresses exactly one resume, because the flag is cleared below whether or
        // not this body ran.
        if (!skipResume) {
            // Rebuilds only when no panels remain. A chart that still has panels keeps them and
            // only has its config applied again.
            if (chartView.getChartPanels().size() == 0) {
                initChartView();
            }
            applyConfig();
            chartView.refreshBackgrounds();
        }
        skipResume = false;
    }

    /**
     * A caller sets this to true to make the next onResumeChart skip both the rebuild and the
     * config work.
     */
    public boolean skipResume = false;

    public void setEStockChartViewListener(KxChartViewListener listener) {
        this.listener = listener;
    }

    /**
     * clears and rebuilds panels, listeners and config of the chart view
     */
    public final void initChartView() {
        // Clears panels and time axis first, so any panel the host added earlier must be added
        // again after this runs.
        chartView.getChartPanels().clear();
        chartView.getTimeAxis().clear();
        // The constructor path reaches this line, so chartUtil is set before setHorizontal or
        // getChartUtil can use it.
        this.chartUtil = findViewById(R.id.chart_util);
        if (isHorizontal()) {
            getChartUtil().setLayoutMode(ChartViewUtil.LayoutMode.MODE_A);
        } else {
            getChartUtil().setLayoutMode(ChartViewUtil.LayoutMode.MODE_B);
        }

        // ChartViewUtil drives these callbacks: a data change redraws the chart, an edit-state
        // change hides or shows it, and bitmap requests capture the whole chart view.
        this.chartUtil.setChartViewListener(new ChartViewUtil.ChartViewListener() {
            @Override
            public void onDataChanged() {
                getEnoKxView().invalidate();
            }

            @Override
            public void onEditStateChanged(boolean showChart) {
                if (showChart) {
                    getEnoKxView().setVisibility(VISIBLE);
                } else {
                    getEnoKxView().setVisibility(GONE);
                }
            }

            @Override
            public Bitmap getRegionBitmap(int fromIndex, int controlIndex, Rect fromRect, Rect controlRect) {
                // Ignores the indexes and rects; it redraws the chart and returns a capture of the
                // entire view.
                getEnoKxView().invalidate();
                return captureView(getEnoKxView());
            }

            @Override
            public Bitmap getPanelBitmap(int width, int height) {
                return null;
            }

            @Override
            public Bitmap getFullBitmap() {
                return captureView(getEnoKxView());
            }

            @Override
            public Bitmap onPanelTapped(int panelIndex) {
                return null;
            }

            @Override
            public Bitmap onHandleTapped(int panelIndex) {
                return null;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // A tap during edit mode ends edit mode and shows and redraws the chart again;
                // outside edit mode a tap changes nothing.
                if (getChartUtil().isEditMode()) {
                    getChartUtil().setIsToEdit(false);
                    getEnoKxView().setVisibility(VISIBLE);
                    getEnoKxView().invalidate();
                }
                return false;
            }
        });
        // Hands the utility the panel list returned after the clear above.
        chartUtil.setPanelList(chartView.getChartPanels());

        // A new detector and touch listener are built on each call. setOnTouchListener replaces
        // the previous listener, so repeated calls do not stack touch handlers.
        final GestureDetector detector = new GestureDetector(new KxGestureListener());

        // This replaces the double-tap callbacks that KxGestureListener would otherwise receive,
        // so a double tap toggles the cursor here.
        detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                chartView.setCursor(!chartView.isCursorVisible());
                listener.onCursorChanged(chartView.isCursorVisible());
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                AppLog.log("onDoubleTapEvent运行了");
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
                // Returning false lets the chart view process the event itself as well.
                return false;
            }
        });

        // When the chart checks index 0, the listener is asked to load history; any other index,
        // such as 5, is only logged. It returns false for every index.
        chartView.setOnChartViewListener(new OnIndexChangeListener() {
            @Override
            public boolean onIndexCheck(int index) {
                AppLog.log("发送历史请求数据！！！！！！！！！！！" + index);
                if (index == 0) {
                    AppLog.log("发送历史请求数据！！！！！！！！！！！");
                    listener.onRequestHistory();
                }
                return false;
            }

            @Override
            public void onIndexChanged(int index) {
                AppLog.log("光标在移动");

            }

        });
        // Config is applied last, after the listeners exist, so scale and backgrounds are
        // recomputed for the freshly cleared chart.
        applyConfig();
    }

    public interface KxChartViewListener {

        /**
         * Gets the cursor visibility just after a double tap toggled it.
         */
        void onCursorChanged(boolean status);

        /**
         * Called each time the chart checks index 0.
         */
        void onRequestHistory();

        void onLayerSelected(ChartLayer layer);

    }

    /**
     * 手势监听器类
     */
    public class KxGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Each gesture begins by clearing scrolled. Returning true keeps the detector tracking the
         * rest of the gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            //用户轻触触摸屏，由1个MotionEvent ACTION_DOWN触发
            scrolled = false;
            AppLog.log("enotest onDown运行了");
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            //用户（确定）触摸屏幕
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            //双击的第二下DOWN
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
            // Marks the current gesture as moved; the touch listener discards the detector's
            // result, so the return value has no effect there.
            scrolled = true;
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            //用户长按触摸屏，由多个MotionEvent ACTION_DOWN触发
        }
    }

    public ChartViewUtil getChartUtil() {
        return chartUtil;
    }

    /**
     * Stores the count and pushes it to the chart view; for example, setMaxCount(120) makes
     * getMaxCount return 120 and sets the chart's max count to 120.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        this.chartView.setMaxCount(maxCount);
    }

    public int getMaxCount() {
        return maxCount;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    /**
     * Uses the same mapping as initChartView (true gives MODE_A, false gives MODE_B) and lays the
     * panels out again at once.
     */
    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        if (horizontal) {
            chartUtil.setLayoutMode(ChartViewUtil.LayoutMode.MODE_A);
        } else {
            chartUtil.setLayoutMode(ChartViewUtil.LayoutMode.MODE_B);
        }
        chartUtil.layoutPanels();
    }

    /**
     * Falls back to a new empty vector when there is no chart view, so callers never see null.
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

    /**
     * Posts redrawPanels and then refresh to the main looper so worker threads can call it.
     */
    public void reloadChart() {
        //必须在主线程中执行
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                getEnoKxView().redrawPanels();
                getEnoKxView().refresh();
            }
        });
    }


    public KxChartViewListener getEStockChartViewListener() {
        return listener;
    }

    public EStock_KX_View getEnoKxView() {
        return chartView;
    }

    /**
     * Posts pageForward with the given index to the main looper, so the move happens after this
     * method returns.
     */
    public void scrollTo(int index) {
        //必须在主线程中执行
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                getEnoKxView().pageForward(index);
            }
        });
    }

    /**
     * Casts every child of every panel to BaseIndicatorModel, so a child of any other type throws
     * ClassCastException. The break ends only the inner loop, so a match in a later panel replaces
     * an earlier one. With "MA" in panels 0 and 2, the model from panel 2 is returned. Returns
     * null when nothing matches or there are no panels.
     */
    public BaseIndicatorModel findItemByName(String indicatorName) {

        BaseIndicatorModel find = null;
        Vector<StockChartOverlay> panels = getChartPanels();
        for (int i = 0; i < panels.size(); ++i) {

            Vector<EngineBase> ps = panels.get(i).getChildren();
            for (int j = 0; j < ps.size(); ++j) {
                BaseIndicatorModel p = (BaseIndicatorModel) ps.get(j);

                // TextUtils.equals treats two nulls as equal, so a null name matches a child whose
                // indicator name is null.
                boolean isEquals = TextUtils.equals(indicatorName, p.getIndicatorName());
                if (isEquals) {
                    find = p;
                    break;
                }
            }
        }
        return find;
    }
}
