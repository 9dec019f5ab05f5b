/*
 * One callback receives the tapped element, its bounds and the touch event.
 */
package app.chart.listener;

import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Called when a clickable chart element (label, button) is tapped inside its bounds.
 */
public interface ChartClickListener {
    void onClick(Object source, RectF region, MotionEvent event);
}
