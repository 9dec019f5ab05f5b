/*
 * Draws a rounded text button with a fixed caption line above it and an optional mask rectangle
 * behind it, and turns the host View's touch events into clicks for a ChartClickListener. attach
 * must run first to set the view, context and touchSlop. Through initPaints it also creates the
 * paints, the UnlockStyle and the bounds. Each drawButton call recomputes bounds from the style,
 * and onTouch hit-tests against those bounds. On a click the listener receives the object set with
 * setTag, not the button.
 */
package app.chart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;

import app.chart.listener.ChartClickListener;
import app.chart.util.DisplayUtil;

/**
 * 文本按钮
 */
public class UnlockButton implements OnGestureListener
{
    public View view;
    public Context context;

    public Paint borderPaint;
    public Paint fillPaint;
    public Paint textPaint;

    public ChartClickListener listener;

    /**
     * Null until attach; until then draw does nothing and setText is ignored.
     */
    public UnlockStyle style = null;
    public RectF bounds;

    public boolean pressed;
    public long pressTime = 0;
    public long releaseTime = 0;
    /**
     * Hit-area margin in pixels; attach replaces this initial 20 with 5 dp through
     * DisplayUtil.dpToPx.
     */
    public float touchSlop = 20;

    public boolean enabled = true;

    /**
     * Passed to the listener as the click source; null unless setTag was called.
     */
    public Object tag;

    public GestureDetector gestureDetector;
    /**
     * When non-null, drawButton paints this rectangle before the button; null means no mask is
     * drawn.
     */
    public RectF maskBounds = null;

    /**
     * @param enabled the enabled to set
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;

        // Requires attach first, since the whole view is invalidated.
        view.invalidate();
    }

    public void attach(View view)
    {
        this.view = view;
        this.context = view.getContext();
        this.touchSlop = DisplayUtil.dpToPx(context, 5f);

        initPaints();
    }

    public final void initPaints()
    {
        gestureDetector = new GestureDetector(view.getContext(), this);
        // A fresh UnlockStyle replaces any earlier one, so attaching again loses the text,
        // position and padding already set.
        this.style = new UnlockStyle();

        this.borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Style.STROKE);
        borderPaint.setStrokeWidth(DisplayUtil.dpToPx(context, 2f));
        borderPaint.setColor(Color.BLACK);
        borderPaint.setAlpha(100);

        this.fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Style.FILL);
        borderPaint.setStrokeWidth(DisplayUtil.dpToPx(context, 2f));
        borderPaint.setAlpha(100);

        this.textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Style.FILL);
        textPaint.setColor(Color.BLACK);

        bounds = new RectF();
    }

    /**
     * Bounds start at the style position and span the measured text plus padding. Example:
     * position (0, 100), text 80 by 14 px and padding 3 px on each side give (0, 100, 86, 120).
     * The caption line drawn above is not included, so it lies outside the hit area.
     */
    public final void updateBounds()
    {
        Rect r = new Rect();
        float[] ft = style.getPosition();
        textPaint.getTextBounds(style.getText(), 0, style.getText().length(), r);
        bounds.set(ft[0], ft[1], ft[0] + r.width() + style.getPaddingLeft() + style.getPaddingRight(), ft[1] + r.height() + style.getPaddingTop() + style.getPaddingBottom());
    }

    public void draw(Canvas canvas)
    {
        if (style == null)
            return;
        drawButton(canvas);
    }

