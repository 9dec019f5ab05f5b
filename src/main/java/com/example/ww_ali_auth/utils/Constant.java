/*
 * Holds shared default sizes for the sign-in page, plus a helper that reads the app's display
 * label.
 */
package com.example.ww_ali_auth.utils;

import android.content.Context;

/** Default sizes (dp) and font sizes of the sign-in page, and the app's name. */
public class Constant {
    public static final double kLogoSize = 90;
    public static final double kLogoOffset = 60;
    public static final double kPadding = 15;
    public static final int Font_24 = 24;
    public static final int Font_20 = 20;

    public static String getAppName(Context context) {
        // loadLabel falls back to the package name when the app sets no label.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
