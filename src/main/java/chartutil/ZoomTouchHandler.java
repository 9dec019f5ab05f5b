/*
 * Tracks one pinch through lastSpacing. A second finger landing records the distance between
 * pointers 0 and 1. Each move compares the new distance with that record and calls the listener. A
 * finger lifting, or the gesture ending, clears the record. The record only changes when a step
 * fires, so slow drift adds up until it crosses the threshold.
 */
package chartutil;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a two-finger pinch on a view into zoom steps: fingers moving apart zoom in, together zoom
 * out, one step each time the spacing changes by a tenth.
 */
public class ZoomTouchHandler {

    public interface ZoomListener {
        boolean zoomIn();

        boolean zoomOut();
    }

    /**
     * Ratio the spacing must pass for one step: from 200 px, zoom in needs more than 220, and zoom
     * out needs less than about 181.8 (200 / 1.1).
     */
    public static final float STEP = 1.1f;

    public final View view;
    public ZoomListener listener;
    /** Finger spacing at the last step; 0 while no pinch runs. */
    public float lastSpacing;

    public ZoomTouchHandler(View view) {
        this.view = view;
    }

    public void setListener(ZoomListener listener) {
        this.listener = listener;
    }

    /** True while the event belongs to a pinch. */
    public boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third finger landing returns false and
                // leaves lastSpacing as it was.
                if (event.getPointerCount() == 2) {
                    lastSpacing = spacing(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves outside a pinch, or with fewer than two fingers, fall through and return
                // false.
                if (lastSpacing > 0 && event.getPointerCount() >= 2) {
                    float spacing = spacing(event);
                    // With no listener, lastSpacing is never updated, but moves during a pinch are
                    // still consumed.
                    if (listener != null && spacing > lastSpacing * STEP) {
                        lastSpacing = spacing;
                        listener.zoomIn();
                    } else if (listener != null && spacing * STEP < lastSpacing) {
                        lastSpacing = spacing;
                        listener.zoomOut();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Any finger lifting ends the pinch, even if two others stay down; a new pinch
                // needs a later pointer-down that brings the count to exactly two.
                if (lastSpacing > 0) {
                    lastSpacing = 0;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastSpacing = 0;
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Euclidean distance between the first two pointers; the event must hold at least two of them.
     */
    public static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