    public final void drawButton(Canvas canvas)
    {
        // A disabled button draws nothing, including the mask and the caption.
        if (!enabled)
            return;

        // When pressed, the border and fill use Color.GRAY. Only the unpressed branch sets
        // textPaint's colour, and that paint colours the caption line, not the button text.
        if (pressed)
        {
            borderPaint.setColor(Color.GRAY);
            fillPaint.setColor(Color.GRAY);
        }
        else
        {
            borderPaint.setColor(Color.parseColor("#DAA520"));
            fillPaint.setColor(Color.parseColor("#DAA520"));
            textPaint.setColor(style.getTextColor());
        }


        // The mask is drawn first so the button sits on top of it. It is placed by maskBounds
        // alone, shares the button's corner radius and gets a new Paint on each draw.
        if(maskBounds != null){
            Paint maskPaint = new Paint();
            maskPaint.setColor(Color.parseColor("#DCDCDC"));
            canvas.drawRoundRect(maskBounds, style.getRadius(), style.getRadius(), maskPaint);
        }

        textPaint.setTextSize(style.getTextSize());

        // Recompute after setting the text size, because the text is measured at that size.
        updateBounds();

        canvas.drawRoundRect(bounds, style.getRadius(), style.getRadius(), borderPaint);
        canvas.drawRoundRect(bounds, style.getRadius(), style.getRadius(), fillPaint);

        // draw text
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        float top = bounds.top;
        float space = bounds.bottom - top - fontMetrics.bottom;
        int bottom = fontMetrics.top;
        // The baseline centres the text in the bounds. Example: bounds 100 to 120, fontMetrics.top
        // -13 and bottom 4 give space 16 and baseline 100 + (16 - 13) / 2 + 13 = 114.5.
        float baseline = top + (space + bottom) / 2 - bottom;

        textPaint.setTextAlign(Align.CENTER);
        // A separate paint draws the button text in white at the style size, so the style text
        // colour reaches only the caption.
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setTextSize(style.getTextSize());
        p.setTextAlign(Align.CENTER);
        // The caption baseline sits 1.4 button heights above the button text baseline. Example:
        // baseline 114.5 and height 20 give 114.5 - 28 = 86.5, above the button's top at 100.
        canvas.drawText("解锁查看完整的策略", bounds.centerX(), baseline - bounds.height() * 1.4f, textPaint);
        canvas.drawText(style.getText(), bounds.centerX(), baseline, p);
    }

