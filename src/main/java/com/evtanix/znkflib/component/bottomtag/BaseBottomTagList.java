/*
 * Base for a horizontally scrolling strip of bottom tags, in which subclasses decide how setTags
 * fills the strip from a list of BottomTag models.
 */
package com.evtanix.znkflib.component.bottomtag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.List;

import model.BottomTag;

public abstract class BaseBottomTagList extends HorizontalScrollView {
    public BaseBottomTagList(Context context) {
        super(context);
    }

    public BaseBottomTagList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBottomTagList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //用 tag 列表填充底部标签
    public abstract void setTags(List<BottomTag> tags);
}
