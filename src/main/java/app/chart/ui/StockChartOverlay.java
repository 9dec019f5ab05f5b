/*
 * Draws a stack of indicator engines into one plot area and converts between screen pixels and
 * chart values. measure gives every child the same window and updates it, then unites the group-1
 * Y ranges and writes the result, plus margin, back to them. draw lays each child over the layer
 * area: the first child's plot rect becomes the layer bounds, and later children are clipped to
 * it. drawOverlay then adds labels and one header row per visible child. The PointLocator methods
 * go through the first child's XYChart and the view's time axis, shifted by view.getPosition().
 */
package app.chart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.talvirex.sdk.view.chart.core.chart.XYChart;
import com.talvirex.sdk.view.chart.core.model.Label;
import com.talvirex.sdk.view.chart.core.renderer.DefaultRenderer;
import com.talvirex.sdk.view.chart.core.renderer.XYMultipleSeriesRenderer;
import com.talvirex.sdk.view.chart.eno.view.EStockChartView;
import com.talvirex.sdk.view.chart.lib.aal.AuxiliaryAnalysisLine.PointLocator;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Map;

import series.AxisPoint;
import model.ValuePoint;
import app.chart.style.ChartStyle;
import app.indicator.BaseIndicator;
import app.indicator.EngineBase;
import app.indicator.IndicatorEngine;

public class StockChartOverlay extends ChartLayer implements PointLocator{

	public Paint paint;
	/**
	 * Copied from getArea() at each draw; if it is null, the previous values stay.
	 */
	public int plotHeight;
	public int plotWidth;
	public int plotLeft;
	public int plotTop;
	
	public double maxValue;
	public double minValue;
	/**
	 * Added above and subtracted below the shared range when measure writes it back.
	 */
	public double margin = 0;
	public StockChartOverlay(Context context) {
		super(context);
	}
	
	public void fillRect(Canvas canvas, int left, int top, int width, int height, Paint paint, int color){
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(left, top, left + width, top + height, paint);
	}
	
	/**
	 * Gives each right-axis label getRightListener() and each left-axis label getLeftListener(),
	 * taken from the first map on each side of the first child's renderer, then draws that chart's
	 * cursor. A null listener leaves a label's own in place.
	 */
	public void drawLabels(Canvas canvas, Paint paint) {
		if (children.size() > 0){
			EngineBase engine = children.get(0);
			Map<Double, Label> labels = engine.getRenderer().getLeftLabels().get(0);
			Map<Double, Label> rightLabels = engine.getRenderer().getRightLabels().get(0);
			Iterator<Label> lIterator = rightLabels.values().iterator();
			while (lIterator.hasNext()){
				Label label = lIterator.next();
				if (getRightListener() != null)
					label.setListener(getRightListener());
			}
			
			Iterator<Label> iterator = labels.values().iterator();
			while (iterator.hasNext()){
				Label label = iterator.next();
				if (getLeftListener() != null)
					label.setListener(getLeftListener());
			}
			
			XYChart xychart = (XYChart) engine.getAbstractChart();		
			if (null != xychart){
				xychart.drawCursor(canvas, paint);
			}
		}
	}

	public void drawPlot(Canvas canvas, Paint paint) {
		if (children.size() > 0){
			EngineBase engine = children.get(0);
			if (null != engine){				
				((XYChart)engine.getAbstractChart()).drawScaleLabels(canvas, paint);
			}
		}
	}

	/**
	 * The first child's chart labels are painted before the header rows, so the headers end up on
	 * top; no headers are drawn while getBounds() is null.
	 */
	public void drawOverlay(Canvas canvas, Paint paint) {		
		if (children.size() > 0){
			EngineBase engine = children.get(0);
			if (null != engine){
				XYChart xychart = (XYChart) engine.getAbstractChart();		
				if (null != xychart){
					xychart.drawLabels(canvas, paint);
				}
			}
		}
		
		// 画指标标签
		drawIndicatorHeaders(canvas, paint, getBounds());		
	}
	