    /**
     * A disabled button ignores touches. The hit area is the bounds grown by touchSlop on every
     * side. A down inside claims the gesture. An up inside within 200 ms of the press clears
     * pressed, repaints and fires the listener. Any other up clears pressed and repaints. A move
     * only toggles pressed.
     */
    public boolean onTouch(MotionEvent event)
    {
        if (!enabled) return false;
        RectF touchRect = new RectF();
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // The hit area is bounds grown by touchSlop; for example (0, 100, 86, 120) with
                // slop 5 becomes (-5, 95, 91, 125).
                touchRect.set(bounds.left - touchSlop, bounds.top - touchSlop, bounds.right + touchSlop, bounds.bottom + touchSlop);
                if (touchRect.contains(x, y))
                {
                    pressTime = System.currentTimeMillis();
                    pressed = true;

                    view.invalidate((int)touchRect.left, (int)touchRect.top, (int)touchRect.right, (int)touchRect.bottom);
                    return true;
                }
                return false;

            case MotionEvent.ACTION_UP:
                releaseTime = System.currentTimeMillis();

                touchRect.set(bounds.left - touchSlop, bounds.top - touchSlop, bounds.right + touchSlop, bounds.bottom + touchSlop);
                // A press held longer than 200 ms, for instance 300 ms, gets no click, only the
                // reset below.
                if (touchRect.contains(x, y) && releaseTime - pressTime <= 200)
                {
                    pressed = false;
                    view.invalidate((int)touchRect.left, (int)touchRect.top, (int)touchRect.right, (int)touchRect.bottom);
                    // listener must have been set. It receives the tag rather than this button,
                    // along with the grown hit rectangle and the event.
                    listener.onClick(getTag(), touchRect, event);
                    return true;
                }

                pressed = false;
                view.invalidate((int)touchRect.left, (int)touchRect.top, (int)touchRect.right, (int)touchRect.bottom);
                break;

            case MotionEvent.ACTION_MOVE:
                touchRect.set(bounds.left - touchSlop, bounds.top - touchSlop, bounds.right + touchSlop, bounds.bottom + touchSlop);
                if (!touchRect.contains(x, y)) {
                    pressed = false;
                }else {
                    pressed = true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * Hit-tests like a claimed down and marks the button pressed, but calls no listener.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        RectF touchRect = new RectF();
        float x = event.getX();
        float y = event.getY();

        touchRect.set(bounds.left - touchSlop, bounds.top - touchSlop, bounds.right + touchSlop, bounds.bottom + touchSlop);
        if (touchRect.contains(x, y))
        {
            pressTime = System.currentTimeMillis();
            pressed = true;

            view.invalidate((int)touchRect.left, (int)touchRect.top, (int)touchRect.right, (int)touchRect.bottom);
            return true;
        }
        return false;
    }

    public void setMaskRect(float left, float top, float right, float bottom){
        // Each call makes a new RectF, replacing any rectangle given through setMaskBounds; the
        // mask appears on the next draw.
        maskBounds = new RectF();
        maskBounds.set(left, top, right, bottom);
    }

    public void resetMask(float left, float top, float right, float bottom){
    }

    public float getHeight()
    {
        // Recomputes bounds as a side effect at textPaint's current size; the caption above is not
        // counted in the height.
        updateBounds();
        return bounds.height();
    }

    public float getWidth()
    {
        updateBounds();
        return bounds.width();
    }

    public void setText(String text)
    {
        // Ignored until attach creates the style; the new text appears on the next draw.
        if (style != null)
        {
            style.setText(text);
        }
    }
    public Object getTag()
    {
        return tag;
    }

    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setFillColor(int color)
    {
        style.setFillColor(color);
    }

    public void setBorderColor(int color)
    {
        style.setBorderColor(color);
    }

    public void setPosition(float px, float py)
    {
        // Stores a new array with the coordinates, which becomes the top-left corner of bounds.
        style.setPosition(new float[] { px, py });
    }

    public void setRadius(float radius)
    {
        // The radius and padding setters convert from dp with DisplayUtil.dpToPx, while
        // setTextSize stores its value as given.
        style.setRadius(DisplayUtil.dpToPx(context, radius));
    }

    public void setTextColor(int color)
    {
        style.setTextColor(color);
    }

    public void setTextSize(float textSize)
    {
        style.setTextSize(textSize);
    }

    public void setPaddingTop(float paddingTop)
    {
        style.setPaddingTop(DisplayUtil.dpToPx(context, paddingTop));
    }

    public void setPaddingBottom(float paddingBottom)
    {
        style.setPaddingBottom(DisplayUtil.dpToPx(context, paddingBottom));
    }

    public void setPaddingLeft(float paddingLeft)
    {
        style.setPaddingLeft(DisplayUtil.dpToPx(context, paddingLeft));
    }

    public void setPaddingRight(float paddingRight)
    {
        style.setPaddingRight(DisplayUtil.dpToPx(context, paddingRight));
    }

    public void setListener(ChartClickListener listener)
    {
        this.listener = listener;
    }

    public void setMaskBounds(RectF maskBounds){
        // Stores the given object itself, so later edits to it move the mask; passing null removes
        // the mask.
        this.maskBounds = maskBounds;
    }

    public RectF getMaskBounds(){
        return maskBounds;
    }

    /**
     * An inner class whose field initialisers read the outer context, so it is created in
     * initPaints after attach sets context.
     */
    public class UnlockStyle
    {
        public float paddingLeft = DisplayUtil.dpToPx(context, 1f);
        public float paddingTop = DisplayUtil.dpToPx(context, 1f);
        public float paddingRight = DisplayUtil.dpToPx(context, 1f);
        public float paddingBottom = DisplayUtil.dpToPx(context, 1f);

        public int borderColor = Color.BLACK; // 边框颜色
        public int fillColor = Color.WHITE; // 填充颜色
        public int textColor = Color.BLACK; // 文字颜色
        public float textSize = DisplayUtil.spToPx(context, 12f); //文字大小
        /**
         * Raw pixels, unlike values passed to setRadius, which are converted from dp.
         */
        public float radius = 10; // 圆角半径
        public float[] position = new float[] { 0, 0 };
        public String text = "";

        public int getFillColor()
        {
            return fillColor;
        }

        public int getBorderColor()
        {
            return borderColor;
        }

        public float[] getPosition()
        {
            // Returns the stored array itself; updateBounds reads index 0 as x and index 1 as y.
            return position;
        }

        public float getRadius()
        {
            return radius;
        }

        public int getTextColor()
        {
            return textColor;
        }

        public float getPaddingBottom()
        {
            return paddingBottom;
        }

        public float getPaddingLeft()
        {
            return paddingLeft;
        }

        public float getPaddingRight()
        {
            return paddingRight;
        }

        public float getPaddingTop()
        {
            return paddingTop;
        }

        public float getTextSize()
        {
            return textSize;
        }

        public String getText()
        {
            return text;
        }

        public void setFillColor(int fillColor)
        {
            this.fillColor = fillColor;
        }

        public void setBorderColor(int borderColor)
        {
            this.borderColor = borderColor;
        }

        public void setPosition(float[] position)
        {
            this.position = position;
        }

        public void setRadius(float radius)
        {
            this.radius = radius;
        }

        public void setTextColor(int textColor)
        {
            this.textColor = textColor;
        }

        public void setPaddingBottom(float paddingBottom)
        {
            this.paddingBottom = paddingBottom;
        }

        public void setPaddingLeft(float paddingLeft)
        {
            this.paddingLeft = paddingLeft;
        }

        public void setPaddingRight(float paddingRight)
        {
            this.paddingRight = paddingRight;
        }

        public void setPaddingTop(float paddingTop)
        {
            this.paddingTop = paddingTop;
        }

        public void setTextSize(float textSize)
        {
            this.textSize = textSize;
        }

        public void setText(String text)
        {
            this.text = text;
        }
    }
}
