/*
 * Draws an XY chart onto an Android Canvas from a multi-series dataset and a renderer that holds
 * axis bounds, label values and styles. draw is the entry point: it lays out plotRect from the
 * view box, margins, Y-label position and any clipRect. It then fixes each scale's X and Y bounds
 * from the renderer or the series data, derives pixels per unit, and draws the frame, the grid and
 * each series in runs split at null values, passing every run to the subclass's drawPoints. The
 * label, tick, cursor and conversion methods read the plotRect, cached bounds and pixel scales
 * that draw stores, so their output depends on the last draw. rangeCache keeps each scale's last
 * bounds between draws so valueToPixel can convert points when the renderer leaves some bounds
 * unset.
 */
package com.talvirex.sdk.view.chart.core.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.talvirex.sdk.view.chart.core.model.Label;
import com.talvirex.sdk.view.chart.core.model.Point;
import com.talvirex.sdk.view.chart.core.model.XYMultipleSeriesDataset;
import com.talvirex.sdk.view.chart.core.model.XYSeries;
import com.talvirex.sdk.view.chart.core.renderer.BasicStroke;
import com.talvirex.sdk.view.chart.core.renderer.SimpleSeriesRenderer;
import com.talvirex.sdk.view.chart.core.renderer.XYMultipleSeriesRenderer;
import com.talvirex.sdk.view.chart.core.tools.ENOChart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import area.PointArea;
import chartutil.ChartUtil;
import log.AppLog;

/**
 * The XY chart rendering class.
 */
public abstract class XYChart extends AbstractChart {
	/** 中心点 */
	public Point center;
	/** 绘制图表的区域，会减去标题、标签、刻度等 */
	public Rect plotRect;
	/** 剪裁矩形 */
	public Rect clipRect;
	/** 图表边距 */
	public int[] margins;
	/** The screen X and Y scale values. */
	public double[] mXPixelsPerUnit;
	/**
	 * Indexed by scale number and replaced by each draw; an entry stays 0 when that scale's span
	 * is zero, and the X array follows the same rule.
	 */
	public double[] mYPixelsPerUnit;
	/** 计算好的X-min和X-max */
	public double[] mCacheMinX;
	/**
	 * Arrays of length highest scale number + 1, replaced on every draw; the tick and label
	 * methods read only index 0.
	 */
	public double[] mCacheMaxX;
	/** 计算好的Y-min和Y-max */
	public double[] mCacheMinY;
	/**
	 * Y bounds share that layout; the data pass widens unset ones through a float cast of the
	 * series minimum and maximum.
	 */
	public double[] mCacheMaxY;
	/**
	 * Written only by drawVerticalLine on its dashed branch, holding that line's x pixel.
	 */
	public float cursorX;
	public float cursorY;
	/** 触摸点 */
	public Point touchPoint;
	/** The cached range information for each series index - Map<series index,double [] range information>. */
	public final Map<Integer, double[]> rangeCache = new HashMap<>();
	/** 游标坐标点 */
	public double[] cursorPosition = new double[2];
	/** 填充画笔 */
	public Paint fillPaint = null;
	public int strokeWidth = 2;
	/** The multiple series dataset. */
	public XYMultipleSeriesDataset mDataset;
	/** The multiple series renderer. */
	public XYMultipleSeriesRenderer mRenderer;

	/**
	 * Leaves mDataset and mRenderer null, and draw dereferences both, so setDatasetAndRenderer has
	 * to run before the first draw.
	 */
	public XYChart() {
	}

	/**
	 * 绘制文字
	 */
	public void drawLabels(Canvas canvas, Paint paint) {
		// The paint is reset before each stage because the stages set color, size and alignment
		// differently; labels are drawn first, so the label-type lines land on top of them.
		paint.reset();
		// XY值
		Label.Type type = Label.Type.label;
		drawTickLabels(canvas, paint, type);
		paint.reset();
		if (mRenderer.isShowYLabels()) {
			drawYTickLabels(canvas, paint, type);
		}
		paint.reset();
		// 刻度线
		drawXTicks(canvas, paint, type);
		paint.reset();
		drawYTicks(canvas, paint, type);
	}

	/**
	 * 在绘图区顶部绘制附加文字
	 */
	public void drawInfoText(Canvas canvas, Paint paint) {
		// Nothing is drawn unless the renderer gives a non-negative line index and non-null text.
		int left = plotRect.left;
		int top = plotRect.top;
		if (mRenderer.getInfoTextLine() > -1 && mRenderer.getInfoText() != null) {
			paint.reset();
			String text = mRenderer.getInfoText();
			paint.setTextSize(mRenderer.getInfoTextSize());
			float offsetY = getTextHeight(paint) * mRenderer.getInfoTextLine() + 5;
			drawColoredText(canvas, text, left + mRenderer.getInfoTextOffset(), top + offsetY, paint,
					mRenderer.getInfoTextColor());
		}
	}

	// 表格线
	public final void drawVerticalLine(Canvas canvas, int top, int bottom, float x,
								  Label lineInfo, Paint paint) {
		// A zero line color falls back to the renderer grid color and a non-positive width to the
		// grid line width; null dash intervals give a solid line, otherwise a stroked path with a
		// DashPathEffect at phase 1.
		if (lineInfo.isLineVisible()) {
			// 过滤是否显示画笔
			if (paint == null) {
				// A null paint is replaced by a fresh local one, so only that local paint is
				// styled and reset.
				paint = new Paint();
			}
			// 如果颜色为0，就与当前绘制方式一致
			if (lineInfo.getLineColor() != 0) {
				paint.setColor(lineInfo.getLineColor());
			} else {
				paint.setColor(mRenderer.getGridColor());
			}
			// 线宽
			if (lineInfo.getLineWidth() > 0.0f) {
				paint.setStrokeWidth(lineInfo.getLineWidth());
			} else {
				paint.setStrokeWidth(mRenderer.getGridLineWidth());
			}
			// 实线
			if (lineInfo.getDashIntervals() == null) {
				canvas.drawLine(x, top, x, bottom, paint);
			} else {
				paint.setStyle(Paint.Style.STROKE);
				PathEffect effect = new DashPathEffect(lineInfo.getDashIntervals(), 1);
				paint.setPathEffect(effect);
				Path path = new Path();
				path.moveTo(x, bottom);
				path.lineTo(x, top);
				canvas.drawPath(path, paint);
				cursorX = x;
			}
		}
		// The paint is reset even when the line is hidden, so callers must set color, size and
		// alignment again before reusing it.
		paint.reset();
	}

	// 横线
	public final void drawHorizontalLine(Canvas canvas, int left, int right,
									float y, Label lineInfo, Paint paint) {
		// Same color and width fallbacks as drawVerticalLine, but no cursor coordinate is
		// recorded.
		if (lineInfo.isLineVisible()) {
			// 过滤是否显示画笔
			if (paint == null) {
				paint = new Paint();
			}
			// 如果颜色为0，就与当前绘制方式一致
			if (lineInfo.getLineColor() != 0) {
				paint.setColor(lineInfo.getLineColor());
			} else {
				paint.setColor(mRenderer.getGridColor());
			}
			// 线宽
			if (lineInfo.getLineWidth() > 0.0f) {
				paint.setStrokeWidth(lineInfo.getLineWidth());
			} else {
				paint.setStrokeWidth(mRenderer.getGridLineWidth());
			}
			// 实线
			if (lineInfo.getDashIntervals() == null) {
				canvas.drawLine(left, y, right, y, paint);
			} else {
				paint.setStyle(Paint.Style.STROKE);
				// The dash phase here is 4, where vertical lines use 1.
				PathEffect effect = new DashPathEffect(lineInfo.getDashIntervals(), 4);
				paint.setPathEffect(effect);
				Path path = new Path();
				path.moveTo(left, y);
				path.lineTo(right, y);
				canvas.drawPath(path, paint);
			}
		}
		paint.reset();
	}