	/**
	 * Returns the summed advance, each segment's width plus space, including after the last one;
	 * widths 40 and 30 with space 5 return 80. A color part must be a decimal integer or parseInt
	 * throws. A segment without one keeps the paint's current color. Null text returns 0.
	 */
	public int drawColoredText(Canvas canvas, String text, float x, float y, Paint paint, int space){
		paint.setTextAlign(Paint.Align.LEFT);
		int startX = 0;
        int lastHeight = 0;
		if (null != text){
			Rect bounds = new Rect();
			// 文本格式: 段落用"|"分隔, 每段可用"^"附带颜色值
			String[] segments = text.split("\\|");
			for (int i = 0; i < segments.length; i++){
				String[] inner = segments[i].split("\\^");
				paint.getTextBounds(inner[0], 0, inner[0].length(), bounds);
				
				if (inner.length > 1){
					paint.setColor(Integer.parseInt(inner[1].trim()));
				}

                // y is the row top. Each baseline is y plus the tallest segment height seen so
                // far, so a taller later segment sits lower than earlier ones.
                lastHeight = Math.max(lastHeight, bounds.height());
				canvas.drawText(inner[0], x + startX, lastHeight + y, paint);
				startX += bounds.width() + space;
			}
		}
		return startX;
	}
	
	public void drawChartContent(Canvas canvas, Paint paint) {
        if (children.size() > 0){
            EngineBase engine = children.get(0);
            if (null != engine){
                XYChart xychart = (XYChart) engine.getAbstractChart();
                if (null != xychart){
                    xychart.drawScaleLabels(canvas, paint);
                }
            }
        }
    }

	/**
	 * Draws one row per visible child, stacked by text height; hidden children take no row because
	 * startIndex only advances for visible ones. Each row holds the name button, the renderer
	 * title in colored segments followed by a " X " button, and a right button centred in the
	 * right half.
	 */
	public void drawIndicatorHeaders(Canvas canvas, Paint paint, Rect bounds){
		if (null == bounds)
			return;

		// While the layer is visible, rows start 45 px above bounds.top; draw shifts the charts 40
		// px down under the same flag.
		int adjust = 45;
		
		int left = bounds.left;
		int top = bounds.top;
		boolean isVisible = isVisible();
		if (isVisible){
			top = bounds.top - adjust;
		}
		
		int right = bounds.right;
		int bottom = bounds.bottom;
		
		paint.reset();
		paint.setTextSize(ChartStyle.markTextSize);
		paint.setStyle(Paint.Style.STROKE);
		float height = getTextHeight(paint);
		int startIndex = 0;
		if (this.children.size() > 0){
			for (int i = 0; i < this.children.size(); i++){
				EngineBase engine = this.children.get(i);
				if (engine != null && engine.isVisible()){
					XYChart xychart = (XYChart) engine.getAbstractChart();
					DefaultRenderer renderer = engine.getRenderer();
					TextButton leftStyle = engine.getLeftStyle();
					UnlockButton rightStyle = engine.getRightStyle();
					
					float lBtnWidth = 0;
					// For example, text height 20 and top 100 put the third visible child's row at
					// 140.
					int itemOffset = (int) (startIndex * height + top);
					int padding = renderer.getPadding();
					
					/// 放左边第一部分
					if (null != leftStyle){
						String name = engine.getIndicatorName();
						if (TextUtils.isEmpty(name)){
							name = "指标名称为空";
						}
						
						leftStyle.setTextSize(ChartStyle.markTextSize);
						leftStyle.setText(name + "▼");
						leftStyle.setPosition(left + padding / 3, itemOffset + padding / 3);
						leftStyle.draw(canvas);
						
						if (!TextUtils.isEmpty(name)){
							lBtnWidth = leftStyle.getWidth() + padding;
							// The name button's width is stored on the renderer and used below,
							// with padding, as the title's left offset.
							renderer.setHeaderWidth((int)leftStyle.getWidth());
						}
					}
					
					/// 放每行第二部分
					if (null != renderer.getTitle()){
						String title = renderer.getTitle();					
						paint.reset();
						paint.setTextSize(renderer.getTitleTextSize());
						
						int cspace = renderer.getHeaderWidth() + padding;
						if (isVisible())
							itemOffset += 12;
						else
							itemOffset += 14;
						int textLen = drawColoredText(canvas, title, cspace + left, itemOffset, paint, padding);
						
						/// 放每行右边第二部分
						TextButton bottomStyle = engine.getBottomStyle();
						if (null != bottomStyle){
							bottomStyle.setText(" X ");
							// Sits after the name button and the title's advance: left 0, a 60 px
							// button with padding 10 (lBtnWidth 70) and an advance of 120 give x
							// 193.
							bottomStyle.setPosition(left + lBtnWidth + textLen + padding / 3, itemOffset + padding / 3);
							bottomStyle.draw(canvas);
						}
					}
					
					/// 放每行右边第三部分
					if(null != rightStyle){
						String title = null;
						if (TextUtils.isEmpty(title)){
							title = "立即解锁";
						}
						rightStyle.setTextSize(ChartStyle.markTextSize);
						rightStyle.setText(title);
						
						float lx = plotWidth / 2 + left;
						// ly is the midpoint of top and bottom; for example, 55 and 255 give 155.
						float ly = top - (top - bottom) / 2;
						rightStyle.setPosition(lx, ly);
						
						if (!TextUtils.isEmpty(title)){
							lBtnWidth = rightStyle.getWidth() + padding;
						}
						rightStyle.setMaskRect(plotWidth / 2 + left, top, right, bottom);
						// Centres a width of lBtnWidth, the button width plus padding, in
						// getMaskBounds(). For example, plotWidth 400, left 0, mask width 200 and
						// lBtnWidth 90 give 200 + 100 - 45 = 255.
						rightStyle.setPosition(plotWidth / 2 + left + rightStyle.getMaskBounds().width() / 2.0f - lBtnWidth / 2.0f, ly);
						rightStyle.draw(canvas);
					}
					startIndex++;
				}
			}
		}
	}
	
