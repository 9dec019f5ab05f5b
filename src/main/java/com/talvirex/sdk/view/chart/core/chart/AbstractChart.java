/*
 * Serves as the base of the chart types: subclasses implement draw, and the rest are shared
 * drawing helpers plus hooks with neutral defaults. By default there is no touch handling, labels
 * are plain numbers, there is no legend shape, the legend width is zero and every series is drawn.
 */
package com.talvirex.sdk.view.chart.core.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.talvirex.sdk.view.chart.core.renderer.SimpleSeriesRenderer;

/**
 * Base of the charts: drawing helpers shared by every chart type.
 */
public abstract class AbstractChart {

	/** Draws the chart in the given rectangle of the canvas. */
	public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

	public void setTouchPoint(float x, float y) {
	}

	public String formatLabel(double value) {
		// Plain Double text; for example, 3 gives "3.0" and 1e7 gives "1.0E7".
		return String.valueOf(value);
	}

	/** Draws the text in one colour. */
	public void drawColoredText(Canvas canvas, String text, float x, float y, Paint paint, int color) {
		// The colour stays set on the paint for any later draw that uses the same paint.
		paint.setColor(color);
		drawString(canvas, text, x, y, paint);
	}

	public void drawString(Canvas canvas, String text, float x, float y, Paint paint) {
		if (text != null) {
			canvas.drawText(text, x, y, paint);
		}
	}

	/** Draws the x,y pairs as one path, closed back to the first point if asked. */
	public void drawPath(Canvas canvas, float[] points, Paint paint, boolean close) {
		// Needs at least one x,y pair, and an odd trailing value is ignored; for example, 5 values
		// draw a single line through the first two points.
		if (points.length < 2) {
			return;
		}
		Path path = new Path();
		path.moveTo(points[0], points[1]);
		for (int i = 2; i + 1 < points.length; i += 2) {
			path.lineTo(points[i], points[i + 1]);
		}
		if (close) {
			// With a stroke paint, closing adds the segment from the last point back to the first.
			path.close();
		}
		canvas.drawPath(path, paint);
	}

	/** Double.MAX_VALUE and NaN mark a slot without a value. */
	public boolean isNullValue(double value) {
		// NaN is not equal to itself, so it needs the isNaN check and cannot be tested with ==.
		return Double.isNaN(value) || value == Double.MAX_VALUE;
	}

	public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y, int seriesIndex, Paint paint) {
	}

	public int getLegendWidth(int seriesIndex) {
		return 0;
	}

	public boolean shouldDrawSeries(SimpleSeriesRenderer renderer) {
		return true;
	}
}