	// 填充
	public final void fillRect(Canvas canvas, float left, float top, float right, float bottom, int fillColor) {
		// fillPaint is created once with FILL style and reused; only its color changes per call.
		if (fillPaint == null) {
			fillPaint = new Paint();
			fillPaint.setStyle(Paint.Style.FILL);
		}
		// 填充色
		fillPaint.setColor(fillColor);
		canvas.drawRect(left, top, right, bottom, fillPaint);
	}

	/**
	 * 绘制刻度值标签
	 */
	public void drawScaleLabels(Canvas canvas, Paint paint) {
		// Draws only the scale-type X and Y labels, without any tick lines; the Y labels also
		// depend on isShowYLabels.
		paint.reset();
		Label.Type type = Label.Type.scale;
		drawTickLabels(canvas, paint, type);
		paint.reset();
		if (mRenderer.isShowYLabels()) {
			drawYTickLabels(canvas, paint, type);
		}
	}

	/**
	 * 连线
	 */
	public void drawSeries(XYSeries series, Canvas canvas, Paint paint, List<Float> pointsList, SimpleSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex, int startIndex, int rawIndex) {
		// The paint's cap, join, miter, path effect and style are saved first and restored at the
		// end, but only when the renderer supplies a stroke, since only then are they changed.
		BasicStroke stroke = seriesRenderer.getStroke();
		// 保存画笔样式，绘制完成后恢复
		Paint.Cap cap = paint.getStrokeCap();
		Paint.Join join = paint.getStrokeJoin();
		float miter = paint.getStrokeMiter();
		PathEffect pathEffect = paint.getPathEffect();
		Paint.Style style = paint.getStyle();
		if (stroke != null) {
			DashPathEffect effect = null;
			if (stroke.getIntervals() != null) {
				effect = new DashPathEffect(stroke.getIntervals(), stroke.getPhase());
			}
			// The stroke is applied with FILL_AND_STROKE style; a stroke without intervals clears
			// any path effect because effect stays null.
			applyPaintStyle(stroke.getCap(), stroke.getJoin(), stroke.getMiter(), Paint.Style.FILL_AND_STROKE, effect, paint);
		}
		// The list holds alternating x and y pixels, so renderPoints has two entries per data
		// point.
		float[] renderPoints = ChartUtil.toFloatArray(pointsList);
		drawPoints(canvas, paint, renderPoints, seriesRenderer, yAxisValue, seriesIndex, startIndex, rawIndex);
		// The point overlay is drawn only when isRenderPoints allows it and a subclass returns a
		// ScatterChart, because the base getScatterChart returns null.
		if (isRenderPoints(seriesRenderer)) {
			ScatterChart pointsChart = getScatterChart();
			if (pointsChart != null) {
				pointsChart.drawPoints(canvas, paint, renderPoints, seriesRenderer, yAxisValue, seriesIndex, startIndex, rawIndex);
			}
		}
		// Text size and left alignment are set on every call; the alignment is then replaced only
		// when chart values are displayed.
		paint.setTextSize(seriesRenderer.getChartValuesTextSize());
		paint.setTextAlign(Paint.Align.LEFT);
		if (seriesRenderer.isDisplayChartValues()) {
			paint.setTextAlign(seriesRenderer.getChartValuesTextAlign());
			drawSeriesLabels(canvas, series, seriesRenderer, paint, renderPoints, seriesIndex, startIndex);
		}
		if (stroke != null) {
			applyPaintStyle(cap, join, miter, style, pathEffect, paint);
		}
	}

	/**
	 * 绘制X轴刻度线
	 */
	public final void drawXTicks(Canvas canvas, Paint paint, Label.Type type) {
		boolean markerHelper = mRenderer.isShowXMarkers();
		int left = plotRect.left;
		int top = plotRect.top;
		int right = plotRect.right;
		int bottom = plotRect.bottom;
		paint.setColor(mRenderer.getXLabelsColor());
		paint.setTextSize(mRenderer.getLabelsTextSize());
		paint.setTextAlign(mRenderer.getXLabelsAlign());
		if (markerHelper && mRenderer.getXLabelsAlign() == Paint.Align.LEFT) {
			mRenderer.getLabelsTextSize();
		}

		// The value array depends on the label type; a null array draws nothing.
		Double[] xLabels = null;
		if (type == Label.Type.scale) {
			xLabels = mRenderer.getXScaleValues();
		} else if (type == Label.Type.label) {
			xLabels = mRenderer.getXLabelValues();
		} else if (type == Label.Type.cursor) {
			xLabels = mRenderer.getXCursorValues();
		}

		if (xLabels != null) {
			for (Double x : xLabels) {
				// Only values inside scale 0's cached X bounds are drawn, mapped as left +
				// pixelsPerUnit * (x - minX): with left 100, 2 px per unit, minX 10 and x 25, the
				// line sits at 130.
				if (mCacheMinX[0] <= x && x <= mCacheMaxX[0]) {
					float xLabel = (float) (left + mXPixelsPerUnit[0] * (x - mCacheMinX[0]));

					// The color is set again on each pass because drawVerticalLine resets the
					// paint.
					paint.setColor(mRenderer.getXLabelsColor());
					Label lineInfo = null;
					if (type == Label.Type.scale) {
						lineInfo = mRenderer.getXScaleLabel(x);
					} else if (type == Label.Type.label) {
						lineInfo = mRenderer.getXLabel(x);
					} else if (type == Label.Type.cursor) {
						lineInfo = mRenderer.getXCursorLabel(x);
						// For cursor labels, the pixel of the last in-range value is kept so
						// drawCursor can place its dot.
						cursorPosition[0] = xLabel;
					}
					drawVerticalLine(canvas, top, bottom, xLabel, lineInfo, paint);
				}
			}
		}
	}

