/*
 * Both methods use TypedValue.applyDimension; on a screen of density 2, dpToPx(context, 8) gives
 * 16.
 */
package app.chart.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp and sp to pixels, by the display metrics of the context.
 */
public class DisplayUtil {

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float spToPx(Context context, float sp) {
        // sp also follows the user's font scale, so the result can differ from dpToPx for the same
        // number.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
