/*
 * Implements an input bar that switches between a text field with a send button and a record
 * button, and leaves the speech callbacks and the entry-view methods to subclasses.
 * onFinishInflate binds the child views and their listeners, then creates the Handler and restores
 * the mode saved through SpUtils under znkf_input_mode. Typed text leaves the bar as bus events:
 * every edit posts input_lenovo_content, and send posts input_click_send, then blocks further
 * sends until a 5-second timer or setLockSend(false) releases them. While attached, the view is
 * registered on VoiceAssistantBus, which brings clickability toggles and a sticky list of
 * recommended questions that the hint cycles through every 3000 ms.
 */
package com.evtanix.znkflib.component.input;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ui.ClickThrottle;
import ui.DisplayUtils;
import ui.PermissionDialogs;
import ui.SpUtils;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.component.record.BaseRecordButton;
import com.evtanix.znkflib.support.bus.VSubscribe;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.support.lifecycle.permission.IPermissionResult;
import com.evtanix.znkflib.support.lifecycle.permission.PermissionManager;

import java.util.List;

import config.AppConfig;

import event.BackEvent;
import event.BooleanEvent;
import event.ContentChangeEvent;
import event.RecommendEvent;

/**
 * Left abstract because the speech callbacks and showEntryViews/hideEntryViews declared by
 * BaseInputBar have no body here.
 */
public abstract class BaseInputBarView extends BaseInputBar implements View.OnClickListener {

    public ImageView speechIcon;
    public BaseRecordButton recordButton;
    public ImageView entryUpIcon;
    public ImageView keyboardIcon;
    public EditText inputEdit;
    public RelativeLayout leftLayout;
    public Button sendButton;
    public InputMethodManager inputMethod;
    /**
     * One-shot switch for the next afterTextChanged. setInputText clears it so that a programmatic
     * change posts no input_lenovo_content, and the watcher sets it back to true after every
     * change.
     */
    public boolean lenovoEnabled = true;
    /**
     * While true, pressing send only shows a wait toast. sendText and setLockSend set it;
     * unlockSendTask or setLockSend(false) clear it.
     */
    public boolean sendLocked;
    /**
     * Created in initInput and bound to the inflating thread's Looper. It is null before that,
     * which scheduleHintRotation checks.
     */
    public Handler handler;
    /**
     * Clears sendLocked LOCK_DELAY_MS (5000 ms) after a lock.
     */
    public Runnable unlockSendTask;
    /** The one hint rotation step; scheduling it again replaces a pending one. */
    public final Runnable rotateHintTask = () -> rotateInputHint();

    //设置发送按钮不可用的过期时长
    public static final int LOCK_DELAY_MS = 5000;
    //设置输入框的提示问题
    public List<String> recommendQuestions;
    /**
     * Set by adjustSoftInputOnce. Once it is true, scheduleSoftInputAdjust posts nothing, so later
     * focus gains skip the adjustment.
     */
    public boolean softInputAdjusted = false;

    public BaseInputBarView(Context context) {
        super(context);
    }