	/**
	 * 绘制X轴标签值
	 */
	public final void drawTickLabels(Canvas canvas, Paint paint, Label.Type type) {
		// Maps each in-range X value as drawXTicks does, then draws its label text centered on
		// that x below the plot bottom, with an optional background box.
		boolean markerHelper = mRenderer.isShowXMarkers();
		int left = plotRect.left;
		int top = plotRect.top;
		int right = plotRect.right;
		int bottom = plotRect.bottom;

		paint.setColor(mRenderer.getXLabelsColor());
		paint.setTextSize(mRenderer.getLabelsTextSize());
		paint.setTextAlign(mRenderer.getXLabelsAlign());
		if (markerHelper && mRenderer.getXLabelsAlign() == Paint.Align.LEFT) {
			mRenderer.getLabelsTextSize();
		}

		// 取得标签值
		Double[] xLabels = null;
		if (type == Label.Type.scale) {
			xLabels = mRenderer.getXScaleValues();
		} else if (type == Label.Type.label) {
			xLabels = mRenderer.getXLabelValues();
		} else if (type == Label.Type.cursor) {
			xLabels = mRenderer.getXCursorValues();
		}

		if (xLabels != null) {
			for (Double x : xLabels) {
				if (mCacheMinX[0] <= x && x <= mCacheMaxX[0]) {
					float startX = (float) (left + mXPixelsPerUnit[0] * (x - mCacheMinX[0]));

					paint.setColor(mRenderer.getXLabelsColor());
					Label label = null;
					if (type == Label.Type.scale) {
						label = mRenderer.getXScaleLabel(x);
					} else if (type == Label.Type.label) {
						label = mRenderer.getXLabel(x);
					} else if (type == Label.Type.cursor) {
						label = mRenderer.getXCursorLabel(x);
					}
					// The label's own color and size replace the renderer defaults set above.
					paint.setColor(label.getTextColor());
					paint.setTextSize(label.getTextSize());
					String text = label.getText();
					int background = label.getBackgroundColor();
					if (mRenderer.isShowXLabels()) {
						// textHeight (descent minus ascent) sets the baseline below the plot,
						// while fontHeight (bottom minus top) sets the background height.
						Paint.FontMetrics fontMetrics = paint.getFontMetrics();
						float textHeight = fontMetrics.descent - fontMetrics.ascent;
						float fontHeight = fontMetrics.bottom - fontMetrics.top;
						label.getTextPlace();
						label.getTextPlace();
						if (text != null) {
							float textWidth = paint.measureText(text);
							float halfWidth = textWidth / 2.0f;
							// Auto placement shifts the text box inside the plot's horizontal
							// bounds: a 40 px label at x 105 with plot left 100 starts at 100,
							// ends at 140, and is drawn centered at 120.
							float textLeft = startX - halfWidth;
							float textRight = textLeft + textWidth;
							// 自动位置时，标签不超出绘图区左右边界
							if (label.getTextPlace() == Label.TextPlace.auto) {
								if (textLeft < plotRect.left) {
									textLeft = plotRect.left;
									textRight = textLeft + textWidth;
								} else if (textRight > plotRect.right) {
									textLeft = plotRect.right - textWidth;
									textRight = plotRect.right;
								}
							}
							int padding = mRenderer.getXLabelsPadding();
							// The background runs from the plot bottom down by fontHeight plus
							// padding and reaches padding px beyond both text edges; its rectangle
							// becomes the label bounds only when a listener is set, so only labels
							// with a background get hit bounds.
							if (background != 0) {
								float bgLeft = textLeft - padding;
								float bgTop = bottom;
								float bgBottom = fontHeight + bgTop + padding;
								float bgRight = textRight + padding;
								fillRect(canvas, bgLeft, bgTop, bgRight, bgBottom, background);
								if (label.getListener() != null) {
									RectF rectF = new RectF();
									rectF.set(bgLeft, bgTop, bgRight, bgBottom);
									label.setBounds(rectF);
								}
							}
							// A zero text color falls back to the renderer's general labels color.
							if (label.getTextColor() != 0) {
								paint.setColor(label.getTextColor());
							} else {
								paint.setColor(mRenderer.getLabelsColor());
							}
							// The x passed is the center of the possibly shifted box; the angle
							// argument is not used by the base drawText.
							drawText(canvas, text, textLeft + halfWidth, bottom + textHeight, paint,
									mRenderer.getXLabelsAngle());
						}
					}
				}
			}
		}
	}

	/**
	 * 绘制Y轴刻度线
	 */
	public final void drawYTicks(Canvas canvas, Paint paint, Label.Type type) {
		// Maps each in-range Y value with scale 0 as bottom - pixelsPerUnit * (y - minY), so
		// larger values sit higher: bottom 500, 4 px per unit, minY 0 and y 25 give 400.
		int left = plotRect.left;
		int top = plotRect.top;
		int right = plotRect.right;
		int bottom = plotRect.bottom;

		// 取得标签值
		Double[] yLabels = mRenderer.getYLabelValues();
		// The label values read above are replaced by the array for the requested type.
		if (type == Label.Type.scale) {
			yLabels = mRenderer.getYScaleValues();
		} else if (type == Label.Type.label) {
			yLabels = mRenderer.getYLabelValues();
		} else if (type == Label.Type.cursor) {
			yLabels = mRenderer.getYCursorValues();
		}

		paint.setColor(mRenderer.getYLabelsColor(0));
		paint.setTextSize(mRenderer.getLabelsTextSize());
		paint.setTextAlign(mRenderer.getYLabelsTextAlign(0));

		for (Double y : yLabels) {
			if (mCacheMinY[0] <= y && y <= mCacheMaxY[0]) {
				float yLabel = (float) (bottom - mYPixelsPerUnit[0] * (y - mCacheMinY[0]));
				Label lineInfo = null;
				if (type == Label.Type.scale) {
					lineInfo = mRenderer.getYScaleLabel(y);
				} else if (type == Label.Type.label) {
					lineInfo = mRenderer.getYLabel(y);
				} else if (type == Label.Type.cursor) {
					lineInfo = mRenderer.getYCursorLabel(y);
					// The cursor type records this y pixel for drawCursor's dot.
					cursorPosition[1] = yLabel;
				}
				drawHorizontalLine(canvas, left, right, yLabel, lineInfo, paint);
			}
		}
	}

