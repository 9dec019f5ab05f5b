/*
 * Abstract View for magnifiers: subclasses take a source bitmap and a point x, y through
 * setSrcBitmap and decide what to show.
 */
package com.talvirex.sdk.view.chart.eno.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

public abstract class MagnifierBase extends View {

	public MagnifierBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MagnifierBase(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public abstract void setSrcBitmap(Bitmap bitmap, float x, float y);

}
