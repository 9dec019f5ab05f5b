package com.talvirex.sdk.view.chart.core.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.text.TextUtils;

import com.talvirex.sdk.view.chart.core.model.Point;
import com.talvirex.sdk.view.chart.core.model.XYMultipleSeriesDataset;
import com.talvirex.sdk.view.chart.core.model.XYValueSeries;
import com.talvirex.sdk.view.chart.core.renderer.SimpleSeriesRenderer;
import com.talvirex.sdk.view.chart.core.renderer.XYMultipleSeriesRenderer;
import com.talvirex.sdk.view.chart.core.renderer.XYSeriesRenderer;
import com.talvirex.sdk.view.chart.eno.engine.entity.PointScatter;

import log.AppLog;
import touch.ClickableArea;

/**
 * The scatter chart rendering class.
 */
public class ScatterChart extends XYChart {

	/**
	 * Fallback used by computeStep when all points share one x; the step becomes DEFAULT_SIZE * 10
	 * = 10.
	 */
	public static final float DEFAULT_SIZE = 1f;

	/** The constant to identify this chart type. */
	public static final String NAME = "Scatter";
	/** The legend shape width */
	public static final int LEGEND_WIDTH = 10;
	/** The size of the points. */
	public float radius = 1;
	/** The size of the points can be different for each series */
	public float pointSize;
	/**
	 * Only STACKED keeps computeStep from dividing the step by the series count.
	 */
	public Type lastType = Type.DEFAULT;
	/**
	 * Start of a pending LINE segment. It is a field, so an "A" point in one drawPoints call can
	 * pair with a "B" point in a later call.
	 */
	public Point startPoint = null;

    public static enum Type {
        /**
         * The default type
         */
        DEFAULT,
        /**
         * The stacked type
         */
        STACKED
    }
    
    /**
     * No renderer here, so radius keeps its initial value of 1 until setDatasetAndRenderer runs.
     */
    public ScatterChart() {
		AppLog.debug("我运行了没1");
		startPoint = null;
	}

