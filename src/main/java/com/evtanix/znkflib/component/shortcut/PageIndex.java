/*
 * Draws a row of page indicators, as rectangles or circles, with the one at currentIndex in
 * currentPaint and the rest in defaultPaint. Sizes come from dimension resources. onDraw finds the
 * start x from the alignment and count, then steps by indicator width plus spacing for each page,
 * and draws nothing when count is 0 or 1.
 */
package com.evtanix.znkflib.component.shortcut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.znkflib.R;

public class PageIndex extends View {

	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_LEFT = 2;
	public static final int ALIGN_RIGHT = 3;
	public static final int TYPE_CIRCLE = 2;
	public static final int TYPE_RECT = 1;

	/**
	 * Starting values only; initPaints replaces all three with dimension resources.
	 */
	public float indicatorHeight = 8.0F;
	public float indicatorSpacing = 8.0F;
	public float indicatorWidth = 16.0F;

	public int count;
	public int currentIndex;
	public Paint currentPaint = new Paint();
	public Paint defaultPaint = new Paint();
	public int position = ALIGN_CENTER;
	public int type = TYPE_RECT;
	public int yPosition = 0;

	public PageIndex(Context context) {
		this(context, null);
	}

	public PageIndex(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageIndex(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	public final void initPaints() {
		this.indicatorHeight = getResources().getDimension(R.dimen.znkf_indicate_height);
		this.indicatorWidth = getResources().getDimension(R.dimen.znkf_indicate_width);
		this.indicatorSpacing = getResources().getDimension(R.dimen.znkf_indicate_space);
		this.currentPaint.setColor(Color.WHITE);
		this.defaultPaint.setColor(-7895161);
		this.currentPaint.setAntiAlias(true);
		this.defaultPaint.setAntiAlias(true);
	}

	/**
	 * Rectangles use x, y as the top-left corner; circles use them as the centre, with radius w /
	 * 2. Any other type draws nothing.
	 */
	public final void drawIndicator(int indicatorType, float x, float y, float w, float h, Canvas canvas, Paint paint) {
		switch (indicatorType) {
		case TYPE_RECT:
			canvas.drawRect(x, y, x + w, y + h, paint);
			break;

		case TYPE_CIRCLE:
			canvas.drawCircle(x, y, w / 2.0F, paint);
			break;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		float xPosition;
		super.onDraw(canvas);

		// Centred start: (width - count·w - (count - 1)·spacing) / 2. Example: width 1080 and
		// three indicators 16 wide with spacing 8 give (1080 - 48 - 16) / 2 = 508.
		if (this.position == ALIGN_CENTER) {
			xPosition = (canvas.getWidth() - this.indicatorWidth * this.count
					- this.indicatorSpacing * (this.count - 1)) / 2.0F;
		} else if (this.position == ALIGN_LEFT) {
			xPosition = this.indicatorSpacing;
		} else if (this.position == ALIGN_RIGHT) {
			// Right alignment leaves no margin on the right, while left alignment starts one
			// spacing in.
			xPosition = canvas.getWidth() - this.indicatorWidth * this.count
					- this.indicatorSpacing * (this.count - 1);
		} else {
			xPosition = 0f;
		}
		
		float yPosition = this.yPosition;
		for (int i = 0; i < this.count; ++i) {
			// A single page shows no indicator, though x still advances.
			if (this.count != 1) {
				if (i == this.currentIndex) {
					drawIndicator(this.type, xPosition, yPosition, this.indicatorWidth, this.indicatorHeight, canvas,
							this.currentPaint);
				} else {
					drawIndicator(this.type, xPosition, yPosition, this.indicatorWidth, this.indicatorHeight, canvas,
							this.defaultPaint);
				}
			}
			xPosition += this.indicatorWidth + this.indicatorSpacing;
		}
	}

	public int getCount() {
		return this.count;
	}

	public int getCurrentIndex() {
		return this.currentIndex;
	}

	public int getType() {
		return this.type;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCurrentColor(int color) {
		this.currentPaint.setColor(color);
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public void setDefaultColor(int color) {
		this.defaultPaint.setColor(color);
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setYPosition(int yPosition) {
		this.yPosition = yPosition;
	}
}
