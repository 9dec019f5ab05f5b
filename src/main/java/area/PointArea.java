/*
 * Pairs a hit rectangle with the values it stands for; the rectangle is stored as given, not
 * copied.
 */
package area;

import android.graphics.RectF;

/**
 * The screen rectangle around a drawn point, with the point's values.
 */
public class PointArea {
    public final RectF rect;
    public final double x;
    public final double y;

    public PointArea(RectF rect, double x, double y) {
        this.rect = rect;
        this.x = x;
        this.y = y;
    }
}
