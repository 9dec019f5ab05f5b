package com.talvirex.sdk.view.chart.eno.model;

import app.chart.indicator.BaseIndicatorModel;
import app.chart.style.ChartStyle;
import app.indicator.IndicatorEngine;

import series.ChartPoint;
import series.LinePoint;
import series.ChartSeries;

/**
 * 在坐标轴上显示分时图
 * 
 * 
 */
public class Model_FS_overlay extends BaseIndicatorModel {

	/**
	 * 分时指标
	 */
	public final static String TYPE = "FS_overlay";
	/**
	 * 刻度尺计算类型
	 */
	public enum RatioStyle{
		ratio1,ratio2,ratio3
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
	 * Static, so every instance shares it. setPrimaryLineWidth and prepare() on any instance
	 * change what all instances report.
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

	/**
	 * 增加点位
	 *
	 * @param pKey   坐标
	 * @param pClose 数值
	 */
	public void addPoint(final String pKey, final double pClose) {
		ChartPoint point = new LinePoint();
		point.setValue(pClose);
		primarySeries.addPoint(pKey, point);
	}

	/**
	 * @return the secondaryLineWidth
	 */
	public int getSecondaryLineWidth() {
		// prepare() here does not create secondarySeries, so it must be assigned before this
		// getter is called.
		secondarySeries.setLineWidth(secondaryLineWidth);
		return secondaryLineWidth;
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
	public void prepare() {
		setName(TYPE);
		setDecimals(0);
		primaryLineWidth = ChartStyle.maLineWidth;
		primarySeries = createSeries("line");
		primarySeries.setLineWidth( primaryLineWidth);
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
	 * 获取计算刻度线类型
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
	 * @param secondaryLineWidth the secondaryLineWidth to set
	 */
	public void setSecondaryLineWidth(int secondaryLineWidth) {
		this.secondaryLineWidth = secondaryLineWidth;
	}

	/**
	 * @param scaleSteps the scaleSteps to set
	 */
	public void setScaleSteps(int scaleSteps) {
		this.scaleSteps = scaleSteps;
	}
	/**
	 * 设置刻度上下限默认参数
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
		// Rebuilds time labels from index; count and engine are not used.
		addTimeLabels(index);
	}
}