	/**
	 * Builds a new scatter chart instance.
	 *
	 * @param dataset the multiple series dataset
	 * @param renderer the multiple series renderer
	 */
	public ScatterChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
		radius = renderer.getPointSize();
		startPoint = null;
		AppLog.debug("我运行了没2");
	}

	/** Scale factor applied when computing the point size from the point spacing. */
	public float getScale() {
		// Divisor in computeStep. A value of 1 adds no extra scaling.
		return 1;
	}

	/**
	 * count must be at least 2, since points[count - 2] is read. Example: count 10 with x running
	 * 0 to 80 gives length 8 and step 10. With 2 series, not STACKED, and bar spacing 0, that
	 * becomes 10 / 2 / (1 * 1) = 5.
	 */
	public float computeStep(float[] points, int count, int seriesNr) {
		int length = count > 2 ? count - 2 : count;
		float step = (points[count - 2] - points[0]) / length;
		if (step == 0) {
			step = DEFAULT_SIZE * 10;
		}
		if (lastType != Type.STACKED) {
			step = step / seriesNr;
		}
		return (float) (step / (getScale() * (mRenderer.getBarSpacing() + 1.0)));
	}

	/**
	 * The graphical representation of a series.
	 * 
	 * @param canvas the canvas to paint to
	 * @param paint the paint to be used for drawing
	 * @param points the array of points to be used for drawing the series
	 * @param renderer the series renderer
	 * @param yAxisValue the minimum value of the y axis
	 * @param seriesIndex the index of the series currently being drawn
	 * @param startIndex the start index of the rendering points
	 * @param rawIndex when 0, any pending line start point is discarded
	 */
	@Override
	public void drawPoints(Canvas canvas, Paint paint, float[] points, SimpleSeriesRenderer renderer, float yAxisValue, int seriesIndex, int startIndex, int rawIndex) {
		XYSeriesRenderer xYSeriesRenderer = (XYSeriesRenderer) renderer;

		paint.setColor(xYSeriesRenderer.getColor());
		XYValueSeries xYValueSeries = (XYValueSeries) mDataset.getSeriesAt(seriesIndex);
		double min = xYValueSeries.getMinY();
		double max = xYValueSeries.getMaxY();

		// A line width of 0 means the size is derived from the point spacing instead.
		pointSize = xYSeriesRenderer.getLineWidth();

		int length = mDataset.getSeriesCount();
		int pointsNum = points.length;

		if (pointSize == 0) {
			pointSize = computeStep(points, pointsNum, length) / 1;
		}
		// The shape helpers read radius, so this size applies to every point drawn after it, until
		// the next series resets it.
		radius = pointSize;

		if (xYSeriesRenderer.isFillPoints()) {
			paint.setStyle(Style.FILL);
		} else {
			paint.setStyle(Style.STROKE);
		}

		if (rawIndex == 0) {
			startPoint = null;
		}
		for (int i = 0; i < pointsNum; i = i + 2) {
			// Points are x,y pairs. Pair i / 2 maps to the series point startIndex + i / 2, so
			// startIndex 3 and i 4 gives point 5.
			int index = startIndex + i / 2;

			// Null points are skipped. Every non-null point is cast to PointScatter.
			if (xYValueSeries.getPointAt(index) == null) continue;

			PointScatter point = (PointScatter) xYValueSeries.getPointAt(index);

			// The per-point style, color and size override the series-level settings made above.
			paint.setStyle(point.getPaintStyle());
			paint.setColor(point.getColor());
			paint.setTextSize(point.getSize());
			paint.setStrokeWidth(point.getSize());

			// data is also compared against "A" and "B" for LINE and drawn as text for TEXT.
			String data = String.valueOf(point.getData());


			switch (point.getStyle()) {
				case CIRCLE:
					drawCircle(canvas, paint, points[i], points[i + 1]);
					break;
				case SQUARE:
					drawSquare(canvas, paint, points[i], points[i + 1]);
					break;
				case DIAMOND:
					drawDiamond(canvas, paint, new float[8], points[i], points[i + 1]);
					break;
				case TRIANGLE:
					drawTriangle(canvas, paint, new float[6], points[i], points[i + 1]);
					break;
				case DOWN_TRIANGLE:
					drawDownTriangle(canvas, paint, new float[6], points[i], points[i + 1]);
					break;
				case UP_TRIANGLE:
					drawUpTriangle(canvas, paint, new float[6], points[i], points[i + 1]);
					break;
				case X:
					drawCross(canvas, paint, points[i], points[i + 1]);
					break;
				case PICTURE:

					// For PICTURE, data holds a Bitmap; a point without one draws nothing.
					Bitmap bitmap = (Bitmap) point.getData();
					paint.setTextAlign(Align.CENTER);

					// The cast binds before the multiply, so radius 2.7 gives 2 * 3 = 6 pixels.
					int width = (int) radius * 3;
					int height = (int) radius * 3;
					int offsetX;

					if (bitmap != null) {
						int bitmapWidth = bitmap.getWidth(); //得到原图片的宽，高
						int bitmapHeight = bitmap.getHeight();
						offsetX = width / 2;

						Matrix matrix = new Matrix();
						// The image is rescaled to width x height, so a 100x50 image with radius 4
						// becomes 12x12.
						matrix.postScale((float) width / bitmapWidth, (float) height / bitmapHeight);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
					} else {
						offsetX = 0;
					}

					AppLog.debug("最低" + min + " 最高 " + max + "   " + point.getValue());

					float imageLeft = points[i];
					imageLeft = imageLeft - offsetX;

					float imageTop = points[i + 1];
					// UP lifts the image by its full height so its bottom edge sits on the point.
					// Otherwise its top edge sits on the point.
					if (point.getDirection() == PointScatter.Direction.UP) {
						imageTop = imageTop - height;
					}
					if (point.getDirection() == PointScatter.Direction.DOWN) {
					}

					if (bitmap != null) {
						canvas.drawBitmap(bitmap, imageLeft, imageTop, paint);
					}


					break;
				case LINE:
					// An "A" point opens a segment and the next "B" point closes it. Later "A"
					// points are ignored while one is pending, and a "B" with none pending draws
					// nothing.
					if (startPoint == null && TextUtils.equals(data, "A")) {
						startPoint = new Point();
						startPoint.setX(points[i]);
						startPoint.setY(points[i + 1]);
					}
					if (startPoint != null && TextUtils.equals(data, "B")) {
						canvas.drawLine(startPoint.getX(), startPoint.getY(), points[i], points[i + 1], paint);
						startPoint = null;
					}
					break;
				case TEXT:
					if (i < pointsNum / 2) {
						paint.setTextAlign(Align.LEFT);
					} else {
						paint.setTextAlign(Align.RIGHT);
					}
					paint.setTextAlign(Align.CENTER);
					drawText(canvas, data, points[i], points[i + 1], paint, 0);
					break;
				case POINT:
					// This draws the whole points array of the series, not only the current point.
					canvas.drawPoints(points, paint);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void setDatasetAndRenderer(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super.setDatasetAndRenderer(dataset, renderer);
		// Picks up the point size of the new renderer.
		radius = renderer.getPointSize();
	}

	/**
	 * The graphical representation of the legend shape.
	 * 
	 * @param canvas the canvas to paint to
	 * @param renderer the series renderer
	 * @param x the x value of the point the shape should be drawn at
	 * @param y the y value of the point the shape should be drawn at
	 * @param seriesIndex the series index
	 * @param paint the paint to be used for drawing
	 */
	@Override
	public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y, int seriesIndex, Paint paint) {
		XYSeriesRenderer xYSeriesRenderer = (XYSeriesRenderer) renderer;
		if (xYSeriesRenderer.isFillPoints()) {
			paint.setStyle(Style.FILL);
		} else {
			paint.setStyle(Style.STROKE);
		}

		// The series point style decides the legend shape. Styles not listed here, such as
		// PICTURE, LINE and TEXT, draw no legend shape.
		switch (xYSeriesRenderer.getPointStyle()) {
			case CIRCLE:
				drawCircle(canvas, paint, x + LEGEND_WIDTH, y);
				break;
			case SQUARE:
				drawSquare(canvas, paint, x + LEGEND_WIDTH, y);
				break;
			case DIAMOND:
				drawDiamond(canvas, paint, new float[8], x + LEGEND_WIDTH, y);
				break;
			case TRIANGLE:
				drawTriangle(canvas, paint, new float[6], x + LEGEND_WIDTH, y);
				break;
			case DOWN_TRIANGLE:
				drawDownTriangle(canvas, paint, new float[6], x + LEGEND_WIDTH, y);
				break;
			case UP_TRIANGLE:
				drawUpTriangle(canvas, paint, new float[6], x + LEGEND_WIDTH, y);
				break;
			case X:
				drawCross(canvas, paint, x + LEGEND_WIDTH, y);
				break;
			case POINT:
				canvas.drawPoint(x + LEGEND_WIDTH, y, paint);
				break;
			default:
				break;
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

	/**
	 * Returns the legend shape width.
	 * 
	 * @return the legend shape width
	 */
	@Override
	public int getLegendWidth(int index) {
		return LEGEND_WIDTH;
	}

	/**
	 * All shape helpers size themselves from the current radius field.
	 */
	private void drawCircle(Canvas canvas, Paint paint, float x, float y) {
		canvas.drawCircle(x, y, radius, paint);
	}

	/**
	 * points needs room for 8 floats: the top, left, bottom and right vertices, drawn as a closed
	 * path.
	 */
	public final void drawDiamond(Canvas canvas, Paint paint, float[] points, float x, float y) {
		points[0] = x;
		points[1] = y - radius;
		points[2] = x - radius;
		points[3] = y;
		points[4] = x;
		points[5] = y + radius;
		points[6] = x + radius;
		points[7] = y;
		drawPath(canvas, points, paint, true);
	}

	/**
	 * The apex sits 1.5 radii above the center and the base one radius below. Radius 4 at y 100
	 * gives an apex at 94 and a base at 104.
	 */
	public final void drawTriangle(Canvas canvas, Paint paint, float[] points, float x, float y) {
		points[0] = x;
		points[1] = y - radius - radius / 2;
		points[2] = x - radius;
		points[3] = y + radius;
		points[4] = x + radius;
		points[5] = points[3];
		drawPath(canvas, points, paint, true);
	}

	/**
	 * The tip sits half a radius below the center and the base one radius above. Radius 4 at y 100
	 * gives a tip at 102 and a base at 96.
	 */
	public final void drawDownTriangle(Canvas canvas, Paint paint, float[] points, float x, float y) {
		points[0] = x;
		points[1] = y + radius - radius / 2;
		points[2] = x - radius;
		points[3] = y - radius;
		points[4] = x + radius;
		points[5] = points[3];
		drawPath(canvas, points, paint, true);
	}

	/**
	 * The apex is on the point itself and the base one radius below it.
	 */
	public final void drawUpTriangle(Canvas canvas, Paint paint, float[] points, float x, float y) {
		points[0] = x;
		points[1] = y;
		points[2] = x - radius;
		points[3] = y + radius;
		points[4] = x + radius;
		points[5] = points[3];
		drawPath(canvas, points, paint, true);
	}

	public final void drawSquare(Canvas canvas, Paint paint, float x, float y) {
		canvas.drawRect(x - radius, y - radius, x + radius, y + radius, paint);
	}

	public final void drawCross(Canvas canvas, Paint paint, float x, float y) {
		canvas.drawLine(x - radius, y - radius, x + radius, y + radius, paint);
		canvas.drawLine(x + radius, y - radius, x - radius, y + radius, paint);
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