	/**
	 * 绘制Y轴刻度标签
	 */
	public final void drawYTickLabels(Canvas canvas, Paint paint, Label.Type type) {
		// Draws Y labels at the same pixel rows as drawYTicks. Text holding a bar is split and
		// drawn as two parts, the first by the plot's left edge and the second by its right edge;
		// other text is drawn once near the right edge.
		int left = plotRect.left;
		int top = plotRect.top;
		int right = plotRect.right;
		int bottom = plotRect.bottom;

		// 切换主题重置画笔
		paint.reset();
		paint.setColor(mRenderer.getLabelsColor());
		int labelOffset = mRenderer.getYLabelsOffset();
		mRenderer.getYAxisAlign(0);

		// 取得标签值
		Double[] yLabels = mRenderer.getYLabelValues();
		if (type == Label.Type.scale) {
			yLabels = mRenderer.getYScaleValues();
		} else if (type == Label.Type.label) {
			yLabels = mRenderer.getYLabelValues();
		} else if (type == Label.Type.cursor) {
			yLabels = mRenderer.getYCursorValues();
		}

		paint.setColor(mRenderer.getYLabelsColor(0));
		paint.setTextSize(mRenderer.getLabelsTextSize());
		paint.setTextAlign(mRenderer.getYLabelsTextAlign(0));

		for (Double y : yLabels) {
			if (mCacheMinY[0] <= y && y <= mCacheMaxY[0]) {
				float yLabel = (float) (bottom - mYPixelsPerUnit[0] * (y - mCacheMinY[0]));
				Label tmpLabel = null;
				if (type == Label.Type.scale) {
					tmpLabel = mRenderer.getYScaleLabel(y);
				} else if (type == Label.Type.label) {
					tmpLabel = mRenderer.getYLabel(y);
				} else if (type == Label.Type.cursor) {
					tmpLabel = mRenderer.getYCursorLabel(y);
				}
				// scale is a third of the renderer's Y label offset and pads the background above
				// and below the text; an offset of 30 gives 10.
				int fontSize = (int) tmpLabel.getTextSize();
				int scale = labelOffset / 3;
				ENOChart.ENOAlign position = mRenderer.getYLabelsPosition();
				// 背景的垂直偏移和文字的垂直偏移
				int verticalAlignmentOffset;
				int textOffset;
				// OUTER labels shift the background down by half the font size and the baseline by
				// a third of it; the other positions apply no shift.
				if (position == ENOChart.ENOAlign.OUTER) {
					verticalAlignmentOffset = fontSize / 2;
					textOffset = fontSize / 3;
				} else {
					verticalAlignmentOffset = 0;
					textOffset = 0;
				}
				// 标签颜色
				paint.setColor(tmpLabel.getTextColor());
				paint.setTextSize(tmpLabel.getTextSize());
				String yLabelText = tmpLabel.getText();
				int yBackground = tmpLabel.getBackgroundColor();
				// 标签文本色
				int yLabelTextColor = tmpLabel.getTextColor();

				// split takes a regex, so the bar is escaped; "a|b" gives two parts, and any parts
				// after the second are not drawn.
				String[] texts = yLabelText.split("\\|");
				if (texts != null && texts.length > 1) {
					int currentSLeft;
					int backgroundLeft;
					int currentSLeft2;
					// OUTER anchors the first part at the plot left minus the left margin; INNER
					// anchors it at the plot left and the second part at the plot right minus the
					// right margin, with the left background moved in by the offset.
					if (position == ENOChart.ENOAlign.OUTER) {
						currentSLeft = left - margins[1];
						backgroundLeft = left - margins[1];
						currentSLeft2 = right;
					} else if (position == ENOChart.ENOAlign.INNER) {
						currentSLeft2 = right - margins[3];
						backgroundLeft = left + labelOffset;
						currentSLeft = left;
					} else {
						backgroundLeft = left;
						currentSLeft = left;
						currentSLeft2 = right;
					}
					if (yBackground != 0) {
						// The box spans from fontSize plus scale above the row to scale below it,
						// both moved by the vertical offset; if its top would reach the plot top,
						// it is pinned there with a height of fontSize plus offset plus scale.
						float startY = yLabel - fontSize + verticalAlignmentOffset - scale;
						float endY = yLabel + verticalAlignmentOffset + scale;
						float bgTop;
						float bgBottom;
						if (startY <= plotRect.top) {
							bgTop = plotRect.top;
							bgBottom = fontSize + bgTop + verticalAlignmentOffset + scale;
						} else {
							bgTop = startY;
							bgBottom = endY;
						}
						float startX = backgroundLeft - labelOffset;
						// Two boxes are filled, one on each side of the plot; only the right one
						// becomes the label bounds, and those bounds use the unpinned startY and
						// endY.
						fillRect(canvas, startX, bgTop, backgroundLeft + margins[1], bgBottom, yBackground);

						startX = currentSLeft2;
						fillRect(canvas, startX, bgTop, margins[3] + currentSLeft2, bgBottom, yBackground);

						if (tmpLabel.getListener() != null) {
							RectF rectF = new RectF();
							rectF.set(startX, startY, currentSLeft2 + margins[3], endY);
							tmpLabel.setBounds(rectF);
						}
					}
					if (yLabelTextColor != 0) {
						paint.setColor(yLabelTextColor);
					} else {
						paint.setColor(mRenderer.getLabelsColor());
					}

					// RIGHT for the first part and LEFT for the second make both parts grow away
					// from the plot; INNER swaps them, so they grow into it.
					Paint.Align align = Paint.Align.RIGHT;
					Paint.Align align2 = Paint.Align.LEFT;

					// 设置了标签内缩的话，标签左右位置要反转
					if (position == ENOChart.ENOAlign.INNER) {
						align = Paint.Align.LEFT;
						align2 = Paint.Align.RIGHT;

						currentSLeft2 += margins[3];
						currentSLeft2 -= labelOffset;
						currentSLeft += labelOffset;
					} else if (position == ENOChart.ENOAlign.OUTER) {
						// With plot left 100, left margin 20 and offset 30, currentSLeft becomes
						// 80 + 20 - 30 = 70, so the first part is drawn right-aligned at x 100,
						// the plot's left edge.
						currentSLeft = currentSLeft + margins[1] - labelOffset;
						align = Paint.Align.RIGHT;
						align2 = Paint.Align.LEFT;
						currentSLeft2 += labelOffset;
					}
					paint.setTextAlign(align);
					paint.setStyle(Paint.Style.FILL);
					// The text is drawn at the renderer's label size, not at the label's own size,
					// which only shaped the box geometry.
					paint.setTextSize(mRenderer.getLabelsTextSize());

					// The baseline is clamped to at least plotRect.top + fontSize, so a label on
					// the top row is not drawn above the plot's top edge.
					float startY = yLabel + textOffset;
					if (startY < plotRect.top + fontSize) {
						startY = plotRect.top + fontSize;
					}
					// 绘制第一个文本
					drawText(canvas, texts[0], currentSLeft + labelOffset, startY, paint, mRenderer.getYLabelsAngle());
					paint.setTextAlign(align2);
					drawText(canvas, texts[1], currentSLeft2 + labelOffset, startY, paint, mRenderer.getYLabelsAngle());
				} else {
					// For single text, INNER and OUTER move only the background anchor; the text x
					// is right + labelOffset - 11, aligned LEFT for OUTER and RIGHT otherwise.
					Paint.Align align = Paint.Align.RIGHT;
					float currentSLeft = right;
					if (position == ENOChart.ENOAlign.INNER) {
						align = Paint.Align.RIGHT;
						currentSLeft -= margins[3];
						currentSLeft += labelOffset;
					} else if (position == ENOChart.ENOAlign.OUTER) {
						align = Paint.Align.LEFT;
						currentSLeft = currentSLeft - labelOffset;
					}
					if (yBackground != 0) {
						float startY = yLabel - fontSize + verticalAlignmentOffset - scale;
						float endY = yLabel + verticalAlignmentOffset + scale;
						if (startY <= plotRect.top) {
							startY = plotRect.top;
							endY = fontSize + startY + verticalAlignmentOffset + scale;
						}
						// The box runs from currentSLeft + offset to currentSLeft + right margin.
						float startX = currentSLeft + labelOffset;
						fillRect(canvas, startX, startY, currentSLeft + margins[3], endY, yBackground);
						if (tmpLabel.getListener() != null) {
							RectF rectF = new RectF();
							rectF.set(startX, startY, currentSLeft + margins[3], endY);
							tmpLabel.setBounds(rectF);
						}
					}
					if (yLabelTextColor != 0) {
						paint.setColor(yLabelTextColor);
					}
					paint.setTextAlign(align);
					float startY = yLabel + textOffset;
					if (startY < plotRect.top + fontSize) {
						startY = plotRect.top + fontSize;
					}
					drawText(canvas, yLabelText, right + labelOffset - 11, startY, paint, mRenderer.getYLabelsAngle());
				}
			}
		}
	}

