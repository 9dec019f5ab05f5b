/*
 * Stacks chart panels vertically in one view and, in edit mode, lets the user resize them by
 * dragging the dividers, reorder them by dragging a whole panel, and tap handle circles drawn
 * right of each panel's bounds. Layout lives in rects, one Rect per panel taken from its
 * getArea(), with anchorPoints as divider positions and snapshots as bitmap slices cut from the
 * listener's full image. onTouchEvent records lastTouchY and enters divider-drag or panel-move
 * state, applies each move through moveDivider or movePanel, and commits on release. setPanelList
 * or onSizeChanged must run layoutPanels first, since the other methods index rects, snapshots and
 * panels in parallel.
 */
package com.talvirex.chart.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.talvirex.sdk.view.chart.core.renderer.DefaultRenderer;

import app.chart.style.ChartStyle;
import app.chart.ui.StockChartOverlay;
import app.indicator.EngineBase;
import log.AppLog;
import app.chart.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ChartViewUtil extends View implements GestureDetector.OnGestureListener {
    public Context context;
    public Paint movePaint;
    public LayoutMode layoutMode = LayoutMode.MODE_A;
    public int width;
    public int height;
    /**
     * Panels in top-to-bottom order; rects, snapshots and anchorPoints are indexed in step with
     * it, and reorderPanels permutes it in place on release.
     */
    public Vector<StockChartOverlay> panels;
    public boolean editMode;
    public ChartViewListener listener;
    public Paint selectedFramePaint, draggedFramePaint;
    public Bitmap cachedBitmap;
    /**
     * One Rect per panel, each the object returned by that panel's getArea(); the layout methods
     * call set() on these objects instead of replacing them, and splitBitmap shares them with the
     * snapshots.
     */
    public List<Rect> rects = new ArrayList<>();//每个面板的位置
    /**
     * Divider positions as {x, y}, one fewer than the panels: each y is the bottom of a panel
     * other than the last.
     */
    public List<float[]> anchorPoints = new ArrayList<>();//锚点集合
    public Paint dividerPaint;
    /**
     * True from a press within 10dp of an anchor until release or a tap; while set, moves resize
     * the two panels around dividerIndex.
     */
    public boolean isDraggingDivider = false;
    public GestureDetector gestureDetector;//手势识别器
    public Paint handlePaint;//操作珠
    public float[] tempPoint = new float[2];
    /**
     * During a drag their list order and rects follow the slots, while rects and panels are only
     * reordered on release.
     */
    public List<PanelSnapshot> snapshots = new ArrayList<>();//裁剪后的图
    /**
     * Set by a press on a panel outside the handle strip; cleared on release, on a tap or by
     * setIsToEdit.
     */
    public boolean isMovingPanel = false;//是否移动面板
    /**
     * movePanel steps this by one on each swap, and onDraw skips this snapshot when drawing the
     * still ones.
     */
    public int controlIndex = -1;//当前操作的面板索引
    /**
     * Follows the finger's dy, not the slot, so the dragged slice can sit between slots.
     */
    public float movingTop = -1f;//当前操作的面板拖动时位置
    /**
     * Copy of the dragged panel's rect made on the first movePanel call of a gesture and used for
     * its height; ACTION_UP resets it to null so the next drag copies afresh.
     */
    public Rect movingRect;//当前操作的面板的位置
    public Matrix matrix = new Matrix();
    /**
     * downY seeds lastTouchY, so the first move's dy is measured from the press.
     */
    public float downX, downY;
    /**
     * Compared with controlIndex on release: a difference means the order changed and
     * reorderPanels must run.
     */
    public int fromIndex;//被移动面板的初始索引
    public float lastTouchX;
    /**
     * moveDivider and movePanel take dy as the new y minus this, so it must follow each handled
     * event.
     */
    public float lastTouchY;
    public Vibrator vibrator;
    /**
     * Index i names the divider between panel i and panel i + 1; -1 outside a drag.
     */
    public int dividerIndex = -1;//可拖拽分隔线的索引
    /**
     * When true a press off the anchors is consumed without starting a panel move, leaving only
     * divider drags and taps.
     */
    public boolean longPressToMove = false;//为true时按下不进入面板移动

    public ChartViewUtil(Context context) {
        this(context, null, -1);
    }

    public ChartViewUtil(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ChartViewUtil(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();

    }

    /**
     * Creates the gesture detector and the edit-mode paints; stroke widths and radii come from dp
     * so they scale with screen density.
     */
    public final void initPaints() {
        gestureDetector = new GestureDetector(context, this);
        matrix.setScale(1f, 1.2f);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        selectedFramePaint = new Paint();//绘制边框
        selectedFramePaint.setStyle(Paint.Style.STROKE);  //选中面板边框
        selectedFramePaint.setStrokeWidth(DisplayUtil.dpToPx(context, 2));
        selectedFramePaint.setColor(Color.DKGRAY);

        draggedFramePaint = new Paint();//拖拽面板以后边框
        draggedFramePaint.setStyle(Paint.Style.STROKE);
        draggedFramePaint.setStrokeWidth(DisplayUtil.dpToPx(context, 2));
        draggedFramePaint.setColor(Color.BLUE);

        handlePaint = new Paint();
        handlePaint.setAntiAlias(true);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setStrokeWidth(DisplayUtil.dpToPx(context, 2));
        handlePaint.setColor(Color.BLUE);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setColor(Color.DKGRAY);
        dividerPaint.setStrokeWidth(DisplayUtil.dpToPx(context, 1));

        movePaint = new Paint();
        movePaint.setStyle(Paint.Style.STROKE);
        // Alpha 125 of 255 draws the dragged slice about half transparent over the still panels.
        movePaint.setAlpha(125);
    }

    public void reset() {
    }

    /**
     * 把大图切分成多张图
     **/
    public final void splitBitmap(Bitmap bitmap) {
        // Needs snapshots to have at least as many entries as rects, which layoutPanels and
        // relayoutExcept ensure by adding one per panel; each snapshot takes the same Rect object
        // as rects, so later set() calls on either move both.
        for (int i = 0; i < rects.size(); i++) {
            Rect rect = rects.get(i);
            PanelSnapshot panelSnapshot = snapshots.get(i);
            panelSnapshot.rect = rect;
            // The last slice runs to the bitmap's bottom, so rows left over by integer layout
            // travel with the last panel; rects ending at 998 in a 1000-row image give it 2 extra
            // rows.
            if (i == rects.size()-1) {
                panelSnapshot.bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), bitmap.getHeight() - rect.top);
            } else {
                panelSnapshot.bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
            }
        }
    }

    /**
     * 计算锚点（可拖动的分隔线）位置
     */
    public final void computeAnchorPoints() {
        // Rebuilds anchors by stacking heights from y = 0 instead of reading each top, so the
        // result matches only while the panels abut from the top; x is half the view width.
        anchorPoints.clear();
        float currentY = 0;
        for (int i = 0; i < rects.size(); i++) {
            RectF rectF1 = new RectF(0, currentY, width, currentY + rects.get(i).height());
            // The last panel gets no anchor, since its bottom is the view edge rather than a
            // divider.
            if (i < rects.size() - 1) {
                anchorPoints.add(new float[]{rectF1.right / 2, rectF1.bottom});
            }
            currentY += rects.get(i).height();
        }
    }


    //按各面板累计高度计算锚点位置
    public final void computeStackedAnchors() {
        // Same stacking as computeAnchorPoints, but x is half of each rect's right edge, which is
        // half the width while rects span the full width as the layout methods set them.
        anchorPoints.clear();
        int currentY = 0;
        for (int i = 0; i < rects.size(); i++) {
            Rect r = rects.get(i);
            currentY += r.height();
            if (i < rects.size() - 1) {
                anchorPoints.add(new float[]{r.right / 2, currentY});
            }
        }
    }

    /**
     * 正在给定的画布上来绘制 View
     *
     * @param canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Outside edit mode only super.onDraw runs.
        if (editMode) {
            //移动一个操作中面板的效果跟随手指
            if (isMovingPanel) {
                AppLog.log("currControlPanelIndex==" + controlIndex);
                //绘制静止的分图
                for (int i = 0; i < snapshots.size(); i++) {
                    PanelSnapshot snapshot = snapshots.get(i);
                    if (i != controlIndex) {
                        canvas.drawBitmap(snapshot.bitmap, 0, snapshot.rect.top, null);
                    }
                }
                Bitmap controlBitmap = snapshots.get(controlIndex).bitmap;//操作中面板的图
                // The dragged slice is drawn last at movingTop, so it lies over the others, with a
                // frame of its own size.
                canvas.drawBitmap(controlBitmap, 0, movingTop, movePaint);
                Rect movingRect = new Rect(0, (int) movingTop, controlBitmap.getWidth(), (int) movingTop + controlBitmap.getHeight());
                canvas.drawRect(movingRect, selectedFramePaint);
            }
            if (!isMovingPanel) {
                // Anchor i is paired with panel i, so each divider line spans the upper panel's
                // bounds, leaving a 12dp gap around the 6dp circle at the anchor.
                for (int i = 0; i < anchorPoints.size(); i++) {
                    float[] point = anchorPoints.get(i);
                    //面板
                    StockChartOverlay panel = panels.get(i);
                    Rect rect = panel.getBounds();
                    panel.getArea();
                    canvas.drawLine(rect.left, point[1], (int) point[0] - DisplayUtil.dpToPx(context, 6), point[1], dividerPaint);
                    canvas.drawLine((int) point[0] + DisplayUtil.dpToPx(context, 6), point[1], rect.right, point[1], dividerPaint);
                    //绘制按钮
                    canvas.drawCircle(point[0], point[1], DisplayUtil.dpToPx(context, 6), dividerPaint);
                }
                // Handles sit in the strip between a panel's bounds right and its area right, at
                // the strip's middle: a red one at mid-height and a gray one on the bottom edge.
                for (int i = 0; i < rects.size(); i++) {
                    Rect r = panels.get(i).getArea();
                    Rect mainRect = panels.get(i).getBounds();
                    //drawTool
                    handlePaint.setColor(Color.RED);
                    canvas.drawCircle((mainRect.right + r.right) / 2, r.top + r.height() / 2, DisplayUtil.dpToPx(context, 10), handlePaint);
                    handlePaint.setColor(Color.DKGRAY);
                    // The last panel's gray handle is raised 10dp, one radius, so it stays inside
                    // the view instead of being cut at the bottom edge.
                    if (i == rects.size() - 1) {
                        canvas.drawCircle((mainRect.right + r.right) / 2, r.bottom - DisplayUtil.dpToPx(context, 10), DisplayUtil.dpToPx(context, 10), handlePaint);
                    } else {
                        canvas.drawCircle((mainRect.right + r.right) / 2, r.bottom, DisplayUtil.dpToPx(context, 10), handlePaint);
                    }
                    //再画一个白色的十字
                    handlePaint.setColor(Color.WHITE);
                    int centerX =  (mainRect.right + r.right) / 2, centerY = r.top + r.height() / 2;
                    // 45度角的余弦值约为0.707
                    float radius = (float) (DisplayUtil.dpToPx(context, 7) * Math.cos(Math.PI / 4));
                    // 计算四个端点坐标
                    float topY = centerY - radius;
                    float bottomY = centerY + radius;
                    float leftX = centerX - radius;
                    float rightX = centerX + radius;

                    // 绘制两条线来形成交叉点
                    canvas.drawLine(leftX, topY, rightX, bottomY, handlePaint);
                    canvas.drawLine(leftX, bottomY, rightX, topY, handlePaint);

                    // White plus on the gray handle with 7dp arms, centred like the handle; for
                    // the last panel 17dp and 3dp are the 10dp lift plus and minus 7dp.
                    if (i == rects.size() - 1) {
                        canvas.drawLine((mainRect.right + r.right) / 2 - DisplayUtil.dpToPx(context, 7), r.bottom - DisplayUtil.dpToPx(context, 10), (mainRect.right + r.right) / 2 + DisplayUtil.dpToPx(context, 7), r.bottom - DisplayUtil.dpToPx(context, 10), handlePaint);
                        canvas.drawLine((mainRect.right + r.right) / 2, r.bottom - DisplayUtil.dpToPx(context, 17), (mainRect.right + r.right) / 2, r.bottom - DisplayUtil.dpToPx(context, 3), handlePaint);
                    } else {
                        canvas.drawLine((mainRect.right + r.right) / 2 - DisplayUtil.dpToPx(context, 7), r.bottom, (mainRect.right + r.right) / 2 + DisplayUtil.dpToPx(context, 7), r.bottom, handlePaint);
                        canvas.drawLine((mainRect.right + r.right) / 2, r.bottom - DisplayUtil.dpToPx(context, 7), (mainRect.right + r.right) / 2, r.bottom + DisplayUtil.dpToPx(context, 7), handlePaint);
                    }
                }
            }
        }
    }


    /**
     * 当前View大小变化时的回调
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        AppLog.log("onSizeChanged方法=======" + width + "==" + height);
        // A first rect with nonzero height means a layout exists, so old heights are scaled to the
        // new size and keep any divider drags; otherwise the default split is built.
        if (rects.size() > 0 && rects.get(0).height() != 0) {
            layoutProportionally();
        } else {
            layoutPanels();
        }
    }

    /**
     * 在 View 上触摸时回调
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside edit mode every event returns false, so the view does not take the gesture.
        if (editMode) {
            // Returns true here for a tap, since onSingleTapUp returns true while onDown, onScroll
            // and onFling return false; a tap is then handled there and its ACTION_UP skips the
            // switch below.
            if (gestureDetector.onTouchEvent(event)) return true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    AppLog.log("ACTION_DOWN======");
                    downX = event.getX();
                    downY = event.getY();
                    // lastTouchY starts at the press point, so the first ACTION_MOVE gets its dy
                    // from there.
                    lastTouchY = downY;

                    // isOnAnchor only says some anchor is near; the loop finds which one with the
                    // same 10dp radius, so the first in order wins when two are close.
                    if (isOnAnchor(downX, downY)) {
                        for (int i = 0; i < anchorPoints.size(); i++) {
                            float[] anchor = anchorPoints.get(i);
                            // 使用欧氏距离公式计算触摸点与锚点的距离
                            double distance = Math.sqrt(Math.pow(Math.abs(anchor[0] - downX), 2) + Math.pow(Math.abs(anchor[1] - downY), 2));
                            if (distance <= DisplayUtil.dpToPx(context, 10)) {
                                isDraggingDivider = true;
                                dividerIndex = i;
                                invalidate();
                                return true;
                            }
                        }
                    }
                    if (longPressToMove) return true;//需要长按移动的话拖拽到指定位置就不做操作了
                    Rect rect = panels.get(0).getBounds();//第一个面板
                    // Presses at or right of the first panel's bounds fall in the handle strip and
                    // are left to onSingleTapUp.
                    if (downX >= rect.right) return true;//落点不在第一块面板上面
                    if (panels.size() <= 1) return true;//只有单个面板不支持移动
                    // The panels stack from y = 0 across the full width, so a press below the last
                    // one, in rows left over from integer layout, lies on no panel.
                    if (downY >= rects.get(rects.size() - 1).bottom) return true;//落点不在任何面板上
                    // From here a panel move starts: the full image is cut into slices before any
                    // geometry changes, and the host is told editing is paused while the slice is
                    // dragged.
                    isMovingPanel = true;
                    if (listener != null) {
                        Bitmap bitmap = listener.getFullBitmap();
                        splitBitmap(bitmap);//裁剪图片得到每个小图，锁定当前操作的面板索引
                        listener.onEditStateChanged(false);
                    }
                    // fromIndex keeps the pressed panel for the commit on release, while
                    // controlIndex moves with each swap.
                    for (int i = 0; i < panels.size(); i++) {
                        Rect cRect = rects.get(i);
                        if (cRect.contains((int) downX, (int) downY)) {
                            controlIndex = i;
                            fromIndex = i;
                            movingTop = cRect.top;//记录被移动面板的初始top
                            break;
                        }
                    }
                    invalidate();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    AppLog.log("ACTION_MOVE======");
                    event.getX();
                    float moveY = event.getY();
                    // Only the finger is limited: it must stay at least 20dp below the upper
                    // panel's top and 20dp above the lower panel's bottom, so a finger 15dp below
                    // that top is ignored.
                    if (isDraggingDivider) {
                        Rect upPanel = rects.get(dividerIndex);
                        Rect downPanel = rects.get(dividerIndex + 1);
                        // 限定拖动范围，防止某个面板高度为0
                        if (moveY >= upPanel.top + DisplayUtil.dpToPx(context, 20) && moveY <= downPanel.bottom - DisplayUtil.dpToPx(context, 20)) {
                            moveDivider(moveY);
                            computeStackedAnchors(); // 重新计算锚点位置
                            if (listener != null) listener.onDataChanged();
                            invalidate();
                        }
                        // Set even when a step is rejected, so motion outside the band is dropped;
                        // a finger at the band edge going 30px out and back moves the divider 30px
                        // away from it.
                        lastTouchY = moveY;  // 更新最后触摸位置
                        return true;
                    } else if (isMovingPanel) {
                        // 计算移动的差值
                        movePanel(moveY);//把移动中的图片跟随手指高度，再聚焦面板，切换焦点
                        invalidate();
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    AppLog.log("ACTION_UP======");
                    // The final y is applied without the band check, then the host is notified and
                    // slices are recut from a fresh image so they match the new heights.
                    if (isDraggingDivider) {
                        moveDivider(event.getY());
                        if (listener != null) {
                            listener.onDataChanged();
                            Bitmap bitmap = listener.getFullBitmap();
                            if (bitmap != null) {
                                splitBitmap(bitmap);
                            }
                        }
                    }
                    if (isMovingPanel) {
                        //只有在释放时更改dataset
                        if (controlIndex != fromIndex) {
                            reorderPanels();
                            computeAnchorPoints();
                        }
                        if (listener != null) {
                            listener.onDataChanged();
                            listener.onEditStateChanged(true);
                            Bitmap bitmap = listener.getFullBitmap();
                            if (bitmap != null) {
                                splitBitmap(bitmap);
                            }
                        }
                        isMovingPanel = false;
                    }
                    // Drag state resets on every release, including movingRect, so the next
                    // movePanel copies the rect again.
                    isDraggingDivider = false;
                    movingRect = null;
                    dividerIndex = -1;
                    invalidate();
                    break;
            }
        }
        return false;
    }

    /**
     * Fires at most one handle callback: the red mid handle, checked only with more than one
     * panel, calls onHandleTapped, and the gray bottom handle calls onPanelTapped. A tap that hits
     * no handle and lies left of the first panel's bounds right goes to the listener's
     * onSingleTapUp.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        boolean isConsume = false;
        for (int i = 0; i < rects.size(); i++) {
            Rect drawingRect = rects.get(i);
            Rect normalRect = panels.get(i).getBounds();
            if (rects.size() > 1) {
                if (isWithinCircle(x, y, new float[]{(drawingRect.right + normalRect.right) / 2, drawingRect.top + drawingRect.height() / 2}, DisplayUtil.dpToPx(context, 10))) {
                    isConsume = true;
                    if (listener != null) {
                        listener.onHandleTapped(i);
                        invalidate();
                    }
                    break;
                }
            }
            // Uses the same centres onDraw draws the gray handle at, including the 10dp lift for
            // the last panel.
            if (i != rects.size() - 1) {
                if (isWithinCircle(x, y, new float[]{(drawingRect.right + normalRect.right) / 2, drawingRect.bottom}, DisplayUtil.dpToPx(context, 10))) {
                    isConsume = true;
                    if (listener != null) {
                        listener.onPanelTapped(i);
                        invalidate();
                    }
                    break;
                }
            } else {
                if (isWithinCircle(x, y, new float[]{(drawingRect.right + normalRect.right) / 2, drawingRect.bottom - DisplayUtil.dpToPx(context, 10)}, DisplayUtil.dpToPx(context, 10))) {
                    isConsume = true;
                    if (listener != null) {
                        listener.onPanelTapped(i);
                        invalidate();
                    }
                    break;
                }
            }
        }
        if (!isConsume && x < panels.get(0).getBounds().right && listener != null) {
            listener.onSingleTapUp(event);
        }
        // Any tap ends a divider drag and panel-move mode, and turns edit state back on; the
        // detector consumes the release, so ACTION_UP does not reset them.
        isDraggingDivider = false;
        if (isMovingPanel) {//点击任意以后取消移动状态
            isMovingPanel = false;
            if (listener != null) listener.onEditStateChanged(true);
            invalidate();
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public LayoutMode getLayoutMode() {
        return layoutMode;
    }

    public boolean isEditMode() {
        return editMode;
    }


    /**
     * Host callbacks: getFullBitmap must return an image of the whole view laid out as rects
     * describe, since splitBitmap cuts it by those rects; the Bitmap results of the two tap
     * callbacks are ignored by this class.
     */
    public interface ChartViewListener {
        void onDataChanged();

        void onEditStateChanged(boolean isEdit);

        Bitmap onPanelTapped(int i);

        Bitmap onHandleTapped(int i);

        boolean onSingleTapUp(MotionEvent event);

        Bitmap getPanelBitmap(int width, int height);

        Bitmap getFullBitmap();

        Bitmap getRegionBitmap(int fromIndex, int controlIndex, Rect fromRect, Rect controlRect);
    }

    /**
     * Gives the updated panel a slot between its neighbours while keeping the other panels'
     * heights; see relayoutExcept.
     */
    public void onPanelUpdated(int index, StockChartOverlay panel) {
        relayoutExcept(index);
    }


    /**
     * Before the first onSizeChanged width is 0 and layout waits for the size; afterwards a new
     * list is laid out at once, discarding earlier rects and snapshots.
     */
    public void setPanelList(Vector<StockChartOverlay> panels) {
        this.panels = panels;
        if (width != 0) {
            layoutPanels();//初始化分隔线锚点位置
        }
    }

    //判断指定点是否在锚点附近
    public final boolean isOnAnchor(float x, float y) {
        // True if the point lies within 10dp, in straight-line distance, of any anchor.
        for (float[] point : anchorPoints) {
            double distance = Math.sqrt(Math.pow(Math.abs(point[0] - x), 2) + Math.pow(Math.abs(point[1] - y), 2));
            if (distance <= DisplayUtil.dpToPx(context, 10)) {//加10dp误差容错处理
                return true;
            }
        }
        return false;
    }

    public void layoutPanels() {
        // Rebuilds rects, snapshots and anchors from scratch, one per panel, stacked from y = 0
        // across the full width; a null panel list leaves all three empty.
        snapshots.clear();
        anchorPoints.clear();
        rects.clear();
        if (panels == null) return;
        int currentY = 0;
        int h = 0;
        int mainHeight = 0;
        if (panels.size() == 1) {
            h = (int) ChartStyle.chartWidth;
        }
        for (int i = 0; i < panels.size(); i++) {
            Rect rect = panels.get(i).getArea();
            rects.add(rect);
            //面板快照化，面板的位置，面板的图片
            PanelSnapshot snapshot = new PanelSnapshot();
            snapshots.add(snapshot);
            if (i == 0) {
                if (layoutMode == LayoutMode.MODE_A) {
                    // MODE_A gives the first panel 2/(n+1) of the height and splits the rest
                    // evenly: height 1000 with 4 panels gives 400, then 200 each; MODE_B gives it
                    // ChartStyle.chartWidth and splits the remainder.
                    h = height * 2 / (panels.size() + 1);//主图占总高度的2/(n+1)
                } else {
                    h = (int) ChartStyle.chartWidth;
                }
                if (panels.size() == 1) {//只有主图的时候，h为整个高度
                    h = height;
                }
                mainHeight = h;
            } else {
                if (layoutMode == LayoutMode.MODE_A) {
                    h = (height - mainHeight) / (panels.size() - 1);
                } else {
                    h = (height - (int) ChartStyle.chartWidth) / (panels.size() - 1);
                }
            }
            // Integer division can leave rows under the last panel: 1001 over 3 panels in MODE_A
            // gives 500, 250, 250 and one spare row, which onTouchEvent and splitBitmap allow for.
            rect.set(0, currentY, width, currentY + h);
            if (i < panels.size() - 1) {
                anchorPoints.add(new float[]{rect.right / 2, rect.bottom});
            }
            currentY += h;
        }
    }

    public final void relayoutExcept(int index) {
        // Panels above index keep their heights stacked from the top, except the first, which
        // loses 1/(n+1) of its own height; the panel after index starts height/(n+1) below the
        // panel before index, later ones stack below and the last ends at the view height; then
        // panel index fills the space between its neighbours. With index 0 at least two panels are
        // needed, as rects.get(1) is read.
        anchorPoints.clear();
        snapshots.clear();
        rects.clear();
        int totalRects = panels.size();
        for (int i = 0; i < totalRects; i++) {
            //面板快照化，面板的位置，面板的图片
            PanelSnapshot snapshot = new PanelSnapshot();
            snapshots.add(snapshot);
            Rect rect = panels.get(i).getArea();
            rects.add(i, rect);
            int h;
            if (i != index) {
                //重新排列其他面板
                h = rect.height() / (totalRects + 1);
                if (i < index) {
                    if (i == 0) {
                        rect.set(rect.left, 0, rect.right, rect.bottom - h);
                    } else {
                        // Stacks on the bottom of the previous panel's area, read through
                        // getArea(), so placement runs top to bottom.
                        Rect temp = panels.get(i - 1).getArea();
                        rect.set(rect.left, temp.bottom, rect.right, temp.bottom + rect.height());
                    }
                } else {
                    if (i == index + 1) {
                        // Height 1000 with 3 panels leaves a gap of 250 for the updated panel.
                        int gap = height / (totalRects + 1);//整体高度的1/(n+1)
                        // The gap starts at the top edge when the updated panel is the first one.
                        int top = index == 0 ? 0 : panels.get(index - 1).getArea().bottom;
                        rect.set(rect.left, top + gap, rect.right, top + gap + rect.height());
                    } else if (i == totalRects - 1) {
                        Rect temp = panels.get(i - 1).getArea();
                        rect.set(rect.left, temp.bottom, rect.right, height);
                    } else {
                        Rect temp = panels.get(i - 1).getArea();
                        rect.set(rect.left, temp.bottom, rect.right, temp.bottom + rect.height());
                    }
                }
            }
        }
        // The updated panel spans full width from its upper neighbour's bottom, or 0, to its lower
        // neighbour's top, or the view height.
        if (index == 0) {
            rects.get(index).set(0, 0, width, rects.get(index + 1).top);
        } else {
            if (index == rects.size() - 1) {
                rects.get(index).set(0, rects.get(index - 1).bottom, width, height);
            } else {
                rects.get(index).set(0, rects.get(index - 1).bottom, width, rects.get(index + 1).top);
            }
        }
        for (int i = 0; i < rects.size(); i++) {
            Rect rect = rects.get(i);
            if (i < rects.size() - 1) {
                anchorPoints.add(new float[]{rect.right / 2, rect.bottom});
            }
        }
    }


    public final void layoutProportionally() {
        // Keeps the height ratios: heights 400, 200, 200 (total 800) in a view of 1200 become 600
        // and 300, then the last runs from 900 to 1200. The last panel takes whatever remains, so
        // rounding leaves no uncovered rows; onSizeChanged calls this only when the first rect has
        // nonzero height.
        int totalHeight = 0;
        for (int i = 0; i < rects.size(); i++) {
            totalHeight += rects.get(i).height();
        }
        for (int i = 0; i < rects.size(); i++) {
            Rect rect = rects.get(i);
            int h = height * rect.height() / totalHeight;//按照比例对面板高度转化
            if (i == 0) {
                rect.set(0, 0, width, h);
            } else {
                Rect temp = rects.get(i - 1);
                if (i == rects.size() - 1) {
                    rect.set(0, temp.bottom, width, height);
                    break;
                } else {
                    rect.set(0, temp.bottom, width, temp.bottom + h);
                }
            }
        }
        computeAnchorPoints();
    }

    public final void moveDivider(float moveY) {
        // Shifts the upper panel's bottom and the lower panel's top by dy while the outer edges
        // stay, so the pair's total height is unchanged: 0..400 and 400..600 with dy +50 become
        // 0..450 and 450..600. The caller updates lastTouchY.
        float dy = moveY - lastTouchY;
        Rect r1 = rects.get(dividerIndex);   // 上面面板
        new Rect(r1);
        r1.set(0, r1.top, width, (int) (r1.bottom + dy));

        Rect r2 = rects.get(dividerIndex + 1);    // 下面面板
        // The lower top is copied from the upper bottom after the int cast, so the two panels stay
        // joined without a gap.
        r2.set(0, r1.bottom, width, r2.bottom);
    }

    public final void movePanel(float newTouchY) {
        // The slice swaps with a neighbour once it passes that neighbour's middle: going down,
        // when its bottom passes the next slot's midpoint; going up, when its top passes the
        // previous slot's midpoint. The first panel cannot go above y = 0 and the last cannot go
        // below the view height; middle panels have no clamp.
        float dy = newTouchY - lastTouchY;

        //此刻被操作面板信息
        PanelSnapshot controlSnapshot = snapshots.get(controlIndex);
        //获取被操作面板的当前位置信息
        if (movingRect == null) {
            movingRect = new Rect(controlSnapshot.rect);
            movingTop = movingRect.top;
        }
        PanelSnapshot snapshotB1;//下一面板的快照
        Rect oldControlRect;
        Rect oldB1Rect;
        if (controlIndex == 0) {//被移动的是最上面一块  向下移
            if (dy >= 0) {//向下滑
                movingTop += dy;
                //被移动面板的位置向下滑过分图的一半
                snapshotB1 = snapshots.get(controlIndex + 1);
                if ((movingTop + movingRect.height()) > ((snapshotB1.rect.top + snapshotB1.rect.bottom) / 2)) {
                    //切换表面板位置
                    AppLog.log("触发了换位置的条件=======");
                    // Copies are made first because the set() calls change these Rect objects in
                    // place, and after splitBitmap they are the entries of rects, so each swap
                    // also moves the rects reorderPanels later hands to the panels.
                    PanelSnapshot originPS = snapshots.get(controlIndex);    // 获取当前控制面板的快照
                    PanelSnapshot originPS1 = snapshots.get(controlIndex + 1);    // 获取下一个面板的快照

                    //先记录数据
                    oldControlRect = new Rect(originPS.rect);    // 复制当前控制面板的矩形数据
                    oldB1Rect = new Rect(originPS1.rect);    // 复制等待交换的下一面板的矩形数据

                    // Control 0..300 and next 300..450 become control 150..450 and next 0..150, so
                    // the pair fills the same span in the new order.
                    originPS.rect.set(oldControlRect.left, oldControlRect.top + oldB1Rect.height(), oldControlRect.right, oldControlRect.top + oldB1Rect.height() + oldControlRect.height());    // 交换矩形
                    originPS1.rect.set(oldB1Rect.left, oldControlRect.top, oldB1Rect.right, oldControlRect.top + oldB1Rect.height());    // 更新交换后的矩形

                    // Swapping the entries keeps snapshots in slot order, so onDraw draws each
                    // still slice at its new top and controlIndex names the dragged slice's new
                    // slot.
                    snapshots.set(controlIndex, originPS1);    // 更新快照列表中的当前控制面板的快照
                    snapshots.set(controlIndex + 1, originPS);

                    controlIndex++;
                }
            } else {//向上滑
                // A step that would pass y = 0 is dropped whole, not cut at 0, so movingTop can
                // stop short of the top edge.
                if (movingTop + dy >= 0) {//防止上滑过头
                    movingTop += dy;
                }
            }
        } else if (controlIndex == rects.size() - 1) {//被移动的是最下面一块  向上移
            if (dy < 0) {//向上滑
                movingTop += dy;
                //被移动面板的位置向上滑过分图的一半
                PanelSnapshot snapshot0 = snapshots.get(controlIndex - 1);
                if (movingTop < ((snapshot0.rect.top + snapshot0.rect.bottom) / 2)) {
                    //切换表面板位置
                    PanelSnapshot originPS = snapshots.get(controlIndex);    // 获取当前控制面板的快照
                    PanelSnapshot originPS0 = snapshots.get(controlIndex - 1);    // 获取等待交换的上一面板的快照

                    //先记录数据
                    oldControlRect = new Rect(originPS.rect);    // 复制当前控制面板的矩形数据
                    oldB1Rect = new Rect(originPS0.rect);    // 复制等待交换的上一面板的矩形数据

                    // Mirror of the downward swap: upper 300..450 and control 450..650 become
                    // control 300..500 and upper 500..650.
                    originPS.rect.set(oldControlRect.left, oldB1Rect.top, oldControlRect.right, oldB1Rect.top + oldControlRect.height());    // 交换矩形
                    originPS0.rect.set(oldB1Rect.left, oldB1Rect.top + oldControlRect.height(), oldB1Rect.right, oldB1Rect.top + oldControlRect.height() + oldB1Rect.height());    // 更新交换后的矩形

                    snapshots.set(controlIndex, originPS0);    // 更新快照列表中的当前控制面板的快照
                    snapshots.set(controlIndex - 1, originPS);

                    controlIndex--;
                }

            } else {//向下滑
                // Steps that would carry the bottom past the view height are dropped whole.
                if (movingTop + (movingRect.height()) + (dy) > height) {//防止下滑过头
                    //不处理
                } else {
                    movingTop += dy;
                }
            }
        } else {
            // A middle panel can swap either way, repeating the end cases without their edge
            // clamps.
            if (dy < 0) {//向上滑
                movingTop += dy;
                //被移动面板的位置向上滑过分图的一半
                PanelSnapshot snapshot0 = snapshots.get(controlIndex - 1);
                if (movingTop < ((snapshot0.rect.top + snapshot0.rect.bottom) / 2)) {
                    //切换表面板位置
                    PanelSnapshot originPS = snapshots.get(controlIndex);    // 获取当前控制面板的快照
                    PanelSnapshot originPS0 = snapshots.get(controlIndex - 1);    // 获取等待交换的上一面板的快照

                    //先记录数据
                    oldControlRect = new Rect(originPS.rect);    // 复制当前控制面板的矩形数据
                    oldB1Rect = new Rect(originPS0.rect);    // 复制等待交换的上一面板的矩形数据

                    originPS.rect.set(oldControlRect.left, oldB1Rect.top, oldControlRect.right, oldB1Rect.top + oldControlRect.height());    // 交换矩形
                    originPS0.rect.set(oldB1Rect.left, oldB1Rect.top + oldControlRect.height(), oldB1Rect.right, oldB1Rect.top + oldControlRect.height() + oldB1Rect.height());    // 更新交换后的矩形

                    snapshots.set(controlIndex, originPS0);    // 更新快照列表中的当前控制面板的快照
                    snapshots.set(controlIndex - 1, originPS);

                    controlIndex--;
                }
            } else {//向下滑
                movingTop += dy;
                //被移动面板的位置向下滑过分图的一半
                snapshotB1 = snapshots.get(controlIndex + 1);
                if ((movingTop + movingRect.height()) > ((snapshotB1.rect.top + snapshotB1.rect.bottom) / 2)) {
                    //切换表面板位置
                    AppLog.log("触发了换位置的条件=======");
                    PanelSnapshot originPS = snapshots.get(controlIndex);    // 获取当前控制面板的快照
                    PanelSnapshot originPS1 = snapshots.get(controlIndex + 1);    // 获取等待交换的下一面板的快照

                    //先记录数据
                    oldControlRect = new Rect(originPS.rect);    // 复制当前控制面板的矩形数据
                    oldB1Rect = new Rect(originPS1.rect);    // 复制等待交换的下一面板的矩形数据

                    originPS.rect.set(oldControlRect.left, oldControlRect.top + oldB1Rect.height(), oldControlRect.right, oldControlRect.top + oldB1Rect.height() + oldControlRect.height());    // 交换矩形
                    originPS1.rect.set(oldB1Rect.left, oldControlRect.top, oldB1Rect.right, oldControlRect.top + oldB1Rect.height());    // 更新交换后的矩形

                    snapshots.set(controlIndex, originPS1);    // 更新快照列表中的当前控制面板的快照
                    snapshots.set(controlIndex + 1, originPS);

                    controlIndex++;
                }
            }
        }
        // Updated after every call, even for dropped steps, so the next dy is measured from this
        // event.
        lastTouchY = newTouchY;
        AppLog.log("currMovingPanelTop=====" + movingTop);
        AppLog.log("currControlPanelIndex=====" + controlIndex);
    }

    //移动面板以后面板列表更换位置 fromIndex---controlIndex
    public final void reorderPanels() {
        // Moves the panel at fromIndex to controlIndex and shifts each panel between them one step
        // toward fromIndex, its rect moving with it: [A,B,C] from 0 to 2 becomes [B,C,A], from 2
        // to 0 becomes [C,A,B]. Both end values are saved before any set() so neither is lost.
        List<StockChartOverlay> untouchedPanels = new ArrayList<>();
        List<Rect> untouchedRects = new ArrayList<>();
        //记录被移动的面板和落点位置的面板
        StockChartOverlay movingPanel = panels.get(fromIndex);
        StockChartOverlay anotherPanel = panels.get(controlIndex);
        Rect movingContent = rects.get(fromIndex);
        Rect anotherContent = rects.get(controlIndex);

        //fromPanel主动交换到需要落点的位置
        panels.set(controlIndex, movingPanel);
        rects.set(controlIndex, movingContent);
        //被动交换的面板内容的位置
        if (controlIndex > fromIndex) {
            int temp = fromIndex;
            while (temp < controlIndex) {
                temp++;
                if (temp == controlIndex) {
                    untouchedPanels.add(anotherPanel);
                    untouchedRects.add(anotherContent);
                } else {
                    untouchedPanels.add(panels.get(temp));
                    untouchedRects.add(rects.get(temp));
                }
            }
            //重新赋值，把被动交换的面板位置加上
            for (int i = 0; i < untouchedPanels.size(); i++) {
                panels.set(fromIndex + i, untouchedPanels.get(i));
                rects.set(fromIndex + i, untouchedRects.get(i));
            }
        } else {
            // Moving up, panels controlIndex to fromIndex-1 are gathered, the first as
            // anotherPanel, and written back starting at controlIndex+1.
            int temp = controlIndex;
            while (temp < fromIndex) {
                if (temp == controlIndex) {
                    untouchedPanels.add(anotherPanel);
                    untouchedRects.add(anotherContent);
                } else {
                    untouchedPanels.add(panels.get(temp));
                    untouchedRects.add(rects.get(temp));
                }
                temp++;
            }
            //重新赋值，把被动交换的面板位置加上
            for (int i = 0; i < untouchedPanels.size(); i++) {
                panels.set(controlIndex + i + 1, untouchedPanels.get(i));
                rects.set(controlIndex + i + 1, untouchedRects.get(i));
            }
        }

        // The rects already hold the slot coordinates movePanel gave them, so each panel just
        // receives the rect now at its index.
        for (int i = 0; i < panels.size(); i++) {
            StockChartOverlay panel = panels.get(i);
            //面板里面绘制的内容
            Rect rect = rects.get(i);
            panel.setArea(rect);
        }
    }


    public void setChartViewListener(ChartViewListener listener) {
        this.listener = listener;
    }

    public void setLayoutMode(LayoutMode layoutMode) {
        this.layoutMode = layoutMode;
    }

    /**
     * 设置图表是否编辑可移动
     *
     * @param isEdit
     */
    public void setIsToEdit(boolean isEdit) {
        // Cancels any panel move and sets each drawable's labels and axes using the panel's
        // selected flag, with false in edit mode and true outside it. A drawable with no chart or
        // no renderer ends the method at once, so later drawables keep their settings and no
        // invalidate is requested.
        editMode = isEdit;
        isMovingPanel = false;
        if (panels != null) {
            for (int i = 0; i < panels.size(); i++) {
                StockChartOverlay p = panels.get(i);
                List<EngineBase> drawables = p.getChildren();
                for (EngineBase drawable : drawables) {
                    if (drawable != null) {
                        if (drawable.getAbstractChart() == null) {
                            return;
                        }
                        DefaultRenderer renderer = drawable.getRenderer();
                        if (renderer == null) {
                            return;
                        }
                        if (isEdit) {
                            renderer.setShowLabels(p.isSelected(), false);
                            renderer.setShowAxes(p.isSelected(), false);
                        } else {
                            renderer.setShowLabels(p.isSelected(), true);
                            renderer.setShowAxes(p.isSelected(), true);
                        }
                    }
                }
            }
        }
        invalidate();
    }

    public void setBitmap(Bitmap curBitmap) {
        //切图
        splitBitmap(curBitmap);
        invalidate();
    }

    public boolean isLongPressToMove() {
        return longPressToMove;
    }

    public void setLongPressToMove(boolean longPressToMove) {
        this.longPressToMove = longPressToMove;
    }

    /**
     * Chooses how layoutPanels sizes the first panel.
     */
    public static enum LayoutMode {MODE_A, MODE_B}

    //判断触摸点是否落在圆周附近
    public final boolean isWithinCircle(float touchX, float touchY, float[] center, float radius) {
        // Measures distance from the circle's outline, not its inside: true within 5dp of the
        // radius either way, so with a 10dp radius a tap 12dp from the centre counts while one at
        // the exact centre, 10dp off the outline, does not.
        float tolerance = DisplayUtil.dpToPx(context, 5);
        double squaredDistance = Math.pow(touchX - center[0], 2) + Math.pow(touchY - center[1], 2);
        return Math.abs(Math.sqrt(squaredDistance) - radius) <= tolerance;
    }

    /**
     * A slice of the full image and the slot Rect it is drawn at; after splitBitmap that Rect is
     * the same object as the matching entry of rects.
     */
    public class PanelSnapshot {
        public Bitmap bitmap;
        public Rect rect;
    }
}
