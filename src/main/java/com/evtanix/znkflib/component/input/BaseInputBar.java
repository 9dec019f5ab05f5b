package com.evtanix.znkflib.component.input;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base for input bars that switch between typed and spoken input. isVoiceActive and isInputActive
 * are static, so every instance shares them; they are cleared when the last attached bar detaches.
 */
public abstract class BaseInputBar extends RelativeLayout {

    public static boolean isVoiceActive;
    public static boolean isInputActive;
    private static int attachedCount;

    public BaseInputBar(Context context) {
        super(context);
    }

    public BaseInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseInputBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setSendVisible(boolean isVisible);

    public abstract void setInputMode();

    public abstract void setSpeechMode();
    public abstract void onSpeechStart();
    public abstract void onSpeechEnd();
    public abstract void onSpeechCancel();

    public abstract void showEntryViews ();
    public abstract void hideEntryViews ();
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedCount++;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //local clear value
        if (--attachedCount == 0) {
            isVoiceActive = false;
            isInputActive = false;
        }
    }
}
