/*
 * Builds a horizontal bar in code through the three-argument constructor with
 * progressBarStyleHorizontal, and fixes the maximum at 100, so setProgress takes percentages.
 */
package com.evtanix.znkflib.view;

import android.content.Context;

/**
 * The thin horizontal page-load bar shown at the top of the SDK's web views (progress 0..100).
 */
public class ProgressBar extends android.widget.ProgressBar {

    public ProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
