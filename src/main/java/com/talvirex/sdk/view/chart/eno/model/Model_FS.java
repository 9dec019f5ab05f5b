/*
 * Models an intraday line chart: a primary series of prices and an optional secondary series of
 * averages, fed point by point under the same key. prepare creates both series and must run before
 * addPoint, setRange or the width setters, which use them. setRange fixes the vertical bounds
 * according to ratioStyle and emits scale labels with percentages against the centre, while
 * onRange and showRatioLabel build crosshair and ratio labels for the renderer. centerValue,
 * stored by setRange, is the base for the percentage onRange shows.
 */
package com.talvirex.sdk.view.chart.eno.model;

import android.graphics.Color;

import app.chart.indicator.BaseIndicatorModel;
import app.chart.style.ChartStyle;
import app.indicator.IndicatorEngine;

import com.talvirex.sdk.view.chart.core.model.Label;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import series.ChartPoint;
import series.LinePoint;
import series.ChartSeries;
import series.AxisPoint;

import formatting.TimeFormatter;

import log.AppLog;

public class Model_FS extends BaseIndicatorModel {

	/**
	 * 分时指标
	 */
	public final static String TYPE = "FS";
	/**
	 * 刻度尺的计算类型
	 *
	 */
	public enum RatioStyle{
		ratio1,ratio2,ratio3
	}
	/**
	 * 拖拽类型
	 *
	 */
	public enum FSCursorStyle {
		//贴近
		close,
		//自由
		free
	}
	/**
	 * 中间值
	 * */
	public double centerValue;
	/**
	 * 上云值
	 * */
	public double upperBound;
	/**
	 * 下云值
	 * */
	public double lowerBound;

	/**
	 * Static, so every instance shares one value; setPrimaryLineWidth and prepare overwrite it for
	 * all of them.
	 */
	public static int primaryLineWidth = ChartStyle.maLineWidth;//分时线宽度
	public boolean secondaryEnabled = true;//均线可见
	public int scaleSteps = 3;//刻度尺子
	public RatioStyle ratioStyle = RatioStyle.ratio1;

	/**
	 * 主图渲染
	 * */
	public ChartSeries primarySeries;
	/**
	 * 副图渲染
	 * */
	public ChartSeries secondarySeries;
	/**
	 * 均线宽度
	 * */
	public int secondaryLineWidth = ChartStyle.maLineWidth;
	public FSCursorStyle cursorStyle = FSCursorStyle.close;
	/**
	 * 增加点位
	 *
	 * @param pKey   坐标
	 * @param pClose 数值
	 * @param pAvg   平均值
	 */
	public void addPoint(final String pKey, final double pClose, final double pAvg) {
		ChartPoint point = new LinePoint();
		point.setValue(pClose);
		primarySeries.addPoint(pKey,point);
		// With the average disabled the secondary series gets no point for this key, so the two
		// series can differ in length.
		if (secondaryEnabled) {
			ChartPoint point1 = new LinePoint();
			point1.setValue(pAvg);
			secondarySeries.addPoint(pKey,point1);
		}
	}
	/**
	 * @return the secondaryLineWidth
	 */
	public int getSecondaryLineWidth() {
		// setSecondaryLineWidth only stores the field; the series takes the new width when this
		// getter runs.
		secondarySeries.setLineWidth(secondaryLineWidth);
		return secondaryLineWidth;
	}

