/*
 * Sends each series to a drawing routine chosen by its type name. XYChart supplies the pixel
 * points, and this class draws the bars, range lines and double lines itself. A ScatterChart and a
 * TextValueChart over the same dataset and renderer take the Scatter and RowLine series, and
 * setDatasetAndRenderer rebuilds both so they never point at an old dataset. Each branch walks the
 * flat x,y array in steps of 2 or 4 and maps position k back to the series point startIndex + k /
 * 2. createPoints returns no areas, so this chart reports no touchable point regions.
 */
package com.talvirex.sdk.view.chart.core.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.talvirex.sdk.view.chart.core.model.XYMultipleSeriesDataset;
import com.talvirex.sdk.view.chart.core.model.XYValueSeries;
import com.talvirex.sdk.view.chart.core.renderer.SimpleSeriesRenderer;
import com.talvirex.sdk.view.chart.core.renderer.XYMultipleSeriesRenderer;
import com.talvirex.sdk.view.chart.core.renderer.XYSeriesRenderer;

import area.PointArea;
import series.ChartPoint;
import series.RangeBarPoint;

/**
 * Draws each series of one dataset by its own type: typeNames[i] names the type of series i.
 * "RowLine" and "Scatter" go to TextValueChart and ScatterChart; the bar and range types are drawn
 * here, one slot per x unit.
 * Range series hold two values per slot, (x, first) and (x + 1e-6, second), so their points come
 * in pairs of x,y pairs, and the chart point of a slot is stored with its first value.
 */
public class CombinedXYChart extends XYChart {
	public static final String NAME = "Combined";

	/**
	 * Indexed by series number; it must cover every series drawn, because its length is never
	 * checked.
	 */
	public String[] typeNames;
	public ScatterChart scatterChart;
	public TextValueChart lineChart;