	/**
	 * 计算文字高度
	 */
	public float getTextHeight(Paint paint) {
		// Descent minus ascent (ascent is negative) gives the height of one line at the paint's
		// current size and typeface.
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		return fontMetrics.descent - fontMetrics.ascent;
	}

	/**
	 * Returns a new list without NaN entries and leaves the argument unchanged;
	 * List.remove(Object) finds NaN because Double.equals treats NaN as equal to itself, and each
	 * pass removes one. An empty list gives an empty copy.
	 */
	public final List<Double> removeNaN(List<Double> set) {
		List<Double> setTmp = new ArrayList<>(set);
		for (Double aDouble : set) {
			if (aDouble.isNaN()) {
				setTmp.remove(aDouble);
			}
		}
		return setTmp;
	}

	/**
	 * 绘制图表
	 */
	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		paint.setAntiAlias(mRenderer.isAntialiasing()); // 抗锯齿 初始化画笔
		// Margins are read as top, left, bottom, right: indexes 0 and 2 trim the plot vertically,
		// and 1 and 3 feed the Y-label layouts.
		margins = mRenderer.getMargins();
		// The cursor position is cleared on each draw, so drawCursor shows its dot only when this
		// frame's cursor ticks set both coordinates.
		cursorPosition[0] = 0;
		cursorPosition[1] = 0;

		// sRight moves in only for the OUTER and INNER label positions or by clipRect; otherwise the
		// plot reaches the right edge.
		int sLeft = x, sTop = y, sRight = x + width, sBottom = y + height;
		mRenderer.setMargins(margins);
		mRenderer.getLabelsTextSize();
		mRenderer.getYLabelsPosition();

		// 起始Y
		sTop += margins[0];
		// 结束Y
		sBottom -= margins[2];
		int verticalLabelWidth = mRenderer.getYLabelsOffset();

		// For x 0 and width 400, with left margin 20, right margin 30 and label width 40, OUTER
		// gives sLeft 60 and sRight 370; INNER instead reserves the label width on the right and
		// starts 1 px in from x.
		if (mRenderer.getYLabelsPosition() == ENOChart.ENOAlign.OUTER) { // 左右分别留出Y轴刻度标签宽
			sRight = x + width - margins[3];
			sLeft = x + margins[1] + verticalLabelWidth;
		}

		if (mRenderer.getYLabelsPosition() == ENOChart.ENOAlign.INNER) { // 居左
			sRight = x + width - verticalLabelWidth;
			sLeft = x + 1;
		}
		int bottomPadding = 0;
		// Info space trims 10 px plus the rounded info text size from the bottom: a 14 px size
		// trims 24 px.
		if ((mRenderer.isShowInfo() || mRenderer.getInfoLines() > 0) && mRenderer.isReserveInfoSpace()) {
			bottomPadding = 10 + Math.round(mRenderer.getInfoTextSize());
		}
		sBottom = y + height - margins[2] - bottomPadding;
		// 更新字体样式
		if (paint.getTypeface() == null || !paint.getTypeface().toString().equals(mRenderer.getTextTypefaceName())
				|| paint.getTypeface().getStyle() != mRenderer.getTextTypefaceStyle()) {
			paint.setTypeface(Typeface.create(mRenderer.getTextTypefaceName(), mRenderer.getTextTypefaceStyle()));
		}
		// plotRect is reused across draws, so holders of getPlotRect see the update; a clipRect
		// replaces all four edges, but the scales below still use the sLeft to sBottom values set
		// here, which then match the clip.
		if (null == plotRect) {
			plotRect = new Rect();
		}
		if (null != clipRect) {
			// 优先使用剪裁矩阵
			sTop = clipRect.top;
			sLeft = clipRect.left;
			sRight = clipRect.right;
			sBottom = clipRect.bottom;
		}
		plotRect.set(sLeft, sTop, sRight, sBottom);

		// The center is the middle of the whole view box, not of the plot.
		center = new Point(x + width / 2, y + height / 2);

		// The highest scale number sizes the per-scale arrays; with no series it stays at
		// -Integer.MAX_VALUE, the check below is true, and the method returns with plotRect laid
		// out but the earlier caches and scales kept.
		int theMaxIndex = -1 * Integer.MAX_VALUE;
		for (int j = 0; j < mDataset.getSeriesCount(); j++) {
			theMaxIndex = Math.max(theMaxIndex, mDataset.getSeriesAt(j).getScaleNumber());
		}
		if (theMaxIndex + 1 < 0) {
			return;
		}
		mCacheMinX = new double[theMaxIndex + 1];
		mCacheMaxX = new double[theMaxIndex + 1];
		mCacheMinY = new double[theMaxIndex + 1];
		mCacheMaxY = new double[theMaxIndex + 1];

		boolean[] gotXRange = new boolean[theMaxIndex + 1];
		boolean[] gotYRange = new boolean[theMaxIndex + 1];
		boolean[] gotDataXRange = new boolean[theMaxIndex + 1];
		boolean[] gotDataYRange = new boolean[theMaxIndex + 1];
		// Each scale starts from the renderer's bounds, and the is...Set flags decide which bounds
		// the data may widen.
		for (int j = 0; j <= theMaxIndex; j++) {
			mCacheMinX[j] = mRenderer.getXAxisMin(j);
			mCacheMaxX[j] = mRenderer.getXAxisMax(j);
			mCacheMinY[j] = mRenderer.getYAxisMin(j);
			mCacheMaxY[j] = mRenderer.getYAxisMax(j);
			gotXRange[j] = mRenderer.isMinXSet(j);
			gotYRange[j] = mRenderer.isMinYSet(j);

			gotDataXRange[j] = mRenderer.isMaxXSet(j);
			gotDataYRange[j] = mRenderer.isMaxYSet(j);

			/**
			 * 自动计算，如果从A屏刷新到B屏，一般调用前后，都未有明确XY值信息，
			 * 就会导致无法计算A屏后运行B屏情况，所以每次都要记住上一次的范围值
			 */
			if (null == rangeCache.get(j)) {
				// An entry is created once per scale and then reused, so bounds persist from draw
				// to draw.
				rangeCache.put(j, new double[4]);
			}
			// Bounds the renderer sets are cached as well, so a conversion that reads the cache
			// because some other bound is unset gets the whole range this draw uses.
			double[] range = rangeCache.get(j);
			// A bound the renderer does not set keeps its last cached value here, and the data
			// pass overwrites it when a non-empty series uses that scale.
			range[0] = gotXRange[j] ? mCacheMinX[j] : range[0];
			range[1] = gotDataXRange[j] ? mCacheMaxX[j] : range[1];
			range[2] = gotYRange[j] ? mCacheMinY[j] : range[2];
			range[3] = gotDataYRange[j] ? mCacheMaxY[j] : range[3];
		}

		double[] theXPixelsPerUnit = new double[theMaxIndex + 1];
		double[] theYPixelsPerUnit = new double[theMaxIndex + 1];

