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
	 * All four colours default to the mask colour and are static, so setColors changes them for
	 * every overlay.
	 */
	public static int riseColor = ChartStyle.maskColor;
	public static int fallColor = ChartStyle.maskColor;
	public static int flatColor = ChartStyle.maskColor;
	public static int lineColor = ChartStyle.maskColor;
	public ChartSeries upperSeries;// 实体序列
	public ChartSeries lowerSeries;// 上影线序列
	public ChartSeries lineSeries;// 下影线序列
	public Paint.Style paintStyle;
	public boolean lineMode;// 是否代表线图
	public String label;// 值标签
	public Model_KX.KXCursorStyle cursorStyle;

	
	{
		// Instance initializer: these defaults are set before any constructor body runs.
		paintStyle = Paint.Style.STROKE;
		cursorStyle = Model_KX.KXCursorStyle.close;
		lineMode = false;
		label = null;
	}

    /**添加蜡烛*/
	public void drawBar(String xName, double open, double close, double low, double high, double preset) {
		int lColor = lineColor;
		
		// lineMode must match its value when prepare ran, since that decides which series exist.
		if (lineMode) {
			ChartPoint item = new LinePoint();
			item.setName(xName + "");
			item.setColor(Color.BLACK);
			item.setValue(high);
			item.setStrokeWidth(ChartStyle.strokeWidth);
			item.setPaintStyle(paintStyle);
			upperSeries.addPoint(xName, item);
		}else{
			int color = Color.TRANSPARENT;
			Paint.Style style = Paint.Style.FILL;
			double min = 0.0, max = 0.0;

			// Falling bodies are always filled. Only rising ones use paintStyle, which defaults to
			// STROKE.
			if (high < open) {
				min = high;
				max = open;
				color = fallColor;
			} else if (high > open) {
				min = open;
				max = high;
				color = riseColor;
				style = paintStyle;
			} else {
				// When open equals high, the colour comes from comparing high with preset, and
				// stays flat if those match too.
				max = high;
				min = open;
				color = flatColor;
				if (high < preset) {
					color = fallColor;
				}else if (high > preset) {
					color = riseColor;
					style = paintStyle;
				}
			}

			RangeBarPoint item;
			item = new RangeBarPoint();
			double barMin = min, barMax = max;
			// When close equals low, the body collapses to a point at high and is drawn 20 wider
			// than the stroke width.
			if(close == low) {
				item.setBarWidth(ChartStyle.strokeWidth+20);
				barMin = high;
				barMax = high;
			}
			item.setName(xName + "");
			item.setColor(color);
			item.setValue(high);
			// barMin goes to setHigh and barMax to setLow, the same ordering Model_TOWER uses.
			item.setHigh(barMin);
			item.setLow(barMax);
			item.setStrokeWidth(ChartStyle.strokeWidth);
			item.setPaintStyle(style);
			upperSeries.addPoint(xName, item);
			//上线段
			RangeLinePoint upperItem = new RangeLinePoint();
			upperItem.setName(xName + "");
			upperItem.setColor(lColor);
			upperItem.setValue(high);
			upperItem.setHigh(max);
			upperItem.setLow(close);
			upperItem.setPaintStyle(Paint.Style.STROKE);
			lowerSeries.addPoint(xName, upperItem);
			//下线段
			RangeLinePoint lowerItem = new RangeLinePoint();
			lowerItem.setName(xName + "");
			lowerItem.setColor(lColor);
			lowerItem.setValue(high);
			lowerItem.setHigh(low);
			lowerItem.setLow(min);
			lowerItem.setPaintStyle(Paint.Style.STROKE);
			lineSeries.addPoint(xName, lowerItem);
			putLabel(xName, "价:" + String.valueOf(high) + "^" + ChartStyle.markColor);
		}
	}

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
			upperSeries = createSeries("line");
			upperSeries.setLineWidth(ChartStyle.strokeWidth);
		}else{
			upperSeries = createSeries("rangeBar");
			lowerSeries = createSeries("rangeLine");
			lineSeries = createSeries("rangeLine");
			upperSeries.setSideLineWidth(ChartStyle.strokeWidth);
			upperSeries.setLineWidth(ChartStyle.strokeWidth);
			lowerSeries.setLineWidth(ChartStyle.strokeWidth);
			lineSeries.setLineWidth(ChartStyle.strokeWidth);
		}
	}

	/**
	 * Empty override, so the base scale labels are not added for this overlay.
	 */
	@Override
	public void addScaleLabels(int maxWidth, int maxHeight, XYMultipleSeriesRenderer renderer) {
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		getRenderer().addValueLabels(label);
	}

	/**
	 * Empty override, so the base onRange does not run.
	 */
	@Override
	public void onRange(int maxWidth, double minRange, double maxRange, IndicatorEngine engine) {
	}
}
