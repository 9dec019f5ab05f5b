/*
 * A mutable pair of float screen coordinates. The no-argument constructor leaves both at 0.
 */
package com.talvirex.sdk.view.chart.core.model;

/**
 * A point on the screen.
 */
public class Point {
	public float x;
	public float y;

	public Point() {
	}

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
}
