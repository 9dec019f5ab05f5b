/*
 * Holds one chart label's text, colours, axis position and optional line, and turns touches on its
 * last drawn area into clicks. setBounds must have given it an area before any touch can click.
 * handleTouch compares each MotionEvent with that area: a down inside sets pressed, and an up that
 * is also inside calls the listener. The other accessors only read and write the public fields.
 */
package com.talvirex.sdk.view.chart.core.model;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import app.chart.listener.ChartClickListener;

/**
 * A text mark at a value on one axis, with an optional line across the plot. Scale labels are the
 * axis ticks, cursor labels follow the crosshair, and "label" labels mark single values (prices).
 */
public class Label {
	public enum Type {
		scale, label, cursor
	}

	/** Where the text sits; auto keeps it inside the plot. */
	public enum TextPlace {
		auto
	}

	public String text;
	public int textColor;
	public float textSize;
	public int backgroundColor;
	public Type type = Type.scale;
	public int lineColor;
	public float lineWidth;
	/**
	 * The axis value the label marks. The renderer keys its label maps by this value when the
	 * label is added, so changing it afterwards leaves the label under its old key.
	 */
	public double position;
	public boolean showLine = true;
	public float[] dashIntervals;
	public TextPlace textPlace = TextPlace.auto;
	public ChartClickListener listener;
	public RectF bounds;
	/** True while a press that began inside the bounds is held. */
	public boolean pressed;

	public Label(String text) {
		this.text = text;
	}

	/**
	 * Fires the listener when a press both starts and ends inside the bounds the label was last
	 * drawn in.
	 */
	public boolean handleTouch(View view, MotionEvent event) {
		// A label with no listener, or with no area drawn yet, takes no touches. It returns false
		// and leaves the event unconsumed.
		if (listener == null || bounds == null) {
			return false;
		}
		boolean inside = bounds.contains(event.getX(), event.getY());
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Records whether the press began inside the area. Only an inside down returns
				// true, so a caller that passes this result back from its touch handler keeps
				// receiving the rest of that gesture.
				pressed = inside;
				return inside;
			case MotionEvent.ACTION_UP:
				// A click needs both ends of the press inside the area. A press that starts
				// outside and ends inside does nothing, and neither does one that starts inside
				// and is released outside. pressed is cleared either way, so the next gesture
				// starts fresh.
				boolean click = pressed && inside;
				pressed = false;
				if (click) {
					listener.onClick(this, bounds, event);
				}
				return click;
			// Moves and cancels return false and leave pressed unchanged; only the next down or up
			// changes it.
			default:
				return false;
		}
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public double getPosition() {
		return position;
	}

	public void setPosition(double position) {
		this.position = position;
	}

	public boolean isLineVisible() {
		return showLine;
	}

	public void setShowLine(boolean showLine) {
		this.showLine = showLine;
	}

	public float[] getDashIntervals() {
		return dashIntervals;
	}

	public void setDashPattern(float[] dashIntervals) {
		this.dashIntervals = dashIntervals;
	}

	public TextPlace getTextPlace() {
		return textPlace;
	}

	public ChartClickListener getListener() {
		return listener;
	}

	public void setListener(ChartClickListener listener) {
		this.listener = listener;
	}

	public RectF getBounds() {
		return bounds;
	}

	public void setBounds(RectF bounds) {
		this.bounds = bounds;
	}
}
