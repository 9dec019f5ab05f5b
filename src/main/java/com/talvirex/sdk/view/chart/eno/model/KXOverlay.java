/*
 * Builds an overlaid K-line series from one price bar at a time. prepare() must run first: it
 * reads lineMode and creates either a single line series or three series (candle bodies, upper
 * shadows, lower shadows). Each drawBar call then adds one point per series under the same xName,
 * plus a price label in candle mode. The four colours are static, so they are shared by every
 * instance, and setColors on any one of them recolours bars built afterwards by all of them.
 */
package com.talvirex.sdk.view.chart.eno.model;

import android.graphics.Color;
import android.graphics.Paint;

import com.talvirex.sdk.view.chart.core.renderer.XYMultipleSeriesRenderer;

import app.indicator.IndicatorEngine;
import app.chart.indicator.BaseIndicatorModel;
import series.ChartPoint;
import series.ChartSeries;
import series.LinePoint;
import series.RangeBarPoint;
import series.RangeLinePoint;
import app.chart.style.ChartStyle;

/**
 * 重叠k线指标
 */
public class KXOverlay extends BaseIndicatorModel {
	public final static String TYPE = "KX_overlay";

	/**
	 * Static, so the same value is used by every instance; all four start at ChartStyle.maskColor
	 * until setColors is called.
	 */
	public static int riseColor = ChartStyle.maskColor;
	public static int fallColor = ChartStyle.maskColor;
	public static int flatColor = ChartStyle.maskColor;
	public static int lineColor = ChartStyle.maskColor;
	public ChartSeries candleSeries;// 实体序列
	public ChartSeries upperShadowSeries;// 上影线序列
	public ChartSeries lowerShadowSeries;// 下影线序列
	public Paint.Style paintStyle;
	public boolean lineMode;// 是否代表线图
	public String label;// 值标签
	public Model_KX.KXCursorStyle cursorStyle;

	
	{
		// Instance initializer runs before any constructor body; lineMode must be changed before
		// prepare(), because prepare() reads it to choose which series to create.
		paintStyle = Paint.Style.STROKE;
		cursorStyle = Model_KX.KXCursorStyle.close;
		lineMode = false;
		label = null;
	}

    /**添加蜡烛*/
	public void drawBar(String xName, double open, double high, double low, double close, double preClose) {
		
		// In line mode prepare() creates only candleSeries, so this branch adds a single black
		// point at close and touches no shadow series.
		if (lineMode) {
			ChartPoint item = new LinePoint();
			item.setName(xName + "");
			item.setColor(Color.BLACK);
			item.setValue(close);
			item.setStrokeWidth(ChartStyle.strokeWidth);
			item.setPaintStyle(paintStyle);
			candleSeries.addPoint(xName, item);
		}else{
			// Falling bodies always use FILL; rising bodies use paintStyle (STROKE by default,
			// giving a hollow body).
			int color = Color.TRANSPARENT;
			Paint.Style style = Paint.Style.FILL;
			double min = 0.0, max = 0.0;

			// min and max are the lower and upper ends of the body, e.g. open 12, close 10 gives
			// min 10, max 12 and fallColor.
			if (close < open) {
				min = close;
				max = open;
				color = fallColor;
			} else if (close > open) {
				min = open;
				max = close;
				color = riseColor;
				style = paintStyle;
			} else {
				// When open equals close, the colour comes from comparing close with preClose, and
				// stays flat if those match too.
				max = close;
				min = open;
				color = flatColor;
				if (close < preClose) {
					color = fallColor;
				}else if (close > preClose) {
					color = riseColor;
					style = paintStyle;
				}
			}

			RangeBarPoint item;
			item = new RangeBarPoint();
			double barMin = min, barMax = max;
			// When high equals low, the body collapses to a point at close and is drawn 20 wider
			// than the stroke width.
			if(high == low) {
				item.setBarWidth(ChartStyle.strokeWidth+20);
				barMin = close;
				barMax = close;
			}
			item.setName(xName + "");
			item.setColor(color);
			item.setValue(close);
			item.setHigh(barMin);
			item.setLow(barMax);
			item.setStrokeWidth(ChartStyle.strokeWidth);
			item.setPaintStyle(style);
			candleSeries.addPoint(xName, item);
			//上线段
			RangeLinePoint upperItem = new RangeLinePoint();
			upperItem.setName(xName + "");
			upperItem.setColor(lineColor);
			upperItem.setValue(close);
			upperItem.setHigh(max);
			upperItem.setLow(high);
			upperItem.setPaintStyle(Paint.Style.STROKE);
			upperShadowSeries.addPoint(xName, upperItem);
			//下线段
			RangeLinePoint lowerItem = new RangeLinePoint();
			lowerItem.setName(xName + "");
			lowerItem.setColor(lineColor);
			lowerItem.setValue(close);
			lowerItem.setHigh(low);
			lowerItem.setLow(min);
			lowerItem.setPaintStyle(Paint.Style.STROKE);
			lowerShadowSeries.addPoint(xName, lowerItem);
			// Stores a label for this xName built from close and the mark colour, separated by
			// "^".
			putLabel(xName, "价:" + String.valueOf(close) + "^" + ChartStyle.markColor);
		}
	}

	/**
	 * Writes the static fields, so the change reaches every instance but leaves points already
	 * added unchanged.
	 */
	public void setColors(int _riseColor, int _fallColor, int _flatColor, int _lineColor){
		riseColor = _riseColor;
		fallColor = _fallColor;
		flatColor = _flatColor;
		lineColor = _lineColor;
	}

	@Override
	public void prepare() {
		setName(TYPE);
		if (lineMode) {
			candleSeries = createSeries("line");
			candleSeries.setLineWidth(ChartStyle.strokeWidth);
		}else{
			candleSeries = createSeries("rangeBar");
			upperShadowSeries = createSeries("rangeLine");
			lowerShadowSeries = createSeries("rangeLine");
			candleSeries.setSideLineWidth(ChartStyle.strokeWidth);
			candleSeries.setLineWidth(ChartStyle.strokeWidth);
			upperShadowSeries.setLineWidth(ChartStyle.strokeWidth);
			lowerShadowSeries.setLineWidth(ChartStyle.strokeWidth);
		}
	}

	@Override
	public void addScaleLabels(int startIndex, int dataLength, XYMultipleSeriesRenderer renderer) {
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Also registers the label with the renderer, so getRenderer() must already be available when
	 * this is called.
	 */
	public void setLabel(String label) {
		this.label = label;
		getRenderer().addValueLabels(label);
	}

	@Override
	public void onRange(int index, double x, double y, IndicatorEngine engine) {
	}
}
