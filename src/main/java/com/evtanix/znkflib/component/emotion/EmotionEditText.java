/*
 * A text field whose right-hand icon switches between an emoji panel and the soft keyboard.
 * setManualMode sets the static BaseInputBar.isVoiceActive flag and reads the znkf_emotion_usable
 * string, and the emoji or keyboard icon appears only when both are true. A touch-up on the icon
 * shows or hides the panel. A touch elsewhere raises the keyboard and, the first time only,
 * records its height after 200 ms for the panel to use. The context must be an Activity, because
 * the window and keyboard helpers cast it, and setEmotionLayout must be called before any touch or
 * mode change.
 */
package com.evtanix.znkflib.component.emotion;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import ui.DisplayUtils;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.component.input.BaseInputBar;

public class EmotionEditText extends EditText {
    public Drawable keyboardDrawable;
    public Drawable emojiDrawable;
    /**
     * Becomes true once the keyboard height has been recorded, after which
     * scheduleKeyboardHeightCheck does nothing.
     */
    public boolean softInputShown;
    public InputMethodManager inputMethodManager;

    public EmotionEditText(Context context) {
        this(context, null);
    }

    public EmotionEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmotionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables();
    }

    public EmotionLayout emotionLayout;
    /**
     * True only when the string resource equals "1". It stays false until setManualMode runs, so
     * no icon is shown before then.
     */
    public boolean emotionUsable;

    public void setEmotionLayout(EmotionLayout emotionLayout) {
        this.emotionLayout = emotionLayout;
    }

    /**
     * 初始化需要使用的所有 drawable
     */
    public final void initDrawables() {
        inputMethodManager = (InputMethodManager) getContext().getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        emojiDrawable = this.getResources().getDrawable(R.drawable.znkf_input_emoji);
        keyboardDrawable = this.getResources().getDrawable(R.drawable.znkf_input_keyboard);
        // Focusable in touch mode, so a tap can focus the field before the keyboard is requested
        // for it.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    /**
     * 设置语音模式,这是一个综合性的方法
     *
     * @param isVoice 是否是语音模式
     */
    public void setManualMode(boolean isVoice) {
        BaseInputBar.isVoiceActive = isVoice;
        hideSoftInput();
        setSoftInputAdjustSize();
        String usable = getResources().getString(R.string.znkf_emotion_usable);
        emotionUsable = "1".equals(usable);
        // When isVoice is false or emoji are disabled, the icon is removed and the panel hidden.
        // Otherwise the emoji icon shows, and the panel's visibility is left as it is.
        if (!isVoice || !emotionUsable) {
            clearDrawables();
            emotionLayout.setVisibility(GONE);
        } else {
            showEmojiIcon();
        }
    }

    public void hideEmotionOnFocus() {
        hideSoftInput();
        // The panel is hidden and the emoji icon restored only while isVoiceActive is set; the
        // keyboard is hidden either way.
        if (BaseInputBar.isVoiceActive) {
            showEmojiIcon();
            emotionLayout.setVisibility(GONE);
        }
    }

    /**
     * 点击表情和键盘时所经历的步骤
     */

    private void hideEmotionPanel() {
        showKeyboardIcon();
        hideSoftInput();
    }

    private void showEmotionPanel() {
        showKeyboardIcon();
        // Adjust-pan stops the window from resizing while the panel takes the keyboard's place.
        // updateLayoutSize then sizes the panel to the recorded keyboard height.
        setSoftInputAdjustPan();
        emotionLayout.setVisibility(VISIBLE);
        emotionLayout.updateLayoutSize();
        hideSoftInput();
    }

    private void recordKeyboardHeight() {
        DisplayUtils.measureKeyboardHeight((Activity) getContext());
        softInputShown = true;
    }

    private void showKeyboardMode() {
        showEmojiIcon();
        showSoftInput();
        scheduleKeyboardHeightCheck();
    }

    private void showKeyboardNoDelay() {
        showEmojiIcon();
        showSoftInput();
    }

    /**
     * 当前处于键盘模式,展示表情
     */
    public final void showEmojiIcon() {

        if (BaseInputBar.isVoiceActive && emotionUsable) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, emojiDrawable, null);
        }
    }

    /**
     * 当前处于表情模式,展示键盘
     */
    public final void showKeyboardIcon() {
        if (BaseInputBar.isVoiceActive && emotionUsable) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, keyboardDrawable, null);
        }
    }

    public final void showSoftInput() {
        //显示软键盘
        inputMethodManager.showSoftInput(EmotionEditText.this, 0);
    }

    public final void hideSoftInput() {
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * 延迟 200ms 记录软键盘高度,只在首次弹出键盘前执行
     */
    public final void scheduleKeyboardHeightCheck() {
        if (!softInputShown) {
            // The 200 ms delay gives the keyboard time to open before its height is measured. The
            // check runs only before the first successful record.
            this.postDelayed(() -> recordKeyboardHeight(), 200);
        }
    }

    /**
     * 抬起时若点在右侧图标上,在表情面板和键盘之间切换,否则弹出键盘
     *
     * @param event 事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            // Index 2 is the right drawable, since compound drawables are ordered left, top,
            // right, bottom.
            Drawable right = getCompoundDrawables()[2];
            // A touch counts as on the icon when its raw X is at least getRight minus the icon
            // width and right padding. For example, with getRight 1080, an icon 60 wide and
            // padding 20, that means any x of 1000 or more.
            if (right != null && event.getRawX() >= (getRight() - right.getBounds().width() - getPaddingRight())) {
                // If the panel is hidden, it is shown. If the panel is visible and a keyboard
                // height is measured, the panel is hidden along with the soft input. Otherwise the
                // keyboard is shown without a height check. Each action is posted, so it runs
                // after this event finishes.
                boolean isHidden = (emotionLayout.getVisibility() == GONE);
                if (isHidden) {
                    this.post(() -> showEmotionPanel());
                } else {
                    boolean isSoftOpen = isEmotionPanelHidden();
                    if (isSoftOpen) {
                        this.post(() -> hideEmotionPanel());
                    } else {
                        this.post(() -> showKeyboardNoDelay());
                    }
                }
            } else {
                this.post(() -> showKeyboardMode());
            }
        }
        // super still handles every event, so focus and cursor placement happen before the posted
        // actions run.
        return super.onTouchEvent(event);
    }

    /**
     * @return 表情布局已隐藏或软键盘正在显示时为 true
     */
    public final boolean isEmotionPanelHidden() {
        if (emotionLayout.getVisibility() == GONE) {
            return true;
        }
        // With the panel visible, the result depends only on whether the measured keyboard height
        // is positive.
        if (DisplayUtils.measureKeyboardHeight((Activity) getContext()) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 去除右侧按钮
     */
    public final void clearDrawables() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public void setSoftInputAdjustPan() {
        Activity activity = (Activity) getContext();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public void setSoftInputAdjustSize() {
        Activity activity = (Activity) getContext();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

}
