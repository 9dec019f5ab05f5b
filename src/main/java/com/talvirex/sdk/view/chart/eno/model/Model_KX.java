/*
 * Builds candlestick data for the chart, either as a single line of closes or as three series,
 * candle bodies plus upper and lower shadows, all keyed by the same string. prepare creates the
 * series that match lineMode, so lineMode must be set before prepare and left unchanged while
 * addCandle runs. Colours are static and read when each candle is added, so setColors and
 * setMonochrome affect every instance but only later candles. onRange reuses two cursor labels for
 * the crosshair, and the price label methods create their labels once and then only move them.
 */
package com.talvirex.sdk.view.chart.eno.model;

import android.graphics.Color;
import android.graphics.Paint;

import app.chart.indicator.BaseIndicatorModel;
import app.chart.style.ChartStyle;
import app.indicator.IndicatorEngine;

import com.talvirex.sdk.view.chart.core.model.Label;
import com.talvirex.sdk.view.chart.core.renderer.XYMultipleSeriesRenderer;

import java.text.DecimalFormat;

import series.ChartPoint;
import series.LinePoint;
import series.CandlePoint;
import series.RangeLinePoint;
import series.ChartSeries;
import series.AxisPoint;

import app.chart.listener.ChartClickListener;

public class Model_KX extends BaseIndicatorModel {

	/**
	 * K线
	 */
	public final static String TYPE = "KX";

	/**
	 * KX cursor style can be changed.
	 */
	public enum KXCursorStyle{
		high,open,low,close,free
	}

	public static int riseColor = ChartStyle.upColor;
	public static int fallColor = ChartStyle.downColor;
	public static int flatColor = ChartStyle.axisTextColor;
	public static int maColor = ChartStyle.splitLineColor;
	//candle body
	public ChartSeries candleSeries;
	/**
	 * Paint style for rising candles and for every line-mode point; only points added after a
	 * change pick it up.
	 */
	public Paint.Style risingStyle = Paint.Style.STROKE;
	//upper shadow
	public ChartSeries upperShadowSeries;
	//lower shadow
	public ChartSeries lowerShadowSeries;


	public KXCursorStyle cursorStyle = KXCursorStyle.close;

	/**
	 * Read by prepare to choose which series exist and by addCandle to choose which it fills; the
	 * two reads must agree.
	 */
	public boolean lineMode = false; 
	
	public String cursorKey = null;
	public Label cursorLabel = null;
	public Label cursorValueLabel = null;
	
	/** 添加一组OHLC数据 */
	public void addCandle(final String pKey, final double pOpen, final double pHigh, final double pLow, final double pClose,final double pPreClose) {
		// Line mode keeps only the close, as a black LinePoint.
		if (lineMode) {
			ChartPoint point = new LinePoint();
			point.setName(""+pKey);
			point.setColor(Color.BLACK);
			point.setValue(pClose);
			point.setStrokeWidth(ChartStyle.strokeWidth);
			point.setPaintStyle(risingStyle);
			candleSeries.addPoint(pKey,point);
		} else {
			// open and close become the lower and upper body edges: open 10, close 9 gives 9 and
			// 10.
			double close = pClose;
			double open = pOpen;
			if (pClose < pOpen) {
				open = pClose;
				close = pOpen;
			}
			int color = flatColor;
			Paint.Style style = Paint.Style.FILL;

			// Close below open falls with a filled body, close above open rises with risingStyle;
			// equal open and close compares with the previous close, and if that is equal too the
			// flat colour and FILL remain.
			if (pClose < pOpen) {
				color = fallColor;
				style = Paint.Style.FILL;
			} else if (pClose == pOpen) {
				if (pClose < pPreClose) {
					color = fallColor;
					style = Paint.Style.FILL;
				} else if (pClose > pPreClose) {
					color = riseColor;
					style = risingStyle;
				}
			} else {
				color = riseColor;
				style = risingStyle;
			}
			CandlePoint candle = new CandlePoint();
			// The five prices are kept under fixed keys; onRange reads low, open and high back
			// through the same keys.
			candle.putValue("jrkp", pOpen);
			candle.putValue("zrsp", pPreClose);
			candle.putValue("zjcj", pClose);
			candle.putValue("zgcj", pHigh);
			candle.putValue("zdcj", pLow);
			// 实体上下沿，最高价等于最低价时收成一条线
			double bodyLow = open;
			double bodyHigh = close;
			// Widened to strokeWidth + 20, against the strokeWidth bar width prepare gives the
			// whole series.
			if (pHigh == pLow) {
				candle.setBarWidth(ChartStyle.strokeWidth + 20f);
				bodyLow = pClose;
				bodyHigh = pClose;
			}
			candle.setName("" + pKey);
			candle.setColor(color);
			candle.setValue(pClose);
			candle.setLow(bodyLow);
			candle.setHigh(bodyHigh);
			candle.setStrokeWidth(ChartStyle.strokeWidth);
			candle.setPaintStyle(style);
			candleSeries.addPoint(pKey,candle);

			RangeLinePoint upperShadow= new RangeLinePoint();
			upperShadow.setName("" + pKey);
			upperShadow.setColor(maColor);
			upperShadow.setValue(pClose);
			// The upper shadow runs from the body top to the high, the lower one below from the
			// low to the body bottom.
			upperShadow.setLow(close);
			upperShadow.setHigh(pHigh);
			upperShadow.setPaintStyle(Paint.Style.STROKE);
			upperShadowSeries.addPoint(pKey,upperShadow);

			RangeLinePoint lowerShadow= new RangeLinePoint();
			lowerShadow.setName("" + pKey);
			lowerShadow.setColor(maColor);
			lowerShadow.setValue(pClose);
			lowerShadow.setLow(pLow);
			lowerShadow.setHigh(open);
			lowerShadow.setPaintStyle(Paint.Style.STROKE);
			lowerShadowSeries.addPoint(pKey,lowerShadow);

		}
	}

