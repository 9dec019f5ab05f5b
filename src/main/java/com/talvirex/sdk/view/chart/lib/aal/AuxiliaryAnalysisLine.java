/*
 * Declares the contract for a chart drawing tool, which renders itself into a bitmap sized to a
 * given rect, handles touch events, and reports whether a point, a line or nothing is selected. A
 * nested locator converts between chart values, screen coordinates and labels.
 */
package com.talvirex.sdk.view.chart.lib.aal;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;

import model.ValuePoint;

/**
 * 作图工具接口（辅助分析线）
 */
public interface AuxiliaryAnalysisLine {

    /**
     * Value坐标、坐标点转换工具
     */
    public interface PointLocator {

        void reset();

        float[] toCoords(ValuePoint value);

        String getLabel(int valueX);

        float[] toValues(float x, float y);

        int indexOf(String label);

        ValuePoint findPoint(float x, float y);
    }

    public Bitmap renderBitmap(Rect canvas);

    public boolean handleTouchEvent(MotionEvent event);

    SelectedType getSelectedType();

    boolean isSelected();

    public enum SelectedType {
        SELECTED_POINT,
        SELECTED_LINE,
        SELECTED_NONE
    }
}