	public void setRange(double pMid, double pMax, double pMin) {
		// The three fields keep the raw arguments; the bounds adjusted below go only to
		// setFixedMax and setFixedMin.
		this.centerValue = pMid;
		this.upperBound = pMax;
		this.lowerBound = pMin;
		DecimalFormat df = formatting.DecimalFormats.of(ChartStyle.lineWidth);
		DecimalFormat df2 = formatting.DecimalFormats.of(2);
		List<Double> labels = new ArrayList<Double>();
		double center = pMid;
		switch (ratioStyle){
			case ratio1:
				// Makes the range symmetric about the centre: mid 10, max 11, min 9.5 gives diff
				// 1, so bounds 11 and 9.
				double diff = Math.max(Math.abs(pMax - pMid), Math.abs(pMid - pMin));
				pMax = pMid + diff;
				pMin = pMid - diff;
				break;
			case ratio2:
				// 上下各取中间值的10%
				pMax = pMid + pMid * 10 / 100;
				pMin = pMid - pMid * 10 / 100;
				break;
			case ratio3:
				// Uses the primary series' own data extremes; the centre stays at pMid, so the
				// range need not be symmetric.
				pMax = primarySeries.getMaxValue();
				pMin = primarySeries.getMinValue();
				break;
			default:
				center = 0.0;
				break;
		}
		setFixedMax(pMax);
		setFixedMin(pMin);
		AppLog.debug("最大值"+pMax+"最小值"+pMin+"  中 "+ pMin+"   "+ratioStyle);
		
		// For scaleSteps of at least 1 this yields 2 * scaleSteps + 1 positions: both bounds, the
		// centre, then scaleSteps - 1 even steps each side; with 3 steps, centre 10 and bounds 9
		// and 11 the loop adds 10.333, 9.667, 10.667 and 9.333.
		labels.add(pMax);
		labels.add(pMin);
		labels.add(center);
		int n = scaleSteps;
		double dh = (pMax - center) / n;
		double dl = (center - pMin) / n;

		for (int i = 1; i < n; i++) {
			labels.add(center + i * dh);
			labels.add(center - i * dl);
		}
		

		for (int i = 0; i < labels.size(); i++) {
			double v = labels.get(i);
			// Percent from the centre, e.g. 11 against 10 gives 10.00%; a centre of 0 makes the
			// ratio non-finite.
			double ratio = (v - center) / center * 100;
			String rs = df2.format(ratio) + "%";
			Label scale = new Label(df.format(v) + "|" + rs);
			int color = ChartStyle.labelColor;
			float width = ChartStyle.tickWidth;
			// Above the centre uses the rise colour, below the fall colour; the centre line itself
			// is dashed, wider and in the font colour.
			if (v > center) {
				color = ChartStyle.riseColor;
				scale.setLineColor(ChartStyle.tickColor);
			} else if (v < center) {
				color = ChartStyle.fallColor;
				scale.setLineColor(ChartStyle.tickColor);
			} else {
				width = ChartStyle.candleSpacing;
				scale.setDashPattern(ChartStyle.guideDashPattern);
				color = ChartStyle.fontColor;
				scale.setLineColor(ChartStyle.fontColor);
			}
			scale.setLineWidth(width);
			scale.setTextColor(color);
			scale.setTextSize(ChartStyle.fontSize);
			scale.setPosition(v);
			scale.setType(Label.Type.scale);
			scale.setShowLine(true);
			getRenderer().addScaleLabel(scale);
		}
	}
	/**
	 * 设置主线宽
	 *
	 * @param pWidth 线宽
	 */
	public void setPrimaryLineWidth(int pWidth) {
		this.primaryLineWidth = pWidth;
		primarySeries.setLineWidth(pWidth);
	}

	/**
	 * 设置主线可见
	 *
	 * @param pVisible
	 * 			true:可见; false:不可见
	 */
	public void setPrimaryVisible(boolean pVisible) {
		primarySeries.setVisible(pVisible);
		applyDefaults();
	}

	/**
	 * 设置主线色
	 *
	 * @param pColor 颜色
	 */
	public void setPrimaryColor(int pColor) {
		primarySeries.setColor(pColor);
		applyDefaults();
	}

	@Override
	public void onRange(int index, double x, double y, IndicatorEngine engine) {
		// The cursor x is truncated to an int for the time label position.
		int i = (int) x;
		DecimalFormat df = formatting.DecimalFormats.of(ChartStyle.lineWidth);
		// An index past the axis size leaves the cursor labels as they were.
		if (index < this.getAxis().size()){
			AxisPoint pointAxis = this.getAxis().valueAt(index);
			String key = TimeFormatter.format(pointAxis.getKey());
			AppLog.debug("时间="+key);
			Label xLabel = new Label(key);
			xLabel.setLineColor(ChartStyle.borderColor);
			xLabel.setBackgroundColor(ChartStyle.crosshairColor);
			xLabel.setLineWidth(ChartStyle.borderWidth);
			xLabel.setTextColor(ChartStyle.crosshairTextColor);
			xLabel.setTextSize(ChartStyle.textSize);
			xLabel.setPosition(i);
			xLabel.setType(Label.Type.cursor);
			xLabel.setDashPattern(ChartStyle.customDashPattern);
			
			getRenderer().clearXCursorLabels();
			getRenderer().addXCursorLabel(xLabel);

			switch (cursorStyle){
				case close:
					// Snaps y to the primary series value stored under the axis key, so close mode
					// needs a point for every axis key; free keeps the touched y.
					LinePoint  point = (LinePoint) primarySeries.getPoints().get(pointAxis.getKey());
					y = point.getValue();
					break;
				case free:
					break;
			}
			String xs = df.format(y);
			// The sign is dropped below by Math.abs: centre 10 and y 10.5 give ratio -0.05, shown
			// as 5.00%.
			double ratio = (centerValue - y)/centerValue;
			String rs = formatting.DecimalFormats.of(2).format(Math.abs(ratio*100)) + "%";

			Label yLabel = new Label(xs + "|" + rs);
			yLabel.setLineColor(ChartStyle.borderColor);
			yLabel.setBackgroundColor(ChartStyle.crosshairColor);
			yLabel.setLineWidth(ChartStyle.borderWidth);
			yLabel.setTextColor(ChartStyle.crosshairTextColor);
			yLabel.setTextSize(ChartStyle.fontSize);
			yLabel.setPosition(y);
			yLabel.setType(Label.Type.cursor);
			yLabel.setDashPattern(ChartStyle.customDashPattern);
			
			getRenderer().clearYCursorLabels();
			getRenderer().addYCursorLabel(yLabel);
		}
	}

