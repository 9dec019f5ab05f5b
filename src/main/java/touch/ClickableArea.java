/*
 * Subtype of PointArea built from the same rect and x, y values; it adds no behaviour of its own.
 */
package touch;

import android.graphics.RectF;

import area.PointArea;

/**
 * A point area that reacts to taps.
 */
public class ClickableArea extends PointArea {
    public ClickableArea(RectF rect, double x, double y) {
        super(rect, x, y);
    }
}
