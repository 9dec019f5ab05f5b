/*
 * Draws a stock chart as a vertical stack of panels (StockChartOverlay), each holding indicator
 * layers, over a window of drawCount bars that starts at position in the time axis, which is
 * followed by rightSpace empty slots. Each touch goes first to the pinch handler, then to each
 * panel's guide line, then to the gesture detector and to the per-layer labels and buttons. Drags
 * and flings move position; pinches change both drawCount and position. Either way, redrawPanels
 * passes the new window to every panel and refresh is then called. onDraw paints panels straight
 * onto the screen, or into a cached bitmap while the cursor or the first panel's guide line is
 * active, so that only the cursor layer is recomposed on later frames. recalculateScale sets the
 * time axis, margins, order and axis visibility of every layer, so it has to run again after the
 * panels or data change.
 */
package com.talvirex.sdk.view.chart.eno.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.talvirex.sdk.view.chart.core.chart.XYChart;
import com.talvirex.sdk.view.chart.core.model.Label;
import com.talvirex.sdk.view.chart.eno.engine.entity.TimeAxis;
import com.talvirex.sdk.view.chart.lib.aal.AuxiliaryAnalysisLine;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.chart.util.DisplayUtil;
import chartutil.DrawBatch;
import chartutil.TextMeasure;
import chartutil.ZoomTouchHandler;

import formatter.ValueFormatter;
import formatting.DecimalFormats;

import app.indicator.BaseIndicator;
import app.indicator.EngineBase;
import app.indicator.IndicatorEngine;

import log.AppLog;

import series.AxisPoint;

import app.chart.ui.OnIndexChangeListener;
import app.chart.ui.OnPointSelectedListener;
import app.chart.ui.StockChartOverlay;
import app.chart.ui.TextButton;
import app.chart.ui.UnlockButton;

import app.chart.style.ChartStyle;

public class EStockChartView extends AbsChartView {

    /**
     * Runs the fling animation. computeScroll reads its x offset relative to startPosition, and it
     * is aborted whenever atStart is set.
     */
    public final Scroller chartScroller;
    /**
     * Cached chart image, allocated only while the cursor or a guide line is active and null
     * otherwise. A change of canvas size also nulls it, so it is rebuilt at the new size.
     */
    public Bitmap chartBitmap;
    public Canvas chartCanvas;
    /**
     * Guide-line image most recently rendered for a panel in onDraw.
     */
    public Bitmap auxLineBitmap;
    /**
     * Cached chart with each panel's guide line drawn over it. It is painted to the screen and
     * handed to the magnifier.
     */
    public Bitmap cursorBitmap;
    public Canvas cursorCanvas;
    public Canvas cursorCanvasTemp;
    public OnPointSelectedListener inputTextListener;
    /**
     * Is given cursorBitmap and the touch point while a guide-line point is selected, and a null
     * bitmap otherwise.
     */
    public MagnifierBase magnifier;
    /**
     * 时间轴数据
     */
    public TimeAxis<String, AxisPoint> timeAxis = new TimeAxis<>();
    /**
     * 面板列表
     */
    public Vector<StockChartOverlay> chartPanels = new Vector<>();
    /**
     * Receives the data index under the cursor, -1 on each touch while the cursor is hidden, and
     * onIndexCheck(0) when a drag reaches the first bar.
     */
    public OnIndexChangeListener chartViewListener;
    /**
     * Canvas size seen in the previous onDraw. A difference drops both cached bitmaps.
     */
    public int lastCanvasWidth;
    public int lastCanvasHeight;
    public GestureDetector gestureDetector;
    /**
     * 当前数据走到了哪一步
     */
    public int position = 0;
    /**
     * 蜡烛点宽度
     */
    public float pointWidth = 4.0f;
    /**
     * 绘制的数量
     */
    public int drawCount = 0;
    /**
     * 重置视图时的绘制数量
     */
    public int maxCount = 60;
    /**
     * Lower bound enforced by setZoom. maxDrawCount is applied only after a pinch through zoomIn,
     * so setDrawCount alone never uses it.
     */
    public int minDrawCount = 30;
    public int maxDrawCount = 500;
    /**
     * 图表屏幕右侧空白点数
     */
    public int rightSpace = 6;
    /**
     * 小数点位数
     */
    public int decimalPlaces = 2;
    public boolean panelsDirty = false;
    public boolean showFrame = true;//边框
    public int viewWidth = 0;
    public int viewHeight = 0;

    /**
     * Gets each touch first; if it consumes the event, no panel, label or scroll handling runs.
     */
    public ZoomTouchHandler touchHandler;

    public boolean dirtyFlag = false;
    public int cursorState = 0;
    public int cursorRow = 0;
    public int cursorCol = 0;
    public int cursorHits = 0;

