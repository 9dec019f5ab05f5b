/*
 * Magnifier that cuts a 50dp square around a point out of a source bitmap, enlarges it 1.6 times,
 * and draws it over a white box with a dark grey outline. setSrcBitmap builds the enlarged crop
 * and invalidates; onDraw draws the frame and then the crop at the view's origin. A null source
 * clears the image.
 */
package com.talvirex.sdk.view.chart.eno.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.chart.util.DisplayUtil;

public class MagnifierView extends MagnifierBase {

	public Bitmap bitmap;
	public Matrix matrix;
	public Context context;
	
	public static final float SCALE = 1.6f;
	public Paint fillPaint;
	public Paint strokePaint;
	
	public MagnifierView(Context context) {
		this(context, null, 0);
	}

	public MagnifierView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MagnifierView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		matrix = new Matrix();
		// Applied by createBitmap, so the crop comes out 1.6 times its source size, e.g. 100 px
		// becomes 160 px.
		matrix.setScale(SCALE, SCALE);
		
		fillPaint = new Paint();
		fillPaint.setColor(Color.WHITE);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		
		strokePaint = new Paint();
		strokePaint.setColor(Color.DKGRAY);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
	}
	
	public final void drawFrame(Canvas canvas) {
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// The filled and stroked rectangles match the enlarged bitmap's size, so the outline
			// frames the image exactly.
			canvas.drawRect(0, 0, width, height, fillPaint);
			canvas.drawRect(0, 0, width, height, strokePaint);
		}
	}
	
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			drawFrame(canvas);
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}

	@Override
	public void setSrcBitmap(Bitmap bitmap, float x, float y) {
		if (bitmap != null) {
			// The crop starts 25dp left of x and is clamped to the bitmap: at 2 px per dp, x 30
			// gives left -20, raised to 0; with width 500, x 480 gives left 430, and 430 + 100 >
			// 500 moves it to 400.
			int left = (int)x - (int) DisplayUtil.dpToPx(context, 25.0f);
			if (left < 0)
				left = 0;
			int w = (int) DisplayUtil.dpToPx(context, 50.0f);
			if (left + w > bitmap.getWidth())
				left = bitmap.getWidth() - w;
			int top = (int)y - (int) DisplayUtil.dpToPx(context, 25.0f);
			if (top < 0)
				top = 0;
			int h = (int) DisplayUtil.dpToPx(context, 50.0f);
			if (top + h > bitmap.getHeight())
				top = bitmap.getHeight() - h;
			// Filtering is off, so the enlarged pixels are not smoothed.
			this.bitmap = Bitmap.createBitmap(bitmap, 
					left, top, w, h, matrix, false);
		} else {
			this.bitmap = null;
		}
		// Redraws in both cases, so clearing the bitmap also blanks the view.
		invalidate();
	}

	
	
}