		for (int seriesIndex = 0; seriesIndex < mDataset.getSeriesCount(); seriesIndex++) {
			// 取得第j个序列和对应的scalesNumber
			XYSeries xySeries = mDataset.getSeriesAt(seriesIndex);
			int scalesNumber = xySeries.getScaleNumber();
			if (xySeries.getItemCount() == 0) {
				continue;
			}

			// 计算X最小
			if (!gotXRange[scalesNumber]) {
				// Unset bounds are widened from the renderer's value rather than replaced: a
				// renderer min of 0 with a data min of 5 stays 0.
				double minX = xySeries.getMinX();
				mCacheMinX[scalesNumber] = Math.min(mCacheMinX[scalesNumber], minX);
				rangeCache.get(scalesNumber)[0] = mCacheMinX[scalesNumber];
			}
			// 计算X最大
			if (!gotDataXRange[scalesNumber]) {
				double maxX = xySeries.getMaxX();
				mCacheMaxX[scalesNumber] = Math.max(mCacheMaxX[scalesNumber], maxX);
				rangeCache.get(scalesNumber)[1] = mCacheMaxX[scalesNumber];
			}
			// 计算Y最小
			if (!gotYRange[scalesNumber]) {
				double minY = xySeries.getMinY();
				// The Y extremes pass through a float cast before the comparison, so they carry
				// float precision.
				mCacheMinY[scalesNumber] = Math.min(mCacheMinY[scalesNumber], (float) minY);
				rangeCache.get(scalesNumber)[2] = mCacheMinY[scalesNumber];
			}
			// 计算Y最大
			if (!gotDataYRange[scalesNumber]) {
				double maxY = xySeries.getMaxY();
				mCacheMaxY[scalesNumber] = Math.max(mCacheMaxY[scalesNumber], (float) maxY);
				rangeCache.get(scalesNumber)[3] = mCacheMaxY[scalesNumber];
			}
		}

		for (int scaleNumber = 0; scaleNumber <= theMaxIndex; scaleNumber++) {
			// 防止分母为0=> NaN
			if (mCacheMaxX[scaleNumber] - mCacheMinX[scaleNumber] != 0) {
				// A zero span leaves that scale's pixels per unit at 0, so all its points map to
				// the left or bottom edge; a 300 px width over 0 to 150 gives 2 px per unit.
				theXPixelsPerUnit[scaleNumber] = (sRight - sLeft)
						/ (mCacheMaxX[scaleNumber] - mCacheMinX[scaleNumber]);
			}
			if (mCacheMaxY[scaleNumber] - mCacheMinY[scaleNumber] != 0) {
				theYPixelsPerUnit[scaleNumber] = (sBottom - sTop)
						/ (mCacheMaxY[scaleNumber] - mCacheMinY[scaleNumber]);
			}
		}
		// The new scales replace the fields only after every scale is computed.
		this.mXPixelsPerUnit = theXPixelsPerUnit;
		this.mYPixelsPerUnit = theYPixelsPerUnit;

		// 绘制坐标轴
		drawAxes(canvas, paint);

		// drawScaleGrid leaves the paint reset, so the X label color, size and alignment are set
		// again for the series pass.
		if (mRenderer.isShowGrid()) {
			drawScaleGrid(canvas, paint);
			paint.setColor(mRenderer.getXLabelsColor());
			paint.setTextSize(mRenderer.getLabelsTextSize());
			paint.setTextAlign(mRenderer.getXLabelsAlign());
		}