    /**
     * True once chartBitmap holds a current chart frame; onDraw then skips redrawing the panels
     * and only recomposes the guide lines. redrawPanels and refreshBackgrounds reset it, which
     * forces a full redraw.
     */
    public boolean chartBitmapDirty = false;
    /**
     * Set when a panel's guide line consumed the touch, so onScroll ignores the drag in progress.
     */
    public boolean magnifierTouched = false;
    /**
     * Position captured on finger down and finger up. Both drag and fling offsets are measured
     * from it, not from the current position.
     */
    public int startPosition = 0;
    /**
     * True while a drag is in progress; computeScroll leaves position alone until the finger-up
     * event clears it.
     */
    public boolean isScrolling = false;
    /**
     * Set by onFling so that later scroll callbacks only record the position; finger up or cancel
     * clears it.
     */
    public boolean isFlinging = false;
    public boolean wasHorizontal = false;
    /**
     * Set on finger down and when a drag reaches bar 0. While it is set, computeScroll aborts a
     * running fling.
     */
    public boolean atStart = false;
    public boolean atEnd = false;
    public boolean touchEnded = false;
    /**
     * Last positions redrawn by drag and by fling, so that an unchanged position causes no redraw.
     * -1 means none yet.
     */
    public int lastScrollPosition = -1;
    public int lastComputedPosition = -1;

    /**
     * Last cursor point; touchOffset is finger-down minus that point. The cursor then keeps its
     * distance from the finger: with the cursor at x 200 and the finger down at 260, the offset is
     * 60, and moving the finger to 280 puts the cursor at 220.
     */
    public float[] lastTouchPoint = new float[2];
    public float[] touchOffset = new float[2];
    /**
     * Bar offset and y value last stored by moveCursor. The starting values of -1 and
     * Double.MAX_VALUE differ from any real cursor reading.
     */
    public int lastCursorIndex = -1;
    public double lastCursorValue = Double.MAX_VALUE;
    /**
     * Latest touch pixel, set on every event, or the cursor point while the cursor moves; it is
     * passed to the magnifier.
     */
    public Point touchPoint = new Point();

