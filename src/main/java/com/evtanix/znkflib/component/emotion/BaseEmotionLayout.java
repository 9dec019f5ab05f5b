/*
 * Base for an emoji panel. It holds the target EditText and the emoji type, and leaves the grid's
 * columns, rows and per-page emoji count to subclasses. getVerticalSpace supplies the 12dp gap
 * that subclasses use between cells.
 */
package com.evtanix.znkflib.component.emotion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import ui.DisplayUtils;

import androidx.annotation.Nullable;

/**
 * 表情布局的框架结构
 */
public abstract class BaseEmotionLayout extends LinearLayout {
    /**
     * Stays null until setEditText is called. EmotionLayout ignores emoji clicks while it is null.
     */
    public EditText editText;
    /**
     * The default is 2. EmotionLayout reads this value when it builds its pages, so a change made
     * after inflation takes effect only on the next updateLayoutSize.
     */
    public int emotionType = 2;

    public BaseEmotionLayout(Context context) {
        super(context);
    }

    public BaseEmotionLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseEmotionLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setEmotionType(int emotionType) {
        this.emotionType = emotionType;
    }

    /**
     * @return 水平方向上列数
     */
    public abstract int getColumnNum();

    /**
     * @return 垂直方向上行数
     */
    public abstract int getRowNum();

    /**
     * 一个 page 里表情的数量,需要减去空出来一个删除按钮
     *
     * @return 每页表情数量
     */
    public abstract int getEmojiNum();

    public int getVerticalSpace() {
        return DisplayUtils.dp(getContext(), 12f);
    }
}