	public void updateCurrentPriceLabel(final double currentPrice, ChartClickListener pClick){
		DecimalFormat df = formatting.DecimalFormats.of(ChartStyle.lineWidth);

		// The label is stored under "cccb" on first use; later calls only reposition it, so its
		// text and listener stay as first set.
		Label curLabel = getLabel("cccb");
		if (curLabel == null){
			curLabel = new Label(df.format(currentPrice));
			curLabel.setLineColor(ChartStyle.dragLineColor);
			curLabel.setBackgroundColor(ChartStyle.dragLineColor);
			curLabel.setLineWidth(ChartStyle.tickWidth);
			curLabel.setTextSize(ChartStyle.fontSize);
			curLabel.setTextColor(ChartStyle.pressTextColor);
			curLabel.setPosition(currentPrice);
			curLabel.setType(Label.Type.label);
			curLabel.setDashPattern(ChartStyle.highlightDashPattern);
			curLabel.setListener(pClick);
			putLabel("cccb",curLabel);
		}
		curLabel.setPosition(currentPrice);
	}

	/**
	 * 设置涨跌颜色
	 * @param riseColor   涨颜色
	 * @param fallColor   跌颜色
	 * @param flatColor   持平颜色
	 * @param maColor     影线颜色
	 */
	public void setColors(int riseColor, int fallColor, int flatColor, int maColor) {
		Model_KX.riseColor = riseColor;
		Model_KX.fallColor = fallColor;
		Model_KX.flatColor = flatColor;
		Model_KX.maColor = maColor;
	}

	public void setMonochrome(boolean bool){
		if(bool){
			// true paints all four roles in one colour; false restores the ChartStyle default for
			// each.
			int color = ChartStyle.splitLineColor;
			riseColor = color;
			fallColor = color;
			flatColor = color;
			maColor = color;
		}else{
			riseColor = ChartStyle.upColor;
			fallColor = ChartStyle.downColor;
			flatColor = ChartStyle.axisTextColor;
			maColor = ChartStyle.splitLineColor;
		}
	}

	public void updateClosePriceLabel(final double closePrice, final double preClose,ChartClickListener pClick){
		DecimalFormat df = formatting.DecimalFormats.of(ChartStyle.lineWidth);

		// The colour is chosen on each call but applied only when the label is first created.
		int color = ChartStyle.dragTextColor;
		if(closePrice < preClose) {
			color = ChartStyle.downColor;
		}
		else if(closePrice > preClose) {
			color = ChartStyle.upColor;
		}
		// Like the current price label, it is created once under "zjcj" and afterwards only moved,
		// so its text keeps the first close.
		Label closePriceLabel = getLabel("zjcj");
		if (closePriceLabel == null){
			closePriceLabel = new Label(df.format(closePrice));
			closePriceLabel.setLineColor(color);
			closePriceLabel.setBackgroundColor(color);
			closePriceLabel.setLineWidth(ChartStyle.tickWidth);
			closePriceLabel.setTextSize(ChartStyle.fontSize);
			closePriceLabel.setTextColor(ChartStyle.closePriceTextColor);
			closePriceLabel.setType(Label.Type.label);
			closePriceLabel.setPosition(closePrice);
			closePriceLabel.setDashPattern(ChartStyle.highlightDashPattern);
			closePriceLabel.setListener(pClick);
			putLabel("zjcj",closePriceLabel);
		}
		closePriceLabel.setPosition(closePrice);
	}

