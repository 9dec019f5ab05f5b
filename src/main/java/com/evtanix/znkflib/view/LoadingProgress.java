/*
 * Extends android.widget.ProgressBar through the import, which takes precedence over this
 * package's own ProgressBar class. It has only the XML inflation constructor, so it is created
 * from layouts.
 */
package com.evtanix.znkflib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning loading sign of the library's popups.
 */
public class LoadingProgress extends ProgressBar {

    public LoadingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
