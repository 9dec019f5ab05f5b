/*
 * LinearLayout base for a keyword-driven item list. Subclasses supply updateList and hideList, and
 * show or collapse themselves through setVisibilityByParams.
 */
package com.evtanix.znkflib.component.lenovo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import model.LenovoItem;

public abstract class BaseLenovoList extends LinearLayout {

    public BaseLenovoList(Context context) {
        super(context);
    }

    public BaseLenovoList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLenovoList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void hideList();

    public abstract void updateList(List<LenovoItem> items, String keyword);

    public void setVisibilityByParams(boolean shown) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Height 0 collapses the view while it stays VISIBLE. getLayoutParams must return
        // non-null, so the view needs a parent before this is called.
        params.height = shown ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        requestLayout();
    }

}
