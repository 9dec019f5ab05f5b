/*
 * Base for the voice press buttons. It holds a touchable flag that subclasses check before
 * handling touches, and an overridable reset.
 */
package com.evtanix.znkflib.component.record;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public abstract class BaseRecordButton extends Button {

    /**
     * When false, the subclasses' onTouchEvent returns false at once, so no press handling,
     * permission request or bus event happens.
     */
    public boolean touchable = true;

    public BaseRecordButton(Context context) {
        super(context);
    }

    public BaseRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    // No-op by default; subclasses clear their press state here.
    public void reset() {

    }
}
