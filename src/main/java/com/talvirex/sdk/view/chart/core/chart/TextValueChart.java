package com.talvirex.sdk.view.chart.core.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import com.talvirex.sdk.view.chart.core.model.XYMultipleSeriesDataset;
import com.talvirex.sdk.view.chart.core.renderer.SimpleSeriesRenderer;
import com.talvirex.sdk.view.chart.core.renderer.XYMultipleSeriesRenderer;
import com.talvirex.sdk.view.chart.core.renderer.XYSeriesRenderer;

import touch.ClickableArea;

/**
 * A line chart that can fill the area below its line.
 */
public class TextValueChart extends XYChart {

	/** The constant to identify this chart type. */
	public static final String NAME = "TextValue";

	/** The legend shape width. */
	public static final int LEGEND_WIDTH = 30;

	/** The scatter chart, used to draw the point shape of the legend. */
	public ScatterChart scatterChart;

	/**
	 * scatterChart stays null until setDatasetAndRenderer is called.
	 */
	public TextValueChart() {
	}

	/**
	 * Builds a new text value chart instance.
	 * 
	 * @param dataset the multiple series dataset
	 * @param renderer the multiple series renderer
	 */
	public TextValueChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
		// The scatter chart shares this chart's dataset and renderer and is used for legend
		// shapes.
		scatterChart = new ScatterChart(dataset, renderer);
	}

	/**
	 * The graphical representation of a series.
	 * 
	 * @param canvas the canvas to paint to
	 * @param paint the paint to be used for drawing
	 * @param points the array of points to be used for drawing the series
	 * @param renderer the series renderer
	 * @param yAxisValue the y coordinate the filled area extends down to
	 * @param seriesIndex the index of the series currently being drawn
	 * @param startIndex the start index of the rendering points
	 */
	@Override
	public void drawPoints(Canvas canvas, Paint paint, float[] points, SimpleSeriesRenderer renderer, float yAxisValue, int seriesIndex, int startIndex, int rawIndex) {
		int length = points.length;
		XYSeriesRenderer xYSeriesRenderer = (XYSeriesRenderer) renderer;

		// The caller's stroke width is restored at the end, leaving the shared paint as it was
		// found.
		float strokeWidth = paint.getStrokeWidth();
		paint.setStrokeWidth(xYSeriesRenderer.getLineWidth());

		if (xYSeriesRenderer.isFillBelowLine()) {
			paint.setColor(xYSeriesRenderer.getFillBelowLineColor());

			// Two corners at yAxisValue close the area under the line. Points [0,50, 10,40] with
			// yAxisValue 100 give [1,50, 10,40, 10,100, 1,100]. At least one x,y pair is required.
			float[] area = new float[points.length + 4];
			System.arraycopy(points, 0, area, 0, length);
			area[0] = points[0] + 1f; // 进行偏移
			area[length] = area[length - 2];
			area[length + 1] = yAxisValue;
			area[length + 2] = area[0];
			area[length + 3] = area[length + 1];
			// Odd indices are y values. Negative y values are clamped to 0, the top edge of the
			// canvas.
			for (int i = 0; i < length + 4; i++) {
				if (i % 2 == 1) {
					if (area[i] < 0) {
						area[i] = 0;
					}
				}
			}
			paint.setStyle(Style.FILL);
			drawPath(canvas, area, paint, true);

		}

		// The line is drawn after the fill so it stays on top, and it is drawn as an open path.
		paint.setColor(renderer.getColor());
		paint.setStyle(Style.STROKE);
		drawPath(canvas, points, paint, false);
		paint.setStrokeWidth(strokeWidth);
	}


	@Override
	public void setDatasetAndRenderer(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super.setDatasetAndRenderer(dataset, renderer);
		// Rebuilt so the legend shape follows the new renderer.
		scatterChart = new ScatterChart(dataset, renderer);
	}

	@Override
	public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y, int seriesIndex, Paint paint) {
		canvas.drawLine(x, y, x + LEGEND_WIDTH, y, paint);
		if (shouldDrawSeries(renderer)) {
			// ScatterChart adds its own 10 pixels, so the shape lands at x + 15, the middle of the
			// 30-pixel line.
			scatterChart.drawLegendShape(canvas, renderer, x + 5, y, seriesIndex, paint);
		}
	}

	/**
	 * The chart type.
	 * 
	 * @return The chart type
	 */
	@Override
	public String getChartType() {
		return NAME;
	}

	@Override
	public boolean shouldDrawSeries(SimpleSeriesRenderer renderer) {
		// POINT style draws only the line in the legend, with no point shape.
		return ((XYSeriesRenderer) renderer).getPointStyle() != PointStyle.POINT;
	}

	@Override
	public ScatterChart getScatterChart() {
		return scatterChart;
	}

	/**
	 * Returns the legend shape width.
	 * 
	 * @return the legend shape width
	 */
	@Override
	public int getLegendWidth(int index) {
		return LEGEND_WIDTH;
	}

	@Override
	public ClickableArea[] createPoints(float[] points, double[] values, float yAxisValue, int seriesIndex, int startIndex) {
		int length = points.length;
		ClickableArea[] xyPoints = new ClickableArea[length / 2];
		for (int j = 0; j < length; j += 2) {

			RectF rectF = new RectF();
			int p = mRenderer.getClickRadius();
			rectF.left = points[j] - p;
			rectF.top = points[j + 1] - p;
			rectF.right = points[j] + p;
			rectF.bottom = points[j + 1] + p;
			xyPoints[j / 2] = new ClickableArea(rectF, values[j], values[j + 1]);

		}
		return xyPoints;
	}
}
