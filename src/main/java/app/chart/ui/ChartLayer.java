/*
 * Base for one chart region that holds an ordered Vector of EngineBase engines together with its
 * drawing state: visibility, bounds, scale, an auxiliary analysis line, an attached TextButton and
 * left and right click listeners. Subclasses supply measure and draw. Engines enter through
 * addChild or insertChild, which first hand each engine this layer through setBaseStyle.
 * findChild, replaceChild and removeChild then work on that same vector. All state sits in public
 * fields, so the getters, the setters and direct field access reach the same values.
 */
package app.chart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import app.chart.listener.ChartClickListener;
import app.indicator.EngineBase;
import com.talvirex.sdk.view.chart.eno.view.EStockChartView;
import com.talvirex.sdk.view.chart.lib.aal.AuxiliaryAnalysisLine;

import java.util.Vector;

public abstract class ChartLayer {  
    /** 是否可见 */
    public boolean visible = false;
    /**
     * Null until setBounds is called; it is separate from area, which starts as an empty Rect.
     */
    public Rect bounds = null;
    /** 是否可用 */
    public boolean enabled = true;
    public boolean clickable = false;
    /** 放大倍数 */
    public float scale = 0f;
    
    /** 分析线 */
    public AuxiliaryAnalysisLine auxLine = null;
    /**
     * Order matters: insertChild and replaceChild place engines by index, and findChild returns
     * the first match in this order.
     */
    public Vector<EngineBase> children = new Vector<EngineBase>(); // 引擎列表
    
    public Context context;
    public TextButton button;
    
    public Rect area = new Rect();
    
	public EStockChartView chartView;
    public ChartClickListener leftListener;
    public ChartClickListener rightListener;
    
    public ChartLayer(Context c)
    {
        context = c;
    }
    
    public abstract void measure(int count, int startIndex, int limit);
    public abstract void draw(Canvas canvas, Paint paint);

    /**
     * The button's tag is set to this layer, so code that holds only the button can reach the
     * layer through getTag.
     */
    public void attachButton(TextButton b)
    {
        b.setTag(this);
        button = b;
    }
    
    /**
     * 插入引擎
     */
    public void insertChild(int index, EngineBase child)
    {
        child.setBaseStyle(this);
        // Throws ArrayIndexOutOfBoundsException unless 0 <= index <= size, and by then
        // setBaseStyle has already been applied to the engine.
        children.add(index, child);
    }
    
    /**
     * 添加引擎
     */
    public void addChild(EngineBase child)
    {
        child.setBaseStyle(this);
        children.add(child);
    }
    
    public EngineBase findChild(String indicatorName)
    {
    	// A linear scan that returns the first engine whose indicator name matches, or null when
    	// none does. TextUtils.equals treats two nulls as equal, so a null name matches an engine
    	// that reports a null name.
    	for(int i = 0; i < children.size(); i++)
    	{
    		EngineBase baseEngine = children.get(i);
    		String name = baseEngine.getIndicatorName();
    		if(TextUtils.equals(indicatorName, name))
    		{
    			return baseEngine;
    		}
    	}
    	
    	return null;
    }

    /**
     * 替换引擎
     */
    public void replaceChild(Object oldIndicator, EngineBase newIndicator)
    {
        // Matches by reference identity, not equals. Example: children [A, B, C] and
        // replaceChild(B, D): at i = 1, B is removed, giving [A, C], then D is inserted at 1,
        // giving [A, D, C]. If the old engine is absent, nothing changes and the new engine is not
        // added.
        for (int i = 0; i < children.size(); i ++)
        {
            Object obj = children.get(i);
            if (oldIndicator == obj)
            {
                removeChild(oldIndicator);
                insertChild(i, newIndicator);
            }
        }
    }
    
    public void removeChild(Object engine)
    {
        children.remove(engine);
    }

    /**
     * 设置放大倍数
     */
    public void setScale(float newScale)
    {
        this.scale = newScale;
    }

	public float getScale() {
		return scale;
	}

	/**
	 * Returns the live vector, so any change the caller makes alters this layer's engines.
	 */
	public Vector<EngineBase> getChildren() {
		return children;
	}
    
	public AuxiliaryAnalysisLine getAuxLine() {
		return auxLine;
	}
	public void setAuxLine(AuxiliaryAnalysisLine aal) {
		this.auxLine = aal;
	}
	public void resetAuxLine(AuxiliaryAnalysisLine aal) {
		this.auxLine = aal;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	/**
	 * @return the bounds
	 */
	public Rect getBounds() {
		return bounds;
	}

	/**
	 * @param bounds the bounds to set
	 */
	public void setBounds(Rect bounds) {
		this.bounds = bounds;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean selected = false;
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean isSelected() {
		return selected;
	}

	/**
	 * @return the visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * @param visible the visible to set
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public TextButton getButton() {
		return button;
	}

	public EStockChartView getChartView() {
		return chartView;
	}

	public void setChartView(EStockChartView chartView) {
		this.chartView = chartView;
	}

	/**
	 * Unlike addChild, this does not pass the engines in the given vector to setBaseStyle.
	 */
	public void setChildren(Vector<EngineBase> children) {
		this.children = children;
	}

	public void setArea(Rect area) {
		this.area = area;
	}
	public Rect getArea() {
		return area;
	}

	public void setLeftListener(ChartClickListener listener)
	{
		this.leftListener = listener;
	}
	public void setRightListener(ChartClickListener listener)
	{
		this.rightListener = listener;
	}

	public ChartClickListener getLeftListener() {
		return leftListener;
	}

	public ChartClickListener getRightListener() {
		return rightListener;
	}
}
