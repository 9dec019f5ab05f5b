/*
 * Draws a row of page-indicator dots for the emoji pager. createPoints rebuilds the row with the
 * first dot selected, and selectPoint moves the highlight from one index to another. selectPoint
 * requires createPoints to have run first, because pointViews is null until then.
 */
package com.evtanix.znkflib.component.emotion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ui.DisplayUtils;

import com.evtanix.znkflib.R;

import java.util.ArrayList;

public class EmojiIndicatorView extends LinearLayout {
    public Context context;
    public ArrayList<View> pointViews;
    public int pointSizeDp;
    public int pointMarginDp;
    public int pointSizePx;
    public int pointMarginPx;

    public EmojiIndicatorView(Context context) {
        this(context, null);
    }

    public EmojiIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Dots are a fixed 6dp with 15dp gaps, converted to pixels once here for the given
        // context.
        pointSizeDp = 6;
        pointMarginDp = 15;
        this.context = context;
        pointSizePx = DisplayUtils.dp(context, pointSizeDp);
        pointMarginPx = DisplayUtils.dp(context, pointMarginDp);
    }

    public void createPoints(int num) {
        // A fresh list plus removing the old children keeps pointViews in step with the child
        // views.
        pointViews = new ArrayList<>();
        this.removeAllViews();
        for (int i = 0; i < num; i++) {
            View view = new View(context);
            LayoutParams layoutParams = new LayoutParams(pointSizePx, pointSizePx);
            // Only dots after the first get a left margin, so n dots span n sizes plus n-1 gaps;
            // for example, 3 dots take 6+15+6+15+6 = 48dp.
            if (i != 0) {
                layoutParams.leftMargin = pointMarginPx;
            }
            view.setLayoutParams(layoutParams);
            // The first dot starts selected, matching EmotionLayout resetting currentPage to 0
            // whenever it rebuilds the dots.
            if (i == 0) {
                view.setBackgroundResource(R.drawable.znkf_bg_indicator_point_select);
            } else {
                view.setBackgroundResource(R.drawable.znkf_bg_indicator_point_nomal);
            }
            pointViews.add(view);
            this.addView(view);
        }
    }

    public void selectPoint(int oldPosition, int position) {
        // A negative index falls back to 0 for both. Both positions must be below the number of
        // dots created. The old dot is cleared first, so an unchanged index stays selected.
        if (oldPosition < 0 || position < 0) {
            oldPosition = 0;
            position = 0;
        }
        View oldView = pointViews.get(oldPosition);
        View curView = pointViews.get(position);
        oldView.setBackgroundResource(R.drawable.znkf_bg_indicator_point_nomal);
        curView.setBackgroundResource(R.drawable.znkf_bg_indicator_point_select);
    }

}
