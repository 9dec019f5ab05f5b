/*
 * Builds a two-colour tower chart from a list of (first, second) pairs. addPoint only collects
 * data; layoutBars then walks the list from last to first and adds two range bars per entry, one
 * to upperSeries and one to lowerSeries. Both series come from prepare(), which creates them only
 * when lineMode is false, so prepare must run, with lineMode left false, before layoutBars. The
 * direction flag and the current interval carry state from one entry to the next. Colours are
 * static and shared by all instances.
 */
package com.talvirex.sdk.view.chart.eno.model;

import android.graphics.Paint;

import com.talvirex.sdk.view.chart.core.renderer.XYMultipleSeriesRenderer;

import java.util.ArrayList;
import java.util.List;

import app.chart.indicator.BaseIndicatorModel;
import series.ChartSeries;
import series.RangeBarPoint;
import app.chart.style.ChartStyle;

/**
 * 宝塔线指标
 */
public class Model_TOWER extends BaseIndicatorModel {
	public static final String TYPE = "TOWER";

	public ChartSeries upperSeries;// 上区间序列
	public ChartSeries lowerSeries;// 下区间序列
	public ChartSeries lineSeries;

	public Paint.Style paintStyle;

    /**
     * Static, so setColors on any instance changes these for all of them.
     */
    public static int riseColor = ChartStyle.upColor;
    public static int fallColor = ChartStyle.downColor;
    public static int flatColor = ChartStyle.axisTextColor;
    public static int lineColor = ChartStyle.splitLineColor;

	public enum KXCursorStyle{
		high, open, low, close,free
	}
	public KXCursorStyle cursorStyle;
	
	public String label;
	public boolean lineMode;
	
	/**
	 * first and second are the two values of one entry; second is read only for the last entry.
	 */
	public class TowerPoint {
		public String name;
		public double first;
		public double second;
	}

	//宝塔
	public List<TowerPoint> points;

	
	/**
	 * Defaults: filled bars, close cursor, bar mode, empty point list.
	 */
	public Model_TOWER() {
		paintStyle = Paint.Style.FILL;
		cursorStyle = KXCursorStyle.close;
		lineMode = false;
		label = null;
		points = new ArrayList<TowerPoint>();
	}

	/**添加数据*/
	public void addPoint(String name, double first, double second){
		TowerPoint point = new TowerPoint();
		point.name = name;
		point.first = first;
		point.second = second;
		points.add(point);
	}