    public BaseInputBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseInputBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Makes the field focusable before requesting focus, because requestFocus has no effect on a
     * view that cannot take focus. Returning false leaves the touch to the EditText's own
     * handling, so cursor placement still works.
     */
    private boolean onInputTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                inputEdit.setFocusableInTouchMode(true);
                inputEdit.setFocusable(true);
                //获取焦点
                inputEdit.requestFocus();
                break;
        }
        return false;
    }

    /**
     * Static entry used by the focus listener; it only forwards to the instance.
     */
    public static void onInputFocused(BaseInputBarView self) {
        self.scheduleSoftInputAdjust();
    }

    /**
     * Adjusts the activity's soft input and sets softInputAdjusted, so it runs at most once. The
     * context must be an Activity or the cast throws.
     */
    private void adjustSoftInputOnce() {
        DisplayUtils.adjustSoftInput((Activity) getContext());
        softInputAdjusted = true;
    }

    private void rotateInputHint() {
        // Moves the hint to the next question and wraps at the end. With [A, B, C] and hint C,
        // index 2 gives (2 + 1) % 3 = 0, so the hint becomes A. A hint not in the list (index -1)
        // stays as it is, but the next step is still scheduled, so the cycle keeps running until
        // the handler is cleared.
        int position = recommendQuestions.indexOf(getInputHint());
        if (position != -1)
            setInputHint(recommendQuestions.get((position + 1) % recommendQuestions.size()));
        scheduleHintRotation();
    }

    /**
     * Sticky, so the last RecommendEvent arrives on register in onAttachedToWindow. An empty list
     * leaves the hint unchanged but still (re)starts the one rotation.
     */
    @VSubscribe(sticky = true)
    public void callInputRecommendQuestionData(RecommendEvent event) {
        recommendQuestions = event.data.getRecommendQuestions();
        if (recommendQuestions.size() > 0)
            setInputHint(recommendQuestions.get(0));
        scheduleHintRotation();
    }

    @Override
    public void setSendVisible(boolean isVisible) {
        // Send and the entry-up icon share one slot: exactly one of them is visible.
        sendButton.setVisibility(isVisible ? VISIBLE : GONE);
        entryUpIcon.setVisibility(isVisible ? GONE : VISIBLE);
    }

    @VSubscribe(specifyMethod = "page_clickable")
    public void isAvailable(BooleanEvent isAvailable) {
        // Applies one flag to every control. False also stops touch from focusing the field and
        // turns off the record button's touch handling.
        speechIcon.setClickable(isAvailable.value);
        entryUpIcon.setClickable(isAvailable.value);
        inputEdit.setFocusableInTouchMode(isAvailable.value);
        sendButton.setClickable(isAvailable.value);
        keyboardIcon.setClickable(isAvailable.value);
        recordButton.setTouchable(isAvailable.value);
        recordButton.setClickable(isAvailable.value);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initViews() {
        speechIcon = findViewById(R.id.iv_speech);
        entryUpIcon = findViewById(R.id.iv_entry_up);
        inputEdit = findViewById(R.id.et_input);
        sendButton = findViewById(R.id.btn_send);
        keyboardIcon = findViewById(R.id.iv_keyboard);
        recordButton = findViewById(R.id.btn_input);
        leftLayout = findViewById(R.id.left_rl);
        speechIcon.setOnClickListener(this);
        entryUpIcon.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        keyboardIcon.setOnClickListener(this);
        // A resource value of "0" hides leftLayout whatever the current mode.
        if (getResources().getString(R.string.znkf_recognize_usable).equals("0")) {
            leftLayout.setVisibility(GONE);
        }
        inputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows send and the keyboard and schedules the one-time
                // adjustSoftInputOnce; losing it hides the keyboard and posts input_lose_focus.
                if (hasFocus) {
                    setSendVisible(true);
                    inputMethod.showSoftInput(inputEdit, 0);
                    BaseInputBarView.onInputFocused(BaseInputBarView.this);
                } else {
                    inputMethod.hideSoftInputFromWindow(BaseInputBarView.this.getWindowToken(), 0);
                    VoiceAssistantBus.getDefault().post(BackEvent.INSTANCE, new String[]{"input_lose_focus"});
                    setSendVisible(false);
                }
            }

        });
        inputEdit.setOnTouchListener(this::onInputTouch);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Non-blank text, even text set while in speech mode, switches to input mode and
                // shows send. Blank or whitespace-only text leaves the mode unchanged.
                if (!TextUtils.isEmpty(content.trim())) {
                    setInputMode();
                    setSendVisible(true);
                    inputEdit.requestFocus();
                }
                // Posts the whole current text on each edit unless setInputText suppressed this
                // one; the flag is reset afterwards either way.
                if (lenovoEnabled)
                    VoiceAssistantBus.getDefault().post(new ContentChangeEvent(content), new String[]{"input_lenovo_content"});
                lenovoEnabled = true;
            }
        });
    }

    public void sendText(String content) {
        // Locks first, so a second send within LOCK_DELAY_MS only shows the toast. Clearing
        // through setInputText keeps the emptying edit from being posted as input_lenovo_content.
        sendLocked = true;
        updateSendLock();
        VoiceAssistantBus.getDefault().post(new ContentChangeEvent(content), new String[]{"input_click_send"});
        setInputText("");
    }

    public void initInput() {
        inputMethod = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        handler = new Handler();
        unlockSendTask = new Runnable() {
            @Override
            public void run() {
                sendLocked = false;
            }
        };
        // A saved znkf_input_mode takes precedence; the resource default, where "1" means speech,
        // applies only when nothing is saved. True selects speech mode.
        boolean defaultMode = "1".equals(getResources().getString(R.string.znkf_default_input_mode));
        if (SpUtils.getBoolean(getContext(), "_sp_znkf", "znkf_input_mode", defaultMode))
            setSpeechMode();
        else
            setInputMode();
    }

    public void updateSendLock() {
        // Locking schedules unlockSendTask; unlocking cancels any pending one so that it cannot
        // fire later.
        if (sendLocked)
            handler.postDelayed(unlockSendTask, LOCK_DELAY_MS);
        else
            handler.removeCallbacks(unlockSendTask);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister in onDetachedFromWindow, so the subscriptions hold only while the
        // view is attached.
        VoiceAssistantBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        // Drops the click whenever ClickThrottle.isRapidClick() reports true; this applies to all
        // four buttons.
        if (ClickThrottle.isRapidClick()) return;
        int id = v.getId();
        if (id == R.id.iv_speech) {
            // Speech mode needs RECORD_AUDIO. If it is granted, the bar switches to speech mode. A
            // permanent denial shows a dialog whose second button opens the app settings, and a
            // temporary denial does nothing.
            PermissionManager.requestPrivacyPermission(getContext(), Manifest.permission.RECORD_AUDIO, "授权通知", getContext().getResources().getString(R.string.znkf_permission_dialog_audio), new IPermissionResult() {
                @Override
                public void deny(boolean forever) {
                    if (forever) {
                        Dialog dialog = PermissionDialogs.createTwoButtonDialog(getContext(), "温馨提示", String.format(getContext().getResources().getString(R.string.znkf_permission_tip), AppConfig.getInstance().getAppName()), "取消", "去设置", false);
                        Button cancelButton = dialog.findViewById(R.id.cancel_btn);
                        cancelButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        Button okButton = dialog.findViewById(R.id.ok_btn);
                        okButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DisplayUtils.openAppSettings(getContext());
                            }
                        });

                        dialog.show();

                    }
                }

                @Override
                public void granted() {
                    setSpeechMode();
                }
            });


        } else if (id == R.id.iv_entry_up) {
            // clearFocus runs the focus listener first, which hides the keyboard and send, posts
            // input_lose_focus and shows entry-up. Only then is entry_click_up posted.
            inputEdit.clearFocus();
            VoiceAssistantBus.getDefault().post(new BooleanEvent(true), new String[]{"entry_click_up"});
        } else if (id == R.id.btn_send) {
            if (sendLocked) {
                Toast.makeText(getContext(), getResources().getString(R.string.znkf_please_waiting), Toast.LENGTH_SHORT).show();
                return;
            }
            inputEdit.clearFocus();
            // Doubles each backslash: the regex matches one backslash and the replacement writes
            // two, so a\b is sent as a\\b. The hint is sent unchanged.
            String text = inputEdit.getText().toString().replaceAll("\\\\","\\\\\\\\");
            String hint = inputEdit.getHint().toString();
            // Order of choice: non-blank typed text first, then a hint that is non-empty and
            // differs from the znkf_input_question text. If neither applies, the field is only
            // cleared.
            if (!TextUtils.isEmpty(text.trim())) {
                sendText(text);
            } else if (!TextUtils.isEmpty(hint) && !hint.equals(getResources().getString(R.string.znkf_input_question))) {
                sendText(hint);
            } else inputEdit.setText("");
        } else if (id == R.id.iv_keyboard) {
            setInputMode();
            inputEdit.requestFocus();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VoiceAssistantBus.getDefault().unregister(this);
        // Removing the sticky RecommendEvent means a bar attached later gets no earlier question
        // list until a new event is posted.
        VoiceAssistantBus.getDefault().removeStickyEvent(RecommendEvent.class);
        handler.removeCallbacks(unlockSendTask);
        // Clears every pending Runnable and message on the handler, the hint rotation included.
        // The 200 ms soft input task was posted on the view, not on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // initViews must run first, because the mode setters called from initInput use the views
        // it binds.
        initViews();
        initInput();
    }

    @VSubscribe(specifyMethod = "input_clickable")
    public void isInputClickable(BooleanEvent isAvailable) {
        // input_clickable and page_clickable lead to the same handling.
        isAvailable(isAvailable);
    }

    public final void scheduleHintRotation() {
        if (handler != null) {
            // Removing before posting keeps at most one rotation pending, so a new question list
            // restarts the 3000 ms wait instead of starting a second cycle.
            handler.removeCallbacks(rotateHintTask);
            handler.postDelayed(rotateHintTask, 3000);
        }
    }

    /**
     * Posts on the view itself with a 200 ms delay, and only while softInputAdjusted is false.
     */
    public final void scheduleSoftInputAdjust() {
        if (!softInputAdjusted)
            postDelayed(() -> adjustSoftInputOnce(), 200);
    }

    public void setInputHint(String hint) {
        inputEdit.setHint(hint);
        // 重新布局以刷新提示
        inputEdit.requestLayout();
    }

    @Override
    public void setInputMode() {
        recordButton.setVisibility(GONE);
        inputEdit.setVisibility(VISIBLE);
        keyboardIcon.setVisibility(GONE);
        speechIcon.setVisibility(VISIBLE);
        // Stores false so initInput restores input mode next time. Unlike setSpeechMode, it leaves
        // send and entry-up alone; focus and text changes decide those.
        SpUtils.putBoolean(getContext(), "_sp_znkf", "znkf_input_mode", false);
    }

    public void setInputText(String text) {
        // Clearing lenovoEnabled means this change posts no input_lenovo_content. The cursor is
        // placed at the end of the new text.
        lenovoEnabled = false;
        inputEdit.setText(text);
        inputEdit.setSelection(text.length());
    }

    public void setLockSend(boolean lock) {
        // Unlike sendText, this also toggles whether send is clickable. An unlock by
        // unlockSendTask resets only sendLocked.
        sendLocked = lock;
        updateSendLock();
        sendButton.setClickable(!lock);
    }

    @Override
    public void setSpeechMode() {
        recordButton.setVisibility(VISIBLE);
        inputEdit.setVisibility(GONE);
        keyboardIcon.setVisibility(VISIBLE);
        speechIcon.setVisibility(GONE);
        entryUpIcon.setVisibility(VISIBLE);
        sendButton.setVisibility(GONE);
        // Stores true so initInput restores speech mode next time.
        SpUtils.putBoolean(getContext(), "_sp_znkf", "znkf_input_mode", true);
    }

    public String getInputHint() {
        return inputEdit.getHint().toString();
    }

    public String getInputText() {
        return inputEdit.getText().toString();
    }
}