	public float getTextHeight(Paint paint){
		Paint.FontMetrics m = paint.getFontMetrics();
		return m.descent - m.ascent;
	}
	
	@Override
	public void reset(){
		getChartView().postInvalidate();
	}
	
	
	@Override
	public ValuePoint findPoint(float px, float py) {			
    	EStockChartView view = getChartView();
    	BaseIndicator engine = this.getChildren().get(0);
    	XYChart xyChart = (XYChart)engine.getAbstractChart();
    	    	
    	ValuePoint point = new ValuePoint();
    	// 将坐标像素转为数据
		double[] vals = xyChart.pixelToValueDefault(px, py);	

		// The cast truncates toward zero, so a vals[0] of -0.5 gives index 0, and getPosition()
		// turns this window-relative index into an axis index. For example, vals {3.7, 12.346}
		// with position 100 read entry 103 and value 12.35. Out of range leaves the new ValuePoint
		// unset.
		int index = (int) vals[0];
		int realIndex = view.getPosition() + index;
		if (realIndex < view.getTimeAxis().size() && realIndex > -1){
			AxisPoint item = view.getTimeAxis().get(realIndex);
			point.setValue(new BigDecimal(vals[1]).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
			point.setLabel(item.getKey());			
		}

		return point;
	}
	
	@Override
	public String getLabel(int index) {
    	EStockChartView view = getChartView();
    	// Here index is already an axis index, not window-relative; out of range gives an empty
    	// string.
    	if (index < view.getTimeAxis().size() && index > -1){
    		return view.getTimeAxis().get(index).getKey();
    	}
		return "";
	}
	
	@Override
	public int indexOf(String label) {
		EStockChartView view = getChartView();
    	// Null or empty labels give -1 without reading the axis.
    	return TextUtils.isEmpty(label) ? -1 : view.getTimeAxis().indexOfKey(label);
	}
	
	@Override
	public float[] toCoords(ValuePoint point) {			
		EStockChartView view = getChartView();
    	float[] coords = new float[2];
    	BaseIndicator engine = this.getChildren().get(0);
    	XYChart xyChart = (XYChart)engine.getAbstractChart();
    	
    	double[] values = new double[2];    	
    	// Reverses findPoint by subtracting getPosition(); without a label, values[0] stays 0, the
    	// first visible slot.
    	if (!TextUtils.isEmpty(point.getLabel())){
    		values[0] = view.getTimeAxis().indexOfKey(point.getLabel()) - view.getPosition();
    	}
    	values[1] = point.getValue();
		final double[] pixels = xyChart.valueToPixelDefault(values);
		coords[0] = (float)pixels[0];
		coords[1] = (float)pixels[1];
		return coords;
	}
	
	@Override
	public float[] toValues(float px, float py) {
		return new float[]{px, py};
	}

	@Override
	public void measure(int count, int startIndex, int limit) {
		if (null != children && children.size() > 0){
			// All children get the same window and update before any range is read, so the ranges
			// below match it.
			for (EngineBase engine : children) {
				if (null != engine){
					engine.setCount(count);
					engine.setStartIndex(startIndex);
					engine.setLimit(limit);
					
					engine.update();
				}
			}
			// Seeded from the first child when it is in group 1, else emptied for this pass.
			if (children.get(0).getGroupIndex() == 1){
				maxValue = children.get(0).getRenderer().getYAxisMax();
				minValue = children.get(0).getRenderer().getYAxisMin();
			} else {
				maxValue = -Double.MAX_VALUE;
				minValue = Double.MAX_VALUE;
			}
			
			for (EngineBase engine : children) {
				if (null != engine){
					XYChart xychart = (XYChart) engine.getAbstractChart();
					if (null != xychart){
						XYMultipleSeriesRenderer renderer = xychart.getRenderer();
						// Only group-1 children feed the shared range; for example, ranges 10..50
						// and 20..80 unite to 10..80.
						if (engine.getGroupIndex() == 1){
							maxValue = Math.max(maxValue, renderer.getYAxisMax());
							minValue = Math.min(minValue, renderer.getYAxisMin());
						}
					}
				}
			}

			if (isClickable()){
				// Widens by a factor of getScale(), e.g. max 100, min 50 and scale 0.1 give 110
				// and 45; max -10, min -50 give -9 and -55.
				maxValue = maxValue + Math.abs(maxValue) * getScale();
				minValue = minValue - Math.abs(minValue) * getScale();
			}

			for (EngineBase engine : children) {
				if (null != engine){
					/// 重置最大值
					XYChart xychart = (XYChart) engine.getAbstractChart();
					if (null != xychart){
						XYMultipleSeriesRenderer renderer = xychart.getRenderer();
						// Only group-1 children receive it; for example, 45..110 with margin 5 is
						// written as 40..115.
						if (engine.getGroupIndex() == 1){
							renderer.setYAxisMax(maxValue + margin);
							renderer.setYAxisMin(minValue - margin);
						}
					}				
					
					// Each non-null child's listener must be non-null, and the child must be an
					// IndicatorEngine for this cast; onAdd runs before onRemove with the same
					// window.
					engine.getListener().onAdd(startIndex, count, (IndicatorEngine) engine);
					engine.getListener().onRemove(startIndex, count, (IndicatorEngine) engine);
				}
			}
		}
	}
	
	
	
	@Override
	public void draw(Canvas canvas, Paint paint) {
		if (this.getArea() != null){
			plotLeft = this.getArea().left;
			plotTop = this.getArea().top;
			plotWidth = this.getArea().width();
			plotHeight = this.getArea().height();
		}
		
		this.paint = paint;
		if (null != children && children.size() > 0){
			children.get(0).getRenderer().setMainChart(true);
			for (int i = 0; i < children.size(); i++) {
				EngineBase engine = children.get(i);
				if (null != engine){
					// A child without a chart or renderer ends the whole pass, so later children
					// are not drawn either.
					if (engine.getAbstractChart() == null)
						return;
					XYChart chart = (XYChart) engine.getAbstractChart();
					DefaultRenderer renderer = engine.getRenderer();
					if (renderer == null)
						return;
					
			    	// Later children are overlays, clipped to getBounds(), which the first child's
			    	// plot rect set earlier in this loop. Their Y, date and left labels and their
			    	// points are switched off.
			    	if (i > 0){
			    		if (this.getBounds() != null){
			    			chart.setClipRect(this.getBounds());
			    		}
			    		
				    	renderer.setShowYLabels(false);
				    	renderer.setShowPoints(false);
			    		renderer.setShowDateLabels(false, false);
				    	renderer.setShowLeftLabels(false, false);
			    	}
			    	
			    	/// 下移
			    	if (this.isVisible()){
			    		chart.draw(canvas, plotLeft, plotTop + 40, plotWidth, plotHeight - 40, paint);
			    	}else{
			    		chart.draw(canvas, plotLeft, plotTop, plotWidth, plotHeight, paint);
			    	}			    	
			    	
			    	if (i == 0){
						setBounds(chart.getPlotRect());
					}
				}
			}
		}
	}
	
	public void setMargin(double margin){
		this.margin = margin;
	}

}