	public void showRatioLabel(double yRate, double close){
		DecimalFormat df = formatting.DecimalFormats.of(ChartStyle.lineWidth);
		DecimalFormat per = formatting.DecimalFormats.of(ChartStyle.lineWidth);
		int color = ChartStyle.flatColor;
		// Colours the label by direction against close; equal values keep the flat colour.
		if (yRate < close){
			color = ChartStyle.fallColor;
		} else if (yRate > close) {
			color = ChartStyle.riseColor;
		}

		// Percent is the absolute change against close: 10.2 against 10 gives 2 before formatting.
		Label yLabel = new Label(df.format(yRate) + "|" + per.format(Math.abs(yRate - close)/close * 100) + "%");
		yLabel.setLineColor(ChartStyle.tickColor);
		yLabel.setBackgroundColor(color);
		yLabel.setLineWidth(ChartStyle.tickWidth);
		yLabel.setTextSize(ChartStyle.fontSize);
		yLabel.setTextColor(Color.WHITE);
		yLabel.setPosition(yRate);
		yLabel.setType(Label.Type.label);
		getRenderer().addRatioLabel(yLabel);
	}

	@Override
	public void prepare() {
		setName(TYPE);
		setDecimals(0);
		// Resets ratioStyle from ChartStyle, replacing any value set with setRatioStyle before
		// prepare.
		ratioStyle = ChartStyle.zoomLineColor;
		primaryLineWidth = ChartStyle.maLineWidth;
		secondaryLineWidth = ChartStyle.maLineWidth;
		primarySeries = createSeries("line");
		secondarySeries= createSeries("line");
		primarySeries.setPointSize(ChartStyle.pointRadius);
		secondarySeries.setPointSize(ChartStyle.pointRadius);
		primarySeries.setLineWidth(primaryLineWidth);
		secondarySeries.setLineWidth(secondaryLineWidth);
	}

	/**
	 * @return the primaryLineWidth
	 */
	public int getPrimaryLineWidth() {
		return primaryLineWidth;
	}

	/**
	 * @return the scaleSteps
	 */
	public int getScaleSteps() {
		return scaleSteps;
	}
	/**
	 * 获取刻度样式
	 * @return RatioStyle
	 */
	public RatioStyle getRatioStyle(){return ratioStyle;}
	/**
	 * @return the primarySeries
	 */
	public ChartSeries getPrimarySeries() {
		return primarySeries;
	}
	/**
	 * @return the secondaryEnabled
	 */
	public boolean isSecondaryEnabled() {
		return secondaryEnabled;
	}

	/**
	 * @param secondaryLineWidth the secondaryLineWidth to set
	 */
	public void setSecondaryLineWidth(int secondaryLineWidth) {
		this.secondaryLineWidth = secondaryLineWidth;
	}
	public void setCursorStyle(FSCursorStyle style){
		this.cursorStyle = style;
	}
	/**
	 * @param scaleSteps the scaleSteps to set
	 */
	public void setScaleSteps(int scaleSteps) {
		this.scaleSteps = scaleSteps;
	}
	/**
	 * 设置刻度上下线样式
	 * @param ratioStyle
	 */
	public void setRatioStyle(RatioStyle ratioStyle){
		this.ratioStyle = ratioStyle;
	}
	/**
	 * @param primarySeries the primarySeries to set
	 */
	public void setPrimarySeries(ChartSeries primarySeries) {
		this.primarySeries = primarySeries;
	}

	@Override
	public void onRemove(int index, int count, IndicatorEngine engine) {
		// Delegates to addTimeLabels with the first removed index.
		addTimeLabels(index);
	}

	/**
	 * @param secondaryEnabled the secondaryEnabled to set
	 */
	public void setSecondaryEnabled(boolean secondaryEnabled) {
		this.secondaryEnabled = secondaryEnabled;
	}

}
