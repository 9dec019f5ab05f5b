/*
 * Base Android view for the charts: it holds cursor and touch flags, a renderer, a list of charts,
 * a four-entry margin array and a Handler. Both constructors call init(), so handler, charts and
 * margins exist before any other method runs. Drawing is left to subclasses: onDraw adds nothing
 * to View's own drawing.
 */
package com.talvirex.sdk.view.chart.eno.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talvirex.sdk.view.chart.core.chart.AbstractChart;
import com.talvirex.sdk.view.chart.core.renderer.DefaultRenderer;

import java.util.ArrayList;
import java.util.List;

import app.chart.style.ChartStyle;

public class AbsChartView extends View {
    public boolean cursorVisible=false;//是否显示十字光标
    public boolean touchEnabled=true;//是否响应触屏事件

    public Rect bounds = new Rect();
    public Paint paint = new Paint();
    public DefaultRenderer renderer;
    public List<AbstractChart> charts ;
    public Handler handler;

    public ArrayList<OnTouchListener> touchListeners = new ArrayList<>();

    /**
     * Each call replaces the listener the wrapper forwards to; null removes it. Each call also
     * replaces the View's own listener with a new wrapper.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        touchListeners.clear();
        if (l != null) touchListeners.add(l);
        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the entry at index 0 is consulted; if the list is empty the event is
                // reported as not handled.
                if (touchListeners.size()>0) {
                    return touchListeners.get(0).onTouch(view, motionEvent);
                }
                return false;
            }
        });
    }

    public AbsChartView(Context context) {
        super(context);
        init();
    }


    public final void init() {
        // A Handler built with no arguments posts to the looper of the thread that constructs the
        // view.
        handler = new Handler();
        charts = new ArrayList<>();
        margins = new int[4];
    }


    public AbsChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void refresh() {
        // postInvalidate may be called from any thread; the redraw happens on the UI thread.
        postInvalidate();
    }

    public boolean isCursorVisible() {
        return cursorVisible;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public int backgroundColor = ChartStyle.axisColor;
    public int[] margins;


	public void updateLayout() {
        requestLayout();
    }

    public void invalidateRect(int left,int top,int right,int bottom){
        // invalidate must run on the UI thread, so the call is posted to handler instead of
        // running directly.
        handler.post(new Runnable() {
            @Override
            public void run() {
                invalidate(left,top,right,bottom);
            }
        });
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Only stores the colour for getBackgroundColor; super is not called, so View's own
        // background is left as it was.
        this.backgroundColor = backgroundColor;
    }

    /**设置光标*/
    public void setCursor(boolean b) {
        this.cursorVisible = b;
    }

    /**设置是否触屏事件发送*/
    public void setTouch(boolean b) {
        this.touchEnabled = b;
    }
}