    public EStockChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureListener());
        // Quintic ease-out: with f = input - 1, f^5 + 1 gives 0 at the start, 0.96875 halfway and
        // 1 at the end, so most of the fling distance is covered early.
        chartScroller = new Scroller(context, new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                float f = input - 1.0f;
                return f * f * f * f * f + 1.0f;
            }
        });
        AppLog.debug("来都没来吗？");
        touchHandler = new ZoomTouchHandler(this);
        touchHandler.setListener(new ZoomTouchHandler.ZoomListener() {
            // Both pinch directions are ignored while the cursor is shown and return false. A
            // positive factor widens the window: for 60 bars the step is (60 / 5) * 0.3 = 3.6,
            // truncated to 3, so the window shows 63 bars and starts 3 bars earlier. The result is
            // then capped at maxDrawCount.
            @Override
            public boolean zoomIn() {
                if (isCursorVisible()) {
                    return false;
                }
                setZoom(0.3f);
                AppLog.debug("in" + drawCount);
                if (drawCount > maxDrawCount) {
                    drawCount = maxDrawCount;
                }
                return false;
            }

            // A negative factor narrows the window by the same step rule; setZoom keeps the count
            // at minDrawCount or above.
            @Override
            public boolean zoomOut() {
                AppLog.debug("out" + getDrawCount());

                if (isCursorVisible()) {
                    return false;
                }
                setZoom(-0.3f);
                return false;
            }
        });
    }

    /**
     * Time-axis size, or drawCount while the axis is empty, plus rightSpace. For example, 250 bars
     * with rightSpace 6 gives 256; an empty axis with 60 drawn gives 66. Every window bound in
     * this class is measured against this total.
     */
    private int getAllDataSize() {
        return (getTimeAxis().size() > 0 ? getTimeAxis().size() : getDrawCount()) + rightSpace;
    }

    public void setAutoLineSize(boolean autoLineSize) {
    }

    /**
     * Clamps negative values to 0 but sets no upper bound; each caller caps position against
     * getAllDataSize minus drawCount itself.
     */
    private void setPosition(int position) {
        this.position = position;

        if (position < 0) {
            this.position = 0;
        }
    }

    /**
     * 遍历所有面板修改
     */
    public void refreshPanels() {
        // Pushes the current count, start index and total to every indicator, then has the panel's
        // children reapply their titles with those values.
        for (StockChartOverlay layer : chartPanels) {
            for (BaseIndicator indicator : layer.getChildren()) {
                indicator.setCount(getDrawCount());
                indicator.setStartIndex(getPosition());
                indicator.setLimit(getAllDataSize());
                List<EngineBase> list = layer.getChildren();
                for (int i = 0; i < list.size(); i++) {
                    BaseIndicator child = list.get(i);
                    child.applyTitle();
                }
            }
        }
    }

    /**
     * Applies a running fling. Position becomes startPosition minus offset / space. With a 600 px
     * plot and 60 bars, space is 10 (integer division), so a start of 100 and an offset of 55 give
     * (1000 - 55) / 10 = 94. If space is 0, position stays unchanged.
     */
    @Override
    public void computeScroll() {
        if (chartScroller.computeScrollOffset()) {
            int currX = chartScroller.getCurrX();
            int offset = -currX;
            if (atStart && !chartScroller.isFinished()) {
                chartScroller.abortAnimation();
            } else if (!isScrolling) {
                int plotWidth = viewWidth - margins[0] - margins[2];
                float space = plotWidth / getDrawCount();
                if (space != 0) {
                    setPosition((int) ((startPosition * space - offset) / space));
                }
                // Keeps the window inside the data: with a total of 256 and 60 bars drawn,
                // position is capped at 196.
                if (getPosition() > getAllDataSize() - getDrawCount()) {
                    setPosition(getAllDataSize() - getDrawCount());
                }
                if (getPosition() != lastComputedPosition) {
                    lastComputedPosition = getPosition();
                    redrawPanels();
                    refresh();
                }
            }
        }
    }

    public void addChartPanel(StockChartOverlay layer) {
        layer.setChartView(this);
        chartPanels.add(layer);

    }

    /**
     * 隐藏光标
     */
    public void hideCursor() {
        // Uses the first child of each panel, so every panel needs at least one layer.
        for (StockChartOverlay layer : chartPanels) {
            EngineBase indicatorLayer = layer.getChildren().get(0);
            indicatorLayer.getRenderer().clearXCursorLabels();
            indicatorLayer.getRenderer().clearYCursorLabels();
        }
        if (magnifier != null) {
            magnifier.setSrcBitmap(null, touchPoint.x, touchPoint.y);
        }
        updateLayout();
    }


    /**
     * Draws the panels first and then the overlays and labels that sit on top of them. Bitmap
     * caching follows the cursor and guide-line state computed from the first panel only.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getMeasuredWidth();
        // Width and height are checked separately, but both branches drop the two bitmaps and
        // record the new size.
        if (lastCanvasWidth != canvas.getWidth()) {
            AppLog.debug("时间顺序1" + canvas.getWidth() + "  " + canvas.getHeight());
            cursorBitmap = null;
            chartBitmap = null;
            lastCanvasHeight = canvas.getHeight();
            lastCanvasWidth = canvas.getWidth();
        } else if (lastCanvasHeight != canvas.getHeight()) {
            AppLog.debug("时间顺序2" + canvas.getWidth() + "  " + canvas.getHeight());
            chartBitmap = null;
            cursorBitmap = null;
            lastCanvasHeight = canvas.getHeight();
            lastCanvasWidth = canvas.getWidth();
        }
        // Every button of every panel and child layer is attached to this view on each frame.
        for (int i = 0; i < chartPanels.size(); i++) {
            StockChartOverlay layer = chartPanels.get(i);
            TextButton leftStyle = layer.getButton();
            if (leftStyle != null) {
                leftStyle.attach(this);
            }
            EngineBase indicatorLayer = layer.getChildren().get(0);
            XYChart chart = (XYChart) indicatorLayer.getAbstractChart();
            if (chart != null) {
                chart.getPlotRect();
            }
            for (int j = 0; j < layer.getChildren().size(); j++) {
                EngineBase childLayer = layer.getChildren().get(j);
                if (childLayer != null) {
                    TextButton leftButton = childLayer.getLeftStyle();
                    TextButton bottomStyle = childLayer.getBottomStyle();
                    UnlockButton unlockButton = childLayer.getRightStyle();
                    if (unlockButton != null) {
                        unlockButton.attach(this);

                    }
                    if (leftButton != null) {
                        leftButton.attach(this);

                    }
                    if (bottomStyle != null) {
                        bottomStyle.attach(this);
                    }
                }
            }
        }

        if (chartPanels != null && chartPanels.size() > 0) {
            canvas.getClipBounds(bounds);
            boolean isGuideLine = false;
            if (chartPanels.get(0).getAuxLine() != null) {
                isGuideLine = chartPanels.get(0).getAuxLine().isSelected();
            }
            // While the cursor or guide line is active, the chart is drawn into chartBitmap so
            // later frames can reuse it. Otherwise panels are drawn straight onto the screen
            // canvas, and chartBitmapDirty stays false, so they are redrawn on every frame.
            boolean needUpdateChart = isCursorVisible() || isGuideLine;
            if (needUpdateChart) {
                if (chartBitmap == null) {
                    chartBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                    chartCanvas = new Canvas(chartBitmap);
                    chartBitmapDirty = false;
                }
            } else {
                chartBitmap = null;

                chartCanvas = canvas;
                chartBitmapDirty = false;
            }
            // A panel whose first layer has no chart yet is measured with zero count, position and
            // total before drawing. All panels are drawn before any panel content, so content
            // never falls under a neighbouring panel's background.
            if (!chartBitmapDirty) {
                for (StockChartOverlay panel : chartPanels) {
                    if (panel.getChildren().size() > 0) {
                        EngineBase layer = panel.getChildren().get(0);
                        if (layer.getAbstractChart() == null) {
                            panel.measure(0, 0, 0);
                        }
                    }
                    panel.draw(chartCanvas, paint);
                }
                for (StockChartOverlay panel : chartPanels) {
                    panel.drawChartContent(chartCanvas, paint);
                }
            }
            // Each panel's guide line is rendered again on every frame and painted straight onto
            // the screen at that panel's bounds.
            if (chartPanels.size() > 0) {
                for (StockChartOverlay layer : chartPanels) {
                    AuxiliaryAnalysisLine line = layer.getAuxLine();
                    if (line != null) {
                        AppLog.debug(layer.area.width() + "   ###1 " + layer.area.height());
                        auxLineBitmap = line.renderBitmap(layer.getBounds());
                        canvas.drawBitmap(auxLineBitmap, layer.getBounds().left, layer.getBounds().top, null);
                    }
                }
            }
            // The cursor layer is cleared, or allocated on first use, and then rebuilt from the
            // cached chart. Setting chartBitmapDirty makes the next frames reuse chartBitmap until
            // a redraw resets it.
            if (isCursorVisible() || isGuideLine) {
                AppLog.debug("isCursor_isGuideLine");
                if (cursorBitmap == null) {
                    cursorBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                    cursorCanvas = new Canvas(cursorBitmap);
                } else {
                    cursorBitmap.eraseColor(Color.TRANSPARENT);
                }
                if (chartBitmap != null) {
                    if (null != cursorCanvas) {
                        cursorCanvas.drawBitmap(chartBitmap, 0, 0, null);
                    } else {
                        canvas.drawBitmap(chartBitmap, 0, 0, null);
                    }
                    // Each panel's guide line is composed over its own bounds.
                    for (StockChartOverlay layer : chartPanels) {
                        if (layer.getAuxLine() != null) cursorCanvas.drawBitmap(layer.getAuxLine().renderBitmap(layer.getBounds()), layer.getBounds().left, layer.getBounds().top, null);
                    }
                    canvas.drawBitmap(cursorBitmap, 0, 0, null);
                    chartBitmapDirty = true;
                }
            }
            // The magnifier shows the composed image only while the first panel's guide line has a
            // point selected.
            if (magnifier != null) {
                if (isGuideLine && chartPanels.get(0).getAuxLine().getSelectedType() == AuxiliaryAnalysisLine.SelectedType.SELECTED_POINT) {
                    magnifier.setSrcBitmap(cursorBitmap, touchPoint.x, touchPoint.y);
                } else {
                    magnifier.setSrcBitmap(null, touchPoint.x, touchPoint.y);
                }
            }

            // Overlays and labels go onto the screen canvas after the cached images, so they
            // always stay above the chart and cursor layers.
            for (StockChartOverlay panel : chartPanels) {
                panel.drawOverlay(canvas, paint);
            }

            for (StockChartOverlay panel : chartPanels) {
                panel.drawLabels(canvas, paint);
            }


            DrawBatch.instance().flush();
        }
    }

    /**
     * Returns true for every event that reaches its end, so this view keeps receiving the rest of
     * each gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        magnifierTouched = false;


        // Recorded before any handler runs, so the magnifier follows the raw finger even when the
        // event is consumed early.
        touchPoint.set((int) event.getX(), (int) event.getY());
        //焦点是否在坐标系上
        if (touchHandler.onTouch(event)) {
            return true;
        }
        // The first panel whose guide line handles the event ends dispatch here, and scroll,
        // labels and cursor never see it.
        for (int i = 0; i < chartPanels.size(); i++) {
            StockChartOverlay layer = chartPanels.get(i);
            if (layer.getAuxLine() != null) {
                if (layer.getAuxLine().handleTouchEvent(event)) {
                    magnifierTouched = true;
                    return true;
                }
            }
        }
        // The detector sees finger up before the switch below clears the flags, so a fling started
        // in onFling begins before startPosition is reset to the release position.
        gestureDetector.onTouchEvent(event);
        for (int i = 0; i < chartPanels.size(); i++) {
            StockChartOverlay layer = chartPanels.get(i);
            TextButton leftButton = layer.getButton();
            if (leftButton != null) {
                leftButton.onTouch(event);
            }
            // 某个子图层处理了触摸后，不再分发给同一面板的其余子图层
            children:
            for (int j = 0; j < layer.getChildren().size(); j++) {
                // Title labels, then the first map of bottom labels, then the first map of left
                // labels, then the left and bottom buttons. The first one that handles the event
                // stops dispatch for this panel, but the other panels still receive it.
                EngineBase childLayer = layer.getChildren().get(j);

                if (childLayer != null) {
                    Map<String, Label> titleMap = childLayer.getRenderer().getTitleLabels();
                    for (Label label : titleMap.values()) {
                        if (label.handleTouch(this, event)) {
                            break children;
                        }
                    }
                    Map<Double, Label> bottomLabelMap = childLayer.getRenderer().getBottomLabels().get(0);
                    for (Label label : bottomLabelMap.values()) {
                        if (label.handleTouch(this, event)) {
                            break children;
                        }
                    }
                    Map<Double, Label> leftLabelMap = childLayer.getRenderer().getLeftLabels().get(0);
                    for (Label label : leftLabelMap.values()) {
                        if (label.handleTouch(this, event)) {
                            break children;
                        }
                    }
                    TextButton leftLayer = childLayer.getLeftStyle();
                    TextButton bottomStyle = childLayer.getBottomStyle();
                    if ((leftLayer != null && leftLayer.onTouch(event)) || (bottomStyle != null && bottomStyle.onTouch(event))) {
                        break;
                    }
                }
            }
        }
        if (magnifierTouched) {
            return true;
        }
        switch (event.getActionMasked()) {
            // Anchors a drag at the current position and stores the finger's offset from the last
            // cursor point.
            case MotionEvent.ACTION_DOWN:
                AppLog.debug("开始了没ACTION_DOWN");
                atStart = true;
                touchEnded = false;
                startPosition = position;
                touchOffset[0] = event.getX() - lastTouchPoint[0];
                touchOffset[1] = event.getY() - lastTouchPoint[1];
                break;
            case MotionEvent.ACTION_CANCEL:
            // Clears the drag, fling and start flags along with touchEnabled. getAllDataSize() -
            // rightSpace - 1 is the last real bar, for example 256 - 6 - 1 = 249, so titles go
            // back to it.
            case MotionEvent.ACTION_UP:
                isFlinging = false;
                isScrolling = touchEnabled = atStart = false;
                startPosition = position;
                touchEnded = true;
                updateLabels(getAllDataSize() - getRightSpace() - 1);
                break;
            default:
                break;
        }
        // Moves the cursor only while its y lies strictly inside the clip bounds taken in onDraw;
        // x is passed on unchecked.
        if (cursorVisible) {
            AppLog.debug("光标正在移动");

            lastTouchPoint[0] = event.getX();
            lastTouchPoint[1] = event.getY();
            float[] cursorPoint = new float[]{event.getX() - touchOffset[0], event.getY() - touchOffset[1]};
            if (cursorPoint[1] > bounds.top && cursorPoint[1] < bounds.bottom) {
                lastTouchPoint[1] = cursorPoint[1];
                touchPoint.set((int) cursorPoint[0], (int) cursorPoint[1]);
                moveCursor(cursorPoint);
            }

        } else if (chartViewListener != null) {
            // Reports -1 on every event while no cursor is shown.
            chartViewListener.onIndexChanged(-1);
        }

        return true;
    }

    /**
     * 按数据索引更新各可见指标图层的标题数值
     */
    public void updateLabels(int index) {
        // -1 is treated as the first bar, and an index past the axis values returns without
        // changes. Titles are looked up by the time key of that bar.
        if (index == -1) {
            index = 0;
        }
        if (getTimeAxis().size() > 0) {
            if (index >= getTimeAxis().getValues().size()) {
                return;
            }
            String time = getTimeAxis().valueAt(index).getKey();
            if (!TextUtils.isEmpty(time)) {
                for (StockChartOverlay panel : chartPanels) {
                    for (int j = 0; j < panel.getChildren().size(); j++) {
                        // Every child must be an IndicatorEngine. An empty candle time skips the
                        // update, and a missing title value shows as an empty string.
                        IndicatorEngine layer = (IndicatorEngine) panel.getChildren().get(j);
                        if (layer.isVisible()) {
                            String value = layer.getLabels().get(time);
                            if (TextUtils.isEmpty(value)) {
                                value = "";
                            }
                            layer.setTitle(value);
                        }
                    }
                }
            }
        }
    }

    /**
     * Euclidean distance between the first two pointers; the event must carry at least two.
     * Offsets of 3 and 4 give 5.
     */
    public final float fingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x + y * y));
    }


    /**
     * Compares squared distances, so no square root is needed, and a point exactly on the circle
     * counts as inside.
     */
    public final boolean isPointInCircle(PointF point, PointF center, float radius) {
        // 使用勾股定理判断点是否在圆内
        return Math.pow(point.x - center.x, 2) + Math.pow(point.y - center.y, 2) <= Math.pow(radius, 2);
    }

    /**
     * Casts a horizontal ray from the point towards larger x and counts the edges it crosses. Each
     * edge covers its lower y but not its upper y, so a vertex on the ray is counted once. For the
     * square (0,0), (10,0), (10,10), (0,10) and the point (5,5), only the edge at x 10 lies past x
     * 5, giving one crossing, so the point is inside. An empty list gives false.
     */
    public boolean isPointInPolygon(PointF point, List<PointF> polygon) {
        int crossings = 0;
        for (int i = 0; i < polygon.size(); i++) {
            PointF currentVertex = polygon.get(i);
            PointF nextVertex = polygon.get((i + 1) % polygon.size());

            if (currentVertex.y == nextVertex.y) continue; // 高度相等的边忽略
            if (point.y < Math.min(currentVertex.y, nextVertex.y)) continue; // 跳过在点下方的边
            if (point.y >= Math.max(currentVertex.y, nextVertex.y)) continue; // 跳过在点上方的边

            // 计算水平射线与该边交点的横坐标
            double crossingX = (double) (point.y - currentVertex.y) * (nextVertex.x - currentVertex.x) / (nextVertex.y - currentVertex.y) + currentVertex.x;

            // 如果交点横坐标大于点的横坐标
            if (crossingX > point.x) {
                crossings++;
            }
        }

        // 奇数为在多边形内，偶数为在多边形外
        return (crossings % 2) == 1;
    }

    /**
     * 翻页向右
     */
    public void pageForward(int size) {
        // Moves on by the size bars put before the view, so the same bars stay in view. The next
        // drag is anchored there, and the panels are measured at once, as no fling does it.
        setPosition(getPosition() + size);
        startPosition = getPosition();
        redrawPanels();
        refresh();
    }

    /**
     * 计算坐标轴边距，并设置各指标图层的顺序、分组和显示参数
     */
    public synchronized void recalculateScale() {
        // Drops the cached chart so the next frame is drawn from scratch with the new margins.
        chartBitmap = null;
        viewWidth = getMeasuredWidth();
        AppLog.debug("screenWidth" + viewWidth);
        getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        DisplayUtil.dpToPx(getContext(), getPointWidth());
        double largestValue = 0.0;
        // Finds the largest maximum among layers with decimals above zero; its formatted text sets
        // the width of the y-axis labels.
        for (int c = 0; c < chartPanels.size(); c++) {
            List<EngineBase> layers = chartPanels.get(c).getChildren();
            for (int i = 0; i < layers.size(); i++) {
                EngineBase layer = layers.get(i);
                layer.setAxis(timeAxis);
                double maxVal = layer.getMaxValue();
                if (layer.getDecimals() > 0 && largestValue < maxVal) {
                    largestValue = maxVal;
                }
            }
        }
        // Values above 10000 use the abbreviated form plus one extra character, and values of 1e8
        // or more are measured with three more. That width goes into padding slots 1 and 3, with
        // slot 0 set to 0 and slot 2 set to 2.
        String formatted = DecimalFormats.of(decimalPlaces).format(largestValue);
        if (largestValue > 10000) {
            formatted = ValueFormatter.abbreviate(largestValue) + "0";
        }
        int[] padding = new int[4];
        padding[0] = 0;
        int labelWidth = (int) TextMeasure.measure(largestValue >= 100000000 ? formatted + "000" : formatted, ChartStyle.fontSize +
                DisplayUtil.dpToPx(getContext(), 1.6f));
        padding[1] = labelWidth;
        padding[2] = 2;
        padding[3] = labelWidth;
        for (int c = 0; c < chartPanels.size(); c++) {
            List<EngineBase> layers = chartPanels.get(c).getChildren();
            int orderCnt = 0;
            for (int i = 0; i < layers.size(); i++) {
                IndicatorEngine layer = (IndicatorEngine) layers.get(i);
                layer.setAxis(getTimeAxis());
                layer.getRenderer().setMargins(padding);

                // Visible layers get consecutive order numbers starting at 0 and hidden ones get
                // -1. The first layer then takes group 1, the background and the frame setting,
                // and shows only the second axis and labels; later layers show no axes, labels or
                // frame.
                if (layer.isVisible()) {
                    layer.setOrder(orderCnt);
                    orderCnt++;
                } else {
                    layer.setOrder(-1);
                }
                if (i == 0) {
                    layer.setGroupIndex(1);
                    layer.getRenderer().setBackgroundColor(getBackgroundColor());
                    layer.getRenderer().setShowAxes(false, true);
                    layer.getRenderer().setShowLabels(false, true);
                    layer.getRenderer().setShowFrame(showFrame);
                } else {
                    int groupIndex = layer.getGroupIndex();
                    layer.setGroupIndex(groupIndex);
                    layer.setOrder(orderCnt);
                    layer.getRenderer().setShowAxes(false, false);
                    layer.getRenderer().setShowLabels(false, false);
                    layer.getRenderer().setShowFrame(false);
                }
            }
            // In the selected panel, every layer shows grid, labels and axes in both directions.
            if (chartPanels.get(c).isSelected()) {
                for (int i = 0; i < layers.size(); i++) {
                    IndicatorEngine layer = (IndicatorEngine) layers.get(i);
                    layer.getRenderer().setShowGrid(true, true);
                    layer.getRenderer().setShowLabels(true, true);
                    layer.getRenderer().setShowAxes(true, true);
                    layer.getRenderer().setShowLabels(true, true);
                }
            }
        }

        updateLabels(getAllDataSize() - rightSpace - 1);
    }

    /**
     * Ends with the last maxCount slots plus one in view. With a total of 256 and maxCount 60:
     * position 196 and count 60; setZoom(0.1) gives a step of 1, so position 195 and count 61;
     * syncPosition then gives 256 - 61 = 195.
     */
    public synchronized void resetView() {
        syncPosition();
        recalculateScale();
        redrawPanels();
        setPosition(getAllDataSize() - maxCount);
        setDrawCount(maxCount);
        setZoom(0.1f);
        syncPosition();
    }

    /**
     * Keeps the given Vector itself, after pointing each panel back to this view.
     */
    public void setChartPanels(Vector<StockChartOverlay> layers) {
        for (int i = 0; i < layers.size(); i++) {
            StockChartOverlay layer = layers.get(i);
            layer.setChartView(this);
        }
        this.chartPanels = layers;
    }

    /**
     * When shown, the cursor starts at x 0, a third of the way down the last clip bounds. Panels
     * are redrawn in both cases.
     */
    @Override
    public void setCursor(boolean cursor) {
        super.setCursor(cursor);
        if (!cursor) {
            hideCursor();
        } else {
            float[] tempTouch = new float[2];
            tempTouch[1] = bounds.height() / 3;
            moveCursor(tempTouch);
        }

        redrawPanels();
    }

    /**
     * 设置绘制的数量
     */
    public void setDrawCount(int count) {

        // Caps the count at the data total but sets no lower bound; setZoom enforces minDrawCount.
        if (count > getAllDataSize()) {
            drawCount = getAllDataSize();
        } else {
            drawCount = count;
        }
    }

    /**
     * Moves the start back by the step before changing the count, so the right edge stays put. For
     * 60 bars at 196 of 256 with p = 0.3: step 3, position 193, count 63, end at 256. With p =
     * -0.3: step -3, position 199, count 57.
     */
    public void setZoom(float p) {
        int step = (int) ((getDrawCount() / 5) * p);
        if (getPosition() - step > 0) {
            setPosition(getPosition() - step);
        } else {
            setPosition(0);
        }
        // Fewer than five bars makes the step 0, so it is forced to one bar in the direction of p.
        if (step == 0) {
            if (p > 0) {
                step = 1;
            } else {
                step = -1;
            }
        }
        int count = getDrawCount() + step;
        if (p > 0) {
            if (getDrawCount() <= getAllDataSize()) {
                setDrawCount(count);
            }
        } else {
            if (getDrawCount() > minDrawCount) {
                setDrawCount(count);
            }
        }
        if (getDrawCount() > getAllDataSize()) {
            setDrawCount(getAllDataSize());
        }
        // A window past the data end is pinned to the end with the zoomed count.
        if (getPosition() + getDrawCount() > getAllDataSize()) {
            setPosition(getAllDataSize() - getDrawCount());//防止超出界外了
        }
        // Below the minimum the window jumps near the end: with a total of 256 it starts at 256 -
        // 1 - 30 = 225 with 30 bars.
        if (getDrawCount() < minDrawCount) {
            setPosition(getAllDataSize() - 1 - minDrawCount);
            setDrawCount(minDrawCount);
        }
        // A total smaller than the count makes position negative; the window then starts at bar 0
        // with minDrawCount bars.
        if (getPosition() < 0) {
            setPosition(0);
            setDrawCount(minDrawCount);
        }
        redrawPanels();
        refresh();
    }

    /**
     * Changes only the count, capped at the data total, with no position or minimum adjustment.
     */
    public void setZoom2(float p) {
        int step = (int) ((getDrawCount() / 5) * p);
        setDrawCount(getDrawCount() + (step));
        redrawPanels();
        refresh();
    }


    /**
     * Clears the cached-chart flag so the next frame redraws with the new background.
     */
    public void refreshBackgrounds() {
        for (StockChartOverlay layer : chartPanels) {
            for (BaseIndicator indicator : layer.getChildren()) {
                indicator.getRenderer().setBackgroundColor(getBackgroundColor());
                indicator.applyDefaults();
            }
        }
        chartBitmapDirty = false;
    }

    /**
     * 重新计算开始位置
     */
    public void syncPosition() {
        // Puts the window's end at the data end, including the empty right slots: 256 - 60 = 196.
        setPosition(getAllDataSize() - getDrawCount());
        startPosition = getPosition();
    }

    /**
     * 十字光标，将触摸点转换为数据索引并更新标签
     *
     * @param position
     */
    public void moveCursor(float[] position) {
        AppLog.debug("光标1");
        // Counts panels, including those without a chart, so that only the first panel notifies
        // chartViewListener.
        int i = 0;
        for (StockChartOverlay panel : chartPanels) {
            IndicatorEngine plot = (IndicatorEngine) panel.getChildren().get(0);
            XYChart renderer = (XYChart) plot.getAbstractChart();
            if (renderer != null) {
                AppLog.debug("光标2");
                try {
                    // coord[0] is the bar offset within the window and coord[1] the y value. An
                    // exception during conversion is caught and logged, so the remaining panels
                    // are still processed.
                    double[] coord = renderer.pixelToValueWithOffsetDefault(position[0], position[1]);
                    int index = (int) coord[0];
                    AppLog.debug("光标3");

                    // Updates happen only when both the bar offset and the y value differ from the
                    // stored pair; when either matches, the pair is stored and nothing is redrawn.
                    if ((lastCursorIndex != index && lastCursorValue != coord[1])) {
                        int dataIndex = getPosition() + ((int) coord[0]);
                        AppLog.debug("光标3=" + coord[0] + "     " + getDrawCount());
                        if (dataIndex < getAllDataSize()) {

                            if (i == 0) {
                                if (chartViewListener != null) {
                                    chartViewListener.onIndexChanged(dataIndex);
                                    AppLog.debug("光标4");
                                }

                            }

                        }
                        lastTouchPoint[0] = position[0];
                        AppLog.debug("光标5");
                        int displayIndex = getPosition() + (int) coord[0];
                        // Clamps to the last real bar or the window start. With position 195, 250
                        // bars and an offset of 58, the index 253 becomes 249 and the offset
                        // becomes 250 - 195 - 1 = 54.
                        if (displayIndex >= getTimeAxis().size()) {
                            displayIndex = (getTimeAxis()).size() - 1;
                            coord[0] = (getTimeAxis()).size() - getPosition() - 1;
                        } else {
                            if (coord[0] < 0) {
                                displayIndex = getPosition();
                                coord[0] = 0;
                            }
                        }
                        if (plot.getListener() != null) {
                            plot.getListener().onRange(displayIndex, coord[0], coord[1], plot);
                        }
                        updateLabels(displayIndex);
                        refreshPanels();
                        refresh();

                    } else {
                        lastCursorIndex = index;
                        lastCursorValue = coord[1];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLog.debug("光标出错！");
                    e.printStackTrace();
                }
            }
            i++;
        }
    }

    /**
     * Flushes pending batched drawing, gives each panel the current count, position and total, and
     * flushes again. Resetting chartBitmapDirty makes the next frame redraw the cached chart.
     */
    public void redrawPanels() {
        chartBitmapDirty = false;
        DrawBatch.instance().flush();
        for (StockChartOverlay chartLayer : chartPanels) {
            chartLayer.measure(getDrawCount(), getPosition(), getAllDataSize());
        }
        DrawBatch.instance().flush();
    }

    public void setPointWidth(float pointWidth) {
        this.pointWidth = pointWidth;
    }

    public void setTimeAxis(TimeAxis<String, AxisPoint> timeAxis) {
        this.timeAxis = timeAxis;
    }

    public Vector<StockChartOverlay> getChartPanels() {
        return chartPanels;
    }

    public OnIndexChangeListener getChartViewListener() {
        return chartViewListener;
    }

    public void setOnChartViewListener(OnIndexChangeListener chartViewListener) {
        this.chartViewListener = chartViewListener;
    }

    public int getDrawCount() {
        return drawCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public float getPointWidth() {
        return pointWidth;
    }

    public int getPosition() {
        return position;
    }

    public int getRightSpace() {
        return rightSpace;
    }


    public void setRightSpace(int rightSpace) {
        this.rightSpace = rightSpace;
    }

    public void setShowFrame(boolean showFrame) {
        this.showFrame = showFrame;
    }


    public TimeAxis<String, AxisPoint> getTimeAxis() {
        return timeAxis;
    }

    public OnPointSelectedListener getInputTextListener() {
        return inputTextListener;
    }

    public void setInputTextListener(OnPointSelectedListener inputTextListener) {
        this.inputTextListener = inputTextListener;
    }

    public MagnifierBase getMagnifier() {
        return magnifier;
    }

    public void setMagnifier(MagnifierBase magnifier) {
        this.magnifier = magnifier;
    }


    /**
     * Turns detector callbacks into drags and flings of the bar window.
     */
    public class GestureListener implements GestureDetector.OnGestureListener {

        /**
         * Returning true keeps the detector tracking the gesture, so scroll and fling callbacks
         * follow.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        /**
         * While a guide line holds the touch, a fling runs or the cursor is shown, only the
         * position is recorded.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if (magnifierTouched) {
                return true;

            }
            if (e1 != null && e2 != null) {
                if (isFlinging || isCursorVisible()) {
                    lastScrollPosition = position;
                    return true;
                }

                isScrolling = true;
                // Uses the total distance from the down event, not the step distance, so the
                // result is anchored to startPosition. With space 10, a start of 196 and a 35 px
                // drag to the right, the position becomes (1960 - 35) / 10 = 192, showing earlier
                // bars.
                float diff = e2.getX() - e1.getX();
                if (getDrawCount() == 0) {
                    return true;
                }

                int plotWidth = viewWidth - margins[0] - margins[2];
                float space = plotWidth / getDrawCount();
                if (space != 0) {
                    setPosition((int) ((startPosition * space - diff) / space));
                }
                if (getPosition() > getAllDataSize() - getDrawCount()) {
                    setPosition(getAllDataSize() - getDrawCount());
                }
                if (getPosition() != lastScrollPosition) {
                    lastScrollPosition = getPosition();
                    if (chartViewListener != null && position == 0) {
                        chartViewListener.onIndexCheck(position);
                    }
                    // Reaching bar 0 sets atStart and stops any fling, so no fling carries on at
                    // the left edge.
                    if (getPosition() == 0) {

                        atStart = true;
                        chartScroller.abortAnimation();
                    }
                    redrawPanels();
                    refresh();
                }

            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            AppLog.debug("开始了-我长按了吗？");
        }

        /**
         * Starts an unbounded fling from 0 with the x velocity negated, unless the cursor is shown
         * or the window is already at bar 0; isFlinging is set in every case.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            isFlinging = true;
            if (!isCursorVisible() && getPosition() != 0) {
                chartScroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE,
                        Integer.MIN_VALUE, Integer.MAX_VALUE);
            }

            return true;
        }
    }
}
