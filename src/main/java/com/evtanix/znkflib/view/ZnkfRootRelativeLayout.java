/*
 * Adds no behaviour to RelativeLayout; its three standard constructors let code and XML inflation,
 * with or without a style attribute, create it.
 */
package com.evtanix.znkflib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the chat Activity's layout (znkf_activity); the Activity turns fitsSystemWindows on
 * when the title bar reaches under the status bar.
 */
public class ZnkfRootRelativeLayout extends RelativeLayout {
    public ZnkfRootRelativeLayout(Context context) {
        super(context);
    }

    public ZnkfRootRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZnkfRootRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