	@Override
	public void onRange(int index, double x, double y, IndicatorEngine engine) {
		// The cursor x is truncated to an int for the time label position.
		int i = (int) x;
		DecimalFormat df = formatting.DecimalFormats.of(ChartStyle.lineWidth);
		// An index past the axis size leaves both cursor labels as they were.
		if (index < this.getAxis().size()) {
			AxisPoint pointAxis = this.getAxis().valueAt(index);
			String key = formatting.TimeFormatter.format(pointAxis.getKey());
			// Created once and reused; its text, style and position are refreshed on every call.
			if (cursorLabel==null){
				cursorLabel = new Label(key);
			}
			cursorLabel.setLineColor(ChartStyle.borderColor);
			cursorLabel.setBackgroundColor(ChartStyle.crosshairColor);
			cursorLabel.setLineWidth(ChartStyle.borderWidth);
			cursorLabel.setTextColor(ChartStyle.crosshairTextColor);
			cursorLabel.setTextSize(ChartStyle.textSize);
			cursorLabel.setType(Label.Type.cursor);
			cursorLabel.setText(key);
			cursorLabel.setPosition(i);
			getRenderer().clearXCursorLabels();
			getRenderer().addXCursorLabel(cursorLabel);

			df.format(y);
			CandlePoint p = null;
			// Snapping modes need a point at the axis key. close reads the point's value, the close
			// in both modes; low, open and high cast it to CandlePoint, so in line mode, where the
			// series holds LinePoint, only close and free apply.
			switch (cursorStyle) {
				case free:
					break;
				case low:
					p = (CandlePoint) candleSeries.getPoints().get(pointAxis.getKey());
					y = p.getValue("zdcj");
					break;
				case open:
					p = (CandlePoint) candleSeries.getPoints().get(pointAxis.getKey());
					y = p.getValue("jrkp");
					break;
				case high:
					p = (CandlePoint) candleSeries.getPoints().get(pointAxis.getKey());
					y = p.getValue("zgcj");
					break;
				case close:
					y = candleSeries.getPoints().get(pointAxis.getKey()).getValue();
					break;
			}
			String xs = df.format(y);

			// Created once, then its text and position are set each time to the snapped or free y.
			if (cursorValueLabel==null){
				cursorValueLabel = new Label(xs);
			}

			cursorValueLabel.setLineColor(ChartStyle.borderColor);
			cursorValueLabel.setBackgroundColor(ChartStyle.crosshairColor);
			cursorValueLabel.setLineWidth(ChartStyle.borderWidth);
			cursorValueLabel.setTextColor(ChartStyle.crosshairTextColor);
			cursorValueLabel.setTextSize(ChartStyle.fontSize);
			cursorValueLabel.setPosition(y);
			cursorValueLabel.setType(Label.Type.cursor);
			cursorValueLabel.setText(xs);
			cursorValueLabel.setPosition(y);

			getRenderer().clearYCursorLabels();

			getRenderer().addYCursorLabel(cursorValueLabel);
		}

	}

	@Override
	public void prepare() {
		setName(TYPE);

		setDecimals(5);

		setOrder(-1);

		// Line mode creates only candleSeries, so the shadow series stay null and candle-mode
		// addCandle needs a prepare without line mode.
		if (lineMode) {
			candleSeries = createSeries("line");
			candleSeries.setPointSize(ChartStyle.strokeWidth);
		} else {
			candleSeries = createSeries("rangeBar");
			upperShadowSeries = createSeries("rangeLine");
			lowerShadowSeries = createSeries("rangeLine");
			candleSeries.setBarWidth(ChartStyle.strokeWidth);
			candleSeries.setPointSize(ChartStyle.strokeWidth);
			upperShadowSeries.setPointSize(ChartStyle.strokeWidth);
			lowerShadowSeries.setPointSize(ChartStyle.strokeWidth);
		}

	}

	@Override
	public void addScaleLabels(int index, int count, XYMultipleSeriesRenderer renderer) {
		super.addScaleLabels(index, count, renderer);
	}

	public String getCursorKey() {
		return cursorKey;
	}

	public boolean isLineMode() {
		return lineMode;
	}

	public void setCursorStyle(KXCursorStyle style){
		this.cursorStyle = style;
	}

	public void selectCursor(String key){
		getRenderer().selectCursor(key);
	}

	public void setLineMode(boolean lineMode) {
		// Takes effect on the next prepare; the existing series are not rebuilt here.
		this.lineMode = lineMode;
	}

	public void setRisingStyle(Paint.Style style){
		risingStyle = style;
	}
}