	/**布局*/
	public void layoutBars() {
		// An empty list adds nothing; repeated calls add bars again for the same names.
		if(points.size() > 0){
			//first、second为当前区间的下沿和上沿
			double first = 0, second = 0;
			// The loop runs from the newest entry (last index) back to index 0.
			int i = points.size() - 1;
			int color = 0;
			// type 1 means the current interval is rising, 0 means falling.
			int type = 0;

			for(;i >= 0; i--){
				TowerPoint point = points.get(i);
				//最后k线特殊处理
				if (i == points.size() - 1) {
					first = point.second;
					second = point.first;
					if (first <= second) {
						color = riseColor;
						type = 1;
					}else{
						type = 0;
						color = fallColor;
						double temp = first;
						first = second;
						second = temp;
					}
					RangeBarPoint item = new RangeBarPoint();
					item.setName("" + point.name);
					item.setColor(color);
					item.setHigh(first);
					item.setLow(second);
					item.setStrokeWidth(ChartStyle.strokeWidth);
					item.setPaintStyle(paintStyle);
					upperSeries.addPoint(point.name, item);

					RangeBarPoint item2 = new RangeBarPoint();
					item2.setName("" + point.name);
					item2.setColor(color);
					item2.setHigh(first);
					// Lower bar is a zero-height bar at first for this entry.
					item2.setLow(first);
					item2.setStrokeWidth(ChartStyle.strokeWidth);
					item2.setPaintStyle(paintStyle);
					lowerSeries.addPoint(point.name, item2);

					continue;
				}

				// Every entry except the last is judged on its first value alone against the
				// current interval [first, second].
				double value = point.first;
				double nextFirst, nextSecond;
				int color2;
				if (type == 0) {
					if (value >= second) {
						color = riseColor;
						color2 = fallColor;
						type = 1;
						nextFirst = first;
						nextSecond = value;
					}else if (value >= first && value < second) {
						color = fallColor;
						color2 = fallColor;
						type = 1;
						second = first;
						nextFirst = first;
						nextSecond = value;
					}else{
						// Below a falling interval: e.g. interval 8..10 and value 6 give bars 6..8
						// (upper) and 6..6 (lower), and the next interval becomes 6..8, still
						// falling.
						color = fallColor;
						color2 = fallColor;
						type = 0;
						nextSecond = first;
						nextFirst = value;
						first = value;
						second = value;
						value = nextSecond;
					}
				}else{
					// Above a rising interval: e.g. 8..10 and value 12 give an upper bar 10..12
					// and a lower bar 10..10, and the next interval becomes 10..12.
					if (value >= second) {
						color = riseColor;
						color2 = riseColor;
						type = 1;
						nextFirst = second;
						nextSecond = value;
						first = second;
					}else if (value >= first && value < second) {
						color = riseColor;
						color2 = riseColor;
						type = 0;
						nextFirst = value;
						nextSecond = second;
						first = value;
						second = value;
						value = nextSecond;
					}else{
						color = riseColor;
						color2 = fallColor;
						type = 0;
						nextFirst = value;
						nextSecond = second;
						second = first;
						first = value;
						value = nextSecond;
					}
				}

                RangeBarPoint item = new RangeBarPoint();
                item.setName("" + point.name);
                item.setColor(color);
                item.setHigh(second);
                item.setLow(value);
                item.setStrokeWidth(ChartStyle.strokeWidth);
                item.setPaintStyle(paintStyle);
                upperSeries.addPoint(point.name, item);

                RangeBarPoint item2 = new RangeBarPoint();
                item2.setName("" + point.name);
                item2.setColor(color2);
                item2.setHigh(first);
                item2.setLow(second);
                item2.setStrokeWidth(ChartStyle.strokeWidth);
                item2.setPaintStyle(paintStyle);
                lowerSeries.addPoint(point.name, item2);

                // The interval passed to the next, older entry comes from the nextFirst and
                // nextSecond chosen in the branch above.
                first = nextFirst;
                second = nextSecond;
			}
		}
	}

	/**
	 * 设置颜色：红色,绿色,平色，线条色
	 * */
	public void setColors(int _riseColor, int _fallColor, int _flatColor, int _lineColor){
		// Writes the static fields; layoutBars reads only riseColor and fallColor.
		riseColor = _riseColor;
		fallColor = _fallColor;
		flatColor = _flatColor;
		lineColor = _lineColor;
	}
	
	@Override
	public void prepare() {
		// Six decimal places are set for this indicator's values.
		setName("宝塔线");
		setDecimals(6);
		if (lineMode) {
			upperSeries = createSeries("line");
			upperSeries.setLineWidth(ChartStyle.strokeWidth);
		}else{
			upperSeries = createSeries("rangeBar");
			lowerSeries = createSeries("rangeBar");
			lineSeries = createSeries("rangeLine");
			upperSeries.setSideLineWidth(ChartStyle.strokeWidth);
			lowerSeries.setSideLineWidth(ChartStyle.strokeWidth);
			upperSeries.setLineWidth(ChartStyle.strokeWidth);
			lowerSeries.setLineWidth(ChartStyle.strokeWidth);
			lineSeries.setLineWidth(ChartStyle.strokeWidth);
		}
	}
	
	
	@Override
	public void addScaleLabels(int startIndex, int dataLength, XYMultipleSeriesRenderer renderer) {
		super.addScaleLabels(startIndex, dataLength, renderer);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		getRenderer().addValueLabels(label);
	}

	/**
	 * Affects only bars created by later layoutBars calls.
	 */
	public void setPaintStyle(Paint.Style paintStyle) {
		this.paintStyle = paintStyle;
	}

}