	public CombinedXYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] typeNames) {
		super(dataset, renderer);
		setDatasetAndRenderer(dataset, renderer, typeNames);
	}

	/** Binds the chart and its drawers to a new dataset, renderer and series types. */
	public void setDatasetAndRenderer(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] typeNames) {
		setDatasetAndRenderer(dataset, renderer);
		this.typeNames = typeNames;
		// Both sub-charts are rebuilt on every call, so they always share the dataset and renderer
		// just set.
		scatterChart = new ScatterChart(dataset, renderer);
		lineChart = new TextValueChart(dataset, renderer);
	}

	@Override
	public void drawPoints(Canvas canvas, Paint paint, float[] points, SimpleSeriesRenderer renderer, float yAxisValue,
						   int seriesIndex, int startIndex, int rawIndex) {
		// These casts require XY series renderers and XYValueSeries; any other type throws
		// ClassCastException.
		XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) renderer;
		XYValueSeries series = (XYValueSeries) mDataset.getSeriesAt(seriesIndex);
		// A null type name throws NullPointerException in the string switch; an unknown name falls
		// to default and is drawn as RowLine.
		switch (typeNames[seriesIndex]) {
			case "Scatter":
				scatterChart.drawPoints(canvas, paint, points, renderer, yAxisValue, seriesIndex, startIndex, rawIndex);
				break;
			case "RangeBar":
				// Each slot is a group of four floats: x and y of the first value, then x and y of
				// the second. The bar runs from the first y to the second at the first x. For
				// example, k=4 is slot 1 and reads point startIndex + 2, the one stored with that
				// slot's first value.
				for (int k = 0; k + 3 < points.length; k += 4) {
					drawBar(canvas, paint, seriesRenderer, series.getPointAt(startIndex + k / 2),
							points[k], points[k + 1], points[k + 3]);
				}
				break;
			case "Bar":
				// Each bar runs from its own y to the yAxisValue baseline; for example, k=2 reads
				// point startIndex + 1.
				for (int k = 0; k + 1 < points.length; k += 2) {
					drawBar(canvas, paint, seriesRenderer, series.getPointAt(startIndex + k / 2),
							points[k], points[k + 1], yAxisValue);
				}
				break;
			case "RangeLine":
				for (int k = 0; k + 3 < points.length; k += 4) {
					ChartPoint point = series.getPointAt(startIndex + k / 2);
					setStroke(paint, seriesRenderer, point);
					// Draws a vertical line at the first x from the first y to the second; the
					// tiny x offset of the second value is dropped.
					canvas.drawLine(points[k], points[k + 1], points[k], points[k + 3], paint);
				}
				break;
			case "RowLineDouble":
				drawDoubleLine(canvas, paint, seriesRenderer, points);
				break;
			case "RowStraightLine":
				// Uses only the series colour and width; per-point colours are not read in this
				// branch.
				paint.setColor(seriesRenderer.getColor());
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(seriesRenderer.getLineWidth());
				drawPath(canvas, points, paint, false);
				break;
			case "RowLine":
			default:
				lineChart.drawPoints(canvas, paint, points, renderer, yAxisValue, seriesIndex, startIndex, rawIndex);
				break;
		}
	}

	/** A point's own colour and stroke width win over the series'. */
	public final void setStroke(Paint paint, XYSeriesRenderer renderer, ChartPoint point) {
		paint.setStyle(Paint.Style.STROKE);
		// A colour of 0 counts as unset, so a point cannot force a fully transparent colour; a
		// stroke width of 0 or less also falls back to the series.
		paint.setColor(point != null && point.getColor() != 0 ? point.getColor() : renderer.getColor());
		paint.setStrokeWidth(point != null && point.getStrokeWidth() > 0 ? point.getStrokeWidth() : renderer.getLineWidth());
	}

	/**
	 * One bar between y1 and y2 in the slot centred on x, with the point's colour and paint style.
	 * It is the point's bar width wide (pixels), else the slot width less the bar spacing; LEFT or
	 * RIGHT align keeps only that half. Its outline is the point's stroke width, else the series'
	 * bar stroke width; a half bar uses the side line width.
	 */
	public final void drawBar(Canvas canvas, Paint paint, XYSeriesRenderer renderer, ChartPoint point,
							  float x, float y1, float y2) {
		// The default width is the pixels of one x unit shrunk by the spacing ratio; for example,
		// 40 px per unit and spacing 0.25 give 32 px.
		float width = (float) (mXPixelsPerUnit[0] / (1 + mRenderer.getBarSpacing()));
		Paint.Align align = renderer.getAlign();
		float sideLineWidth = renderer.getSideLineWidth();
		setStroke(paint, renderer, point);
		// The bar stroke width replaces the line width only when the point gave no width of its
		// own.
		if ((point == null || point.getStrokeWidth() <= 0) && renderer.getBarStrokeWidth() > 0) {
			paint.setStrokeWidth(renderer.getBarStrokeWidth());
		}
		if (point instanceof RangeBarPoint) {
			RangeBarPoint bar = (RangeBarPoint) point;
			if (bar.getBarWidth() > 0) {
				width = bar.getBarWidth();
			}
			if (bar.getSideLineWidth() > 0) {
				sideLineWidth = bar.getSideLineWidth();
			}
			// A RangeBarPoint's align always wins, even CENTER over a series set to LEFT or RIGHT.
			align = bar.getAlign();
		}
		if (point != null) {
			// The point's paint style replaces the STROKE that setStroke set; for example, FILL
			// draws a solid bar.
			paint.setStyle(point.getPaintStyle());
		}
		float left = x - width / 2;
		float right = x + width / 2;
		// The side line width applies only to half bars and overrides the stroke width chosen
		// above.
		if (align != Paint.Align.CENTER && sideLineWidth > 0) {
			paint.setStrokeWidth(sideLineWidth);
		}
		// With x=100 and width 32, CENTER spans 84..116, LEFT spans 84..100 and RIGHT spans
		// 100..116.
		if (align == Paint.Align.LEFT) {
			right = x;
		} else if (align == Paint.Align.RIGHT) {
			left = x;
		}
		// Sorting the ends lets y1 and y2 arrive in either order.
		float top = Math.min(y1, y2);
		float bottom = Math.max(y1, y2);
		// Both sizes are in pixels; for example, a top of 50.2 and a bottom of 50.8 give 0.6 and
		// take the line branch.
		if (bottom - top < 1 || right - left < 1) {
			// Too thin for a rectangle: a flat bar (open = close) or a tick is drawn as a line.
			canvas.drawLine(left, top, right, bottom, paint);
		} else {
			canvas.drawRect(left, top, right, bottom, paint);
		}
	}

	/** The first value of each slot makes the upper line, the second the lower; the fill goes between. */
	public final void drawDoubleLine(Canvas canvas, Paint paint, XYSeriesRenderer renderer, float[] points) {
		// Each slot is four floats: x, first y, x, second y. A trailing partial slot is dropped,
		// so 10 floats give 2 slots.
		int slots = points.length / 4;
		float[] upper = new float[slots * 2];
		float[] lower = new float[slots * 2];
		float[] band = new float[slots * 4];
		for (int i = 0; i < slots; i++) {
			// The upper points fill the band forward from its start.
			upper[2 * i] = band[2 * i] = points[4 * i];
			upper[2 * i + 1] = band[2 * i + 1] = points[4 * i + 1];
			// The lower points fill the band backward from its end, so the outline runs along the
			// upper line and back along the lower one. For example, 2 slots give the band u0, u1,
			// l1, l0.
			lower[2 * i] = band[band.length - 2 - 2 * i] = points[4 * i + 2];
			lower[2 * i + 1] = band[band.length - 1 - 2 * i] = points[4 * i + 3];
		}
		if (renderer.isFillBelowLine()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.getFillBelowLineColor());
			// The fill is drawn first so both lines appear on top of it.
			drawPath(canvas, band, paint, true);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(renderer.getColor());
		paint.setStrokeWidth(renderer.getLineWidth());
		drawPath(canvas, upper, paint, false);
		drawPath(canvas, lower, paint, false);
	}

	@Override
	public String getChartType() {
		return NAME;
	}

	@Override
	public PointArea[] createPoints(float[] points, double[] values, float yAxisValue, int seriesIndex, int startIndex) {
		return new PointArea[0];
	}
}
