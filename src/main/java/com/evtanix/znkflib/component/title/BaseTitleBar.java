/*
 * An abstract RelativeLayout with no behaviour of its own. It passes the three standard view
 * constructors through, so a subclass can be created in code or inflated from XML with attributes
 * and a style.
 */
package com.evtanix.znkflib.component.title;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The chat screen's title bar; BaseZnkfView inflates a subclass from znkf_view_title_bar.
 */
public abstract class BaseTitleBar extends RelativeLayout {
    public BaseTitleBar(Context context) {
        super(context);
    }

    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
