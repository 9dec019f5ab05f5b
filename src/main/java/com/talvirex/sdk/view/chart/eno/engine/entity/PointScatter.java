/*
 * Extends a chart point with a scatter type tag, a direction defaulting to DOWN, a point style
 * defaulting to POINT and an untyped data payload, each a public field also reachable through a
 * plain getter and setter.
 */
package com.talvirex.sdk.view.chart.eno.engine.entity;

import com.talvirex.sdk.view.chart.core.chart.PointStyle;

import series.ChartPoint;

/**
 * 散点的扩展类
 * 
 */
public class PointScatter extends ChartPoint {
	public static final String TYPE = "scatter";

	/**
	 * 【图例方向】
	 * 1. UP/DOWN
	 * 2. LEFT/RIGHT
	 * 3. 默认向下（down）
	 */
	public enum Direction {
		UP, DOWN, LEFT, RIGHT
	}

	public Direction direction = Direction.DOWN;

	/**
	 * 【图例样式】 默认为点（POINT）
	 */

	public PointStyle style = PointStyle.POINT;

	/**
	 * 【图例内容】
	 */
	public Object data;

	/**
	 * 获取点的方向
	 */
	public Direction getDirection() {
		return direction;
	}

	/**
	 * 获取点的style
	 */
	public PointStyle getStyle() {
		return style;
	}

	/**
	 * 源数据
	 */
	public Object getData() {
		return data;
	}

	/**
	 * 设置方向
	 * 
	 * @param direction
	 */
	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	/**
	 * 设置点的样式
	 * 
	 * @param style
	 */
	public void setStyle(PointStyle style) {
		this.style = style;
	}

	/**
	 * 设置数据
	 * 
	 * @param data
	 */
	public void setData(Object data) {
		this.data = data;
	}

}