		for (int seriesIndex = 0; seriesIndex < mDataset.getSeriesCount(); seriesIndex++) {
			XYSeries xySeries = mDataset.getSeriesAt(seriesIndex);
			int scalesNumber = xySeries.getScaleNumber();
			// 为空or不显示
			if (xySeries.getItemCount() == 0) {
				continue;
			}
			// 取得SimpleSeriesRenderer
			SimpleSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(seriesIndex);
			List<Float> points = new ArrayList<>();
			// This is the pixel row of Y = 0 clamped to the plot bottom: with bottom 500, 2 px per
			// unit and minY -50 it is 400; with minY 10 it would be 520, so 500 is used.
			float yAxisValue = Math.min(sBottom, (float) (sBottom + theYPixelsPerUnit[scalesNumber] * mCacheMinY[scalesNumber]));

			// The series is locked while its visible entries are read and drawn, so other code
			// that synchronizes on it waits until this pass ends.
			synchronized (xySeries) {
				// Only entries between the scale's cached X bounds are fetched, and they are
				// iterated in the returned map's order.
				Map<Double, Double> set = xySeries.getRangeValues(mCacheMinX[scalesNumber], mCacheMaxX[scalesNumber], 1);
				Iterator<Map.Entry<Double, Double>> iterator = set.entrySet()
						.iterator();
				boolean yIsNullValue = false;
				/**
				 * the first series point before the line
				 */
				int startIndex = -1;
				// Counts the runs already drawn and is passed as rawIndex, so each run of a gapped
				// series gets its own index.
				int pointsSize = 0;
				while (iterator.hasNext()) {
					Map.Entry<Double, Double> entry = iterator.next();
					double xValue = entry.getKey();
					double yValue = entry.getValue();

					// startIndex becomes the series index of the run's first drawable entry;
					// drawSeriesLabels adds k / 2 to it when looking up values.
					if (startIndex < 0 && (!isNullValue(yValue) || isRenderNullValues())) {
						startIndex = xySeries.getIndexForKey(xValue);
					}

					yIsNullValue = isNullValue(yValue);
					// Each entry adds an x pixel then a y pixel, such as x = sLeft +
					// xPixelsPerUnit * (x - minX), using the scale of this series.
					if (!yIsNullValue) {
						// x轴定点映射
						points.add((float) (sLeft + theXPixelsPerUnit[scalesNumber] * (xValue - mCacheMinX[scalesNumber])));
						points.add((float) (sBottom - theYPixelsPerUnit[scalesNumber] * (yValue - mCacheMinY[scalesNumber])));
					} else {
						if (isRenderNullValues()) {
							points.add((float) (sLeft
									+ theXPixelsPerUnit[scalesNumber]
									* (xValue - mCacheMinX[scalesNumber])));
							// With null rendering on, a null entry is drawn on the pixel row of Y
							// = 0.
							points.add((float) (sBottom - theYPixelsPerUnit[scalesNumber] * (-mCacheMinY[scalesNumber])));
						} else {
							// Otherwise a null closes the current run: the gathered points are
							// drawn, the list is cleared and startIndex is reset, so lines never
							// bridge the gap, and consecutive nulls draw nothing extra.
							if (points.size() > 0) {
								drawSeries(xySeries, canvas, paint, points, seriesRenderer, yAxisValue, seriesIndex, startIndex, pointsSize);
								pointsSize++;
								points.clear();
								startIndex = -1;
							}
						}
					}
				}
				// Draws the last open run, which no null closed.
				if (points.size() > 0) {
					drawSeries(xySeries, canvas, paint, points, seriesRenderer,
							yAxisValue, seriesIndex, startIndex, pointsSize);
					points.clear();
				}
			}
		}
	}

	public void setDatasetAndRenderer(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		this.mDataset = dataset;
		this.mRenderer = renderer;
	}

	/**
	 * Sets all five stroke properties at once; drawSeries uses it both to apply a stroke and to
	 * restore the saved values.
	 */
	public final void applyPaintStyle(Paint.Cap cap, Paint.Join join, float limit,
								   Paint.Style style, PathEffect pathEffect, Paint paint) {
		paint.setStrokeCap(cap);
		paint.setStrokeJoin(join);
		paint.setStrokeMiter(limit);
		paint.setPathEffect(pathEffect);
		paint.setStyle(style);
	}

	public double[] pixelToValue(float xPixel, float yPixel, int yScaleNumber) {
		// Uses the renderer's bounds directly, not rangeCache, and treats the pixel as relative to
		// the plot origin with Y flipped: bounds 0 to 100 over 200 px map x 50 to 25, and bounds 0
		// to 10 over height 100 map y 25 to 7.5. Without a plotRect it returns {0, 0}.
		double minX = mRenderer.getXAxisMin(yScaleNumber);
		double maxX = mRenderer.getXAxisMax(yScaleNumber);
		double minY = mRenderer.getYAxisMin(yScaleNumber);
		double maxY = mRenderer.getYAxisMax(yScaleNumber);

		if (null != plotRect) {
			return new double[]{minX + (maxX - minX) * xPixel / plotRect.width(),
					minY + (maxY - minY) * (plotRect.height() - yPixel) / plotRect.height()
			};
		} else {
			return new double[]{0, 0};
		}
	}

	/**
	 * 垂直轴X从左到右是增加
	 * 垂直轴Y从底到顶才是增加
	 * 手机屏幕才是X从左到右增加，Y从上到下是增加
	 */
	public double[] pixelToValueWithOffset(float xPixel, float yPixel, int yScaleNumber) {
		// The same conversion after subtracting the plot's left and top, so the input is in canvas
		// coordinates: with left 40, x 90 gives the 25 of the example above.
		double minX = mRenderer.getXAxisMin(yScaleNumber);
		double maxX = mRenderer.getXAxisMax(yScaleNumber);
		double minY = mRenderer.getYAxisMin(yScaleNumber);
		double maxY = mRenderer.getYAxisMax(yScaleNumber);

		if (null != plotRect) {
			return new double[]{minX + (xPixel - plotRect.left) * (maxX - minX) / plotRect.width(),
					minY + (plotRect.top + plotRect.height() - yPixel) * (maxY - minY) / plotRect.height()
			};
		} else {
			return new double[]{0, 0};
		}
	}

	/**
	 * rangeCache replaces all four renderer bounds unless every bound is set, so the conversion
	 * follows the bounds the last draw cached.
	 */
	public double[] valueToPixel(double[] point, int yScaleNumber) {
		double minX = mRenderer.getXAxisMin(yScaleNumber);
		double maxX = mRenderer.getXAxisMax(yScaleNumber);
		double minY = mRenderer.getYAxisMin(yScaleNumber);
		double maxY = mRenderer.getYAxisMax(yScaleNumber);

		// 未设定的时候，取最后一次设定的极大极小值，这样就可以避免未设置刻度值时，无法正常更新数据值显示
		if (getRange(yScaleNumber) != null && !(mRenderer.isMinXSet(yScaleNumber) && mRenderer.isMaxXSet(yScaleNumber)
				&& mRenderer.isMinYSet(yScaleNumber) && mRenderer.isMaxYSet(yScaleNumber))) {
			double[] range = getRange(yScaleNumber);

			minX = range[0];
			maxX = range[1];
			minY = range[2];
			maxY = range[3];
		}

		// The result is relative to the plot origin with Y flipped: range 0 to 10 over height 100
		// maps y 7.5 to 25.
		if (null != plotRect) {
			return new double[]{((point[0] - minX) * plotRect.width()) / (maxX - minX),
					((maxY - point[1]) * plotRect.height()) / (maxY - minY)
			};
		} else {
			// Without a plotRect it logs and returns Double.MAX_VALUE for both coordinates.
			AppLog.log("toScreenPoint为空");
			return new double[]{Double.MAX_VALUE, Double.MAX_VALUE};
		}
	}

	public double[] valueToPixelWithOffset(double[] point, int yScaleNumber) {
		double minX = mRenderer.getXAxisMin(yScaleNumber);
		double maxX = mRenderer.getXAxisMax(yScaleNumber);
		double minY = mRenderer.getYAxisMin(yScaleNumber);
		double maxY = mRenderer.getYAxisMax(yScaleNumber);

		// 未设定的时候，取最后一次设定的极大极小值，这样就可以避免未设置刻度值时，无法正常更新数据值显示
		if (getRange(yScaleNumber) != null && !(mRenderer.isMinXSet(yScaleNumber) && mRenderer.isMaxXSet(yScaleNumber)
				&& mRenderer.isMinYSet(yScaleNumber) && mRenderer.isMaxYSet(yScaleNumber))) {
			double[] range = getRange(yScaleNumber);

			minX = range[0];
			maxX = range[1];
			minY = range[2];
			maxY = range[3];
		}

		// Adds the plot's left and top, giving canvas coordinates that invert
		// pixelToValueWithOffset when both use the same bounds.
		if (null != plotRect) {
			return new double[]{((point[0] - minX) * plotRect.width()) / (maxX - minX) + plotRect.left,
					((maxY - point[1]) * plotRect.height()) / (maxY - minY) + plotRect.top};
		} else {
			return new double[]{Double.MAX_VALUE, Double.MAX_VALUE};
		}
	}

	@Override
	public void setTouchPoint(float x, float y) {
		// The point is created once and then updated in place, so references to touchPoint stay
		// current.
		if (null == touchPoint) {
			touchPoint = new Point(x, y);
		} else {
			touchPoint.setX(x);
			touchPoint.setY(y);
		}
	}

	public void drawSeriesLabels(Canvas canvas, XYSeries series, SimpleSeriesRenderer seriesRenderer, Paint paint,
									float[] points, int seriesIndex, int startIndex) {
		// A label is drawn only when its point lies more than the display distance from the last
		// labelled point on X or Y. Points 0 and 1 are both labelled at k == 2 if point 1 is far
		// enough from point 0; with distance 20 and x pixels 0, 10, 30, nothing is drawn at k 2,
		// and point 2 is labelled, being 30 from point 0.
		if (points.length > 1) {
			float lastX = points[0];
			float lastY = points[1];
			for (int k = 0; k < points.length; k += 2) {
				if (k == 2) {
					if (Math.abs(points[2] - points[0]) > seriesRenderer.getDisplayChartValuesDistance()
							|| Math.abs(points[3] - points[1]) > seriesRenderer.getDisplayChartValuesDistance()) {
						// Values come from the series at startIndex + k / 2, so a run's points
						// must be consecutive series entries; the text sits chart-values-spacing
						// px above its point.
						drawText(canvas, formatLabel(series.getY(startIndex)), points[0],
								points[1] - seriesRenderer.getChartValuesSpacing(), paint, 0);
						drawText(canvas, formatLabel(series.getY(startIndex + 1)), points[2],
								points[3] - seriesRenderer.getChartValuesSpacing(), paint, 0);
						lastX = points[2];
						lastY = points[3];
					}
				} else if (k > 2 && (Math.abs(points[k] - lastX) > seriesRenderer.getDisplayChartValuesDistance()
						|| Math.abs(points[k + 1] - lastY) > seriesRenderer.getDisplayChartValuesDistance())) {
					drawText(canvas, formatLabel(series.getY(startIndex + k / 2)), points[k],
							points[k + 1] - seriesRenderer.getChartValuesSpacing(), paint, 0);
					lastX = points[k];
					lastY = points[k + 1];
				}
			}
		} else {
			for (int k = 0; k < points.length; k += 2) {
				drawText(canvas, formatLabel(series.getY(startIndex + k / 2)), points[k], points[k + 1]
						- seriesRenderer.getChartValuesSpacing(), paint, 0);
			}
		}
	}

	/** 绘制游标点 */
	public final void drawCursorPoint(Canvas canvas, Paint paint, float x, float y) {
		// DARKEN blending draws a 6 px black dot, and the reset afterwards clears the Xfermode so
		// later drawing blends normally.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		canvas.drawCircle(x, y, 6, paint);
		paint.reset();
	}

	/**
	 * The cursor tick lines must run before the dot because they set cursorPosition.
	 */
	public void drawCursor(Canvas canvas, Paint paint) {
		paint.reset();
		Label.Type type = Label.Type.cursor;
		// 绘制标签X
		drawTickLabels(canvas, paint, type);
		paint.reset();
		// 绘制标签Y
		drawYTickLabels(canvas, paint, type);
		paint.reset();
		// 绘制Y轴线
		drawYTicks(canvas, paint, type);
		paint.reset();
		// 绘制X轴线
		drawXTicks(canvas, paint, type);
		// 绘制黑点
		if (!(0 == cursorPosition[0] || 0 == cursorPosition[1])) {
			// The dot is skipped when either coordinate is still 0, which also hides a cursor
			// lying exactly on pixel 0.
			drawCursorPoint(canvas, paint,
					(float) cursorPosition[0], (float) cursorPosition[1]);
		}
	}

	/**
	 * 绘制坐标轴
	 */
	public void drawAxes(Canvas canvas, Paint paint) {
		int left = plotRect.left;
		int top = plotRect.top;
		int right = plotRect.right;
		int bottom = plotRect.bottom;

		// Draws the four edges of plotRect only when the renderer shows a frame.
		if (mRenderer.isShowFrame()) {
			paint.setColor(mRenderer.getFrameColor());
			paint.setStrokeWidth(mRenderer.getFrameLineWidth());
			canvas.drawLine(left, bottom, right, bottom, paint);
			canvas.drawLine(left, top, right, top, paint);
			canvas.drawLine(left, top, left, bottom, paint);
			canvas.drawLine(right, top, right, bottom, paint);
		}
	}

	/**
	 * 绘制背景格线
	 */
	public void drawScaleGrid(Canvas canvas, Paint paint) {
		// Draws horizontal scale lines first, then vertical ones, both with the scale label type.
		if (mRenderer.isShowGrid()) {
			Label.Type type = Label.Type.scale;
			drawYTicks(canvas, paint, type);
			drawXTicks(canvas, paint, type);
		}
	}

	/**
	 * Creates a new chart instance that uses the specified dataset and renderer.
	 * Note: the renderer must have a range for each scale range used in the
	 * series that use it.
	 *
	 * @param dataset  the multiple series dataset
	 * @param renderer the multiple series renderer
	 */
	public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		// Unlike the no-argument constructor, this one leaves the chart ready for draw.
		this.mDataset = dataset;
		this.mRenderer = renderer;
	}

	/**
	 * 绘制序列（点图、线图）
	 */
	public abstract void drawPoints(Canvas canvas, Paint paint, float[] points, SimpleSeriesRenderer renderer, float yAxisValue,
							  int seriesIndex, int startIndex, int rawIndex);

	/**
	 * extraAngle is not used; the text goes to drawString at the given point.
	 */
	public void drawText(Canvas canvas, String text, float x, float y,
						 Paint paint, float extraAngle) {
		drawString(canvas, text, x, y, paint);
	}

	/**
	 * 获取水平轴范围
	 */
	public double[] getRange(int scaleNumber) {
		// Returns the live cached array, or null for a scale never drawn or set.
		return rangeCache.get(scaleNumber);
	}

	public abstract String getChartType();

	public XYMultipleSeriesDataset getDataset() {
		return mDataset;
	}

	public double getDefaultValue() {
		return Double.MAX_VALUE;
	}

	public float measureTextWidth(Paint paint, String text) {
		return paint.measureText(text);
	}

	// 标签偏移值
	public final int getLabelOffset(Paint.Align align) {
		// RIGHT gives 4, LEFT gives -4, and CENTER or null keeps the default 4.
		int offset = 4;
		if (align == Paint.Align.RIGHT) {
			offset = 4;
		} else if (align == Paint.Align.LEFT) {
			offset = -4;
		}
		return offset;
	}

	/**
	 * Returning null here turns off the point overlay in drawSeries.
	 */
	public ScatterChart getScatterChart() {
		return null;
	}

	public Rect getClipRect() {
		return clipRect;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return mRenderer;
	}

	public Rect getPlotRect() {
		return plotRect;
	}

	/**
	 * Delegates tick computation to ChartUtil.computeTicks.
	 */
	public List<Double> getTicks(double min, double max, int count) {
		return ChartUtil.computeTicks(min, max, count);
	}

	/**
	 * 空值是否按0绘制
	 */
	public boolean isRenderNullValues() {
		// Returning false makes draw split a series at null values instead of plotting them at Y =
		// 0.
		return false;
	}

	/**
	 * Returning true here leaves the point overlay to depend only on getScatterChart.
	 */
	public boolean isRenderPoints(SimpleSeriesRenderer renderer) {
		return true;
	}

	/**
	 * 设置水平的四个值x-min、x-max、y-min和y-max
	 *
	 * @param range  范围
	 * @param scaleNumber 第几个水平轴范围
	 */
	public void setRange(double[] range, int scaleNumber) {
		// The array is stored as given, so later draws write the bounds they use into the
		// caller's array.
		rangeCache.put(scaleNumber, range);
	}

	/**
	 * A non-null clip rect replaces the computed plot edges on the next draw; null brings back the
	 * computed layout.
	 */
	public void setClipRect(Rect cliprect) {
		clipRect = cliprect;
	}

	/**
	 * draw reuses the object set here and overwrites its edges.
	 */
	public void setPlotRect(Rect plotRect) {
		this.plotRect = plotRect;
	}

	/**
	 * The default conversion helpers use scale 0.
	 */
	public double[] pixelToValueDefault(float xPixel, float yPixel) {
		return pixelToValue(xPixel, yPixel, 0);
	}

	public double[] pixelToValueWithOffsetDefault(float xPixel, float yPixel) {
		return pixelToValueWithOffset(xPixel, yPixel, 0);
	}

	public double[] valueToPixelDefault(double[] point) {
		return valueToPixel(point, 0);
	}

	@Override
	public String formatLabel(double value) {
		return ChartUtil.formatValue(value);
	}

	public double[] valueToPixelWithOffsetDefault(double[] point) {
		return valueToPixelWithOffset(point, 0);
	}

	/**
	 * 计算各点的区域
	 */
	public abstract PointArea[] createPoints(float[] points, double[] values, float yAxisValue, int seriesIndex, int startIndex);

	/**
	 * An empty hook that draws nothing.
	 */
	public void drawForeground(Canvas canvas, Paint paint) {}
}
