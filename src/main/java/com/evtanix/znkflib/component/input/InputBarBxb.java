/*
 * A concrete input bar that behaves like BaseInputBarView but holds no record button: switching to
 * speech or input mode posts a show_record_button BooleanEvent carrying true or false on
 * VoiceAssistantBus instead. onFinishInflate binds the views and their click, focus and text
 * listeners, then creates the Handler and restores the mode saved under znkf_input_mode. Edits
 * post input_lenovo_content, and send posts input_click_send and blocks further sends for
 * LOCK_DELAY_MS or until setLockSend(false). While attached, the bar receives clickability toggles
 * and a sticky question list that it cycles through the hint every 3000 ms; detaching unregisters
 * it and empties the handler.
 */
package com.evtanix.znkflib.component.input;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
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
 * Extends BaseInputBar directly. Its speech callbacks are empty, and the entry views are hidden
 * with INVISIBLE.
 */
public class InputBarBxb extends BaseInputBar implements View.OnClickListener {

    public ImageView speechIcon;
    public ImageView keyboardIcon;
    public ImageView entryUpIcon;
    public EditText inputEdit;
    public Button sendButton;
    public RelativeLayout leftLayout;
    public InputMethodManager inputMethod;

    /**
     * While true, send shows only the wait toast. sendText and setLockSend set it, and
     * unlockSendTask or setLockSend(false) clear it.
     */
    public boolean sendLocked;
    /**
     * Suppresses the next input_lenovo_content post. setInputText clears it, and afterTextChanged
     * restores it to true after each change.
     */
    public boolean lenovoEnabled = true;

    /**
     * Built in initInput on the inflating thread's Looper. It is null until then, which
     * scheduleHintRotation guards against.
     */
    public Handler handler;
    /**
     * Clears sendLocked LOCK_DELAY_MS (5000 ms) after a lock.
     */
    public Runnable unlockSendTask;
    /** The one hint rotation step; scheduling it again replaces a pending one. */
    public final Runnable rotateHintTask = () -> rotateInputHint();

    public static final int LOCK_DELAY_MS = 5000;
    // 设置输入框的提示问题
    public List<String> recommendQuestions;
    /**
     * Once adjustSoftInputOnce sets it, scheduleSoftInputAdjust stops posting, so later focus
     * gains do nothing extra.
     */
    public boolean softInputAdjusted = false;

    public InputBarBxb(Context context) {
        super(context);
    }

    public InputBarBxb(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputBarBxb(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Static entry called by the focus listener; it only delegates to the instance.
     */
    public static void onInputFocused(InputBarBxb self) {
        self.scheduleSoftInputAdjust();
    }

    /**
     * 200 ms delay on the view's own queue, only while softInputAdjusted is false.
     */
    public final void scheduleSoftInputAdjust() {
        if (!softInputAdjusted) {
            postDelayed(() -> adjustSoftInputOnce(), 200);
        }
    }

    /**
     * Adjusts the activity's soft input and sets softInputAdjusted, so it runs once. The context
     * must be an Activity or the cast throws.
     */
    private void adjustSoftInputOnce() {
        DisplayUtils.adjustSoftInput((Activity) getContext());
        softInputAdjusted = true;
    }

    private void rotateInputHint() {
        // Steps the hint forward and wraps around. With [A, B] and hint B, index 1 gives (1 + 1) %
        // 2 = 0, so the hint becomes A. A hint outside the list stays, yet the next step is still
        // scheduled every 3000 ms until detach clears the handler.
        int position = recommendQuestions.indexOf(getInputHint());
        if (position != -1) {
            setInputHint(recommendQuestions.get((position + 1) % recommendQuestions.size()));
        }
        scheduleHintRotation();
    }

    /**
     * Both helpers use the same show_record_button tag, and the event's value says whether to show
     * the record button. They are static and need no instance.
     */
    public static void showRecordButton() {
        VoiceAssistantBus.getDefault().post(new BooleanEvent(true), new String[]{"show_record_button"});
    }

    public static void hideRecordButton() {
        VoiceAssistantBus.getDefault().post(new BooleanEvent(false), new String[]{"show_record_button"});
    }

    @Override
    public void hideEntryViews() {
        // INVISIBLE keeps the icons' space in the layout, whereas GONE would release it.
        entryUpIcon.setVisibility(View.INVISIBLE);
        keyboardIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showEntryViews() {
        entryUpIcon.setVisibility(View.VISIBLE);
        keyboardIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Sticky, so the last RecommendEvent is delivered when onAttachedToWindow registers. An empty
     * list keeps the hint but still (re)starts the one rotation.
     */
    @VSubscribe(sticky = true)
    public void callInputRecommendQuestionData(RecommendEvent event) {

        recommendQuestions = event.data.getRecommendQuestions();
        if (recommendQuestions.size() > 0) {
            setInputHint(recommendQuestions.get(0));
        }
        scheduleHintRotation();
    }

    @Override
    public void setSendVisible(boolean isVisible) {
        // Send and entry-up are mutually exclusive.
        sendButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        entryUpIcon.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    @VSubscribe(specifyMethod = "page_clickable")
    public void isAvailable(BooleanEvent isAvailable) {
        // There is no record button here to toggle. False also stops touch from focusing the
        // field.
        speechIcon.setClickable(isAvailable.value);
        entryUpIcon.setClickable(isAvailable.value);
        inputEdit.setFocusableInTouchMode(isAvailable.value);
        sendButton.setClickable(isAvailable.value);
        keyboardIcon.setClickable(isAvailable.value);
    }

    public void initViews() {
        speechIcon = findViewById(R.id.iv_speech);
        entryUpIcon = findViewById(R.id.iv_entry_up);
        inputEdit = findViewById(R.id.et_input);
        sendButton = findViewById(R.id.btn_send);
        keyboardIcon = findViewById(R.id.iv_keyboard);
        leftLayout = findViewById(R.id.left_rl);
        speechIcon.setOnClickListener(this);
        entryUpIcon.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        keyboardIcon.setOnClickListener(this);
        // A resource value of "0" hides leftLayout in either mode.
        if (getResources().getString(R.string.znkf_recognize_usable).equals("0")) {
            leftLayout.setVisibility(View.GONE);
        }
        inputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus shows send and the keyboard and schedules the one-time
                // adjustSoftInputOnce; blur hides the keyboard and posts input_lose_focus.
                if (hasFocus) {
                    setSendVisible(true);
                    inputMethod.showSoftInput(inputEdit, 0);
                    InputBarBxb.onInputFocused(InputBarBxb.this);
                } else {
                    inputMethod.hideSoftInputFromWindow(InputBarBxb.this.getWindowToken(), 0);
                    VoiceAssistantBus.getDefault().post(BackEvent.INSTANCE, new String[]{"input_lose_focus"});
                    setSendVisible(false);
                }
            }

        });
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
                // Non-blank text switches to input mode and shows send, even when the text arrives
                // while in speech mode. Whitespace-only text changes nothing here.
                if (!TextUtils.isEmpty(content.trim())) {
                    setInputMode();
                    setSendVisible(true);
                    inputEdit.requestFocus();
                }
                // Each edit posts the full text unless setInputText switched this post off. The
                // switch is turned back on below in every case.
                if (lenovoEnabled) {
                    VoiceAssistantBus.getDefault().post(new ContentChangeEvent(content), new String[]{"input_lenovo_content"});
                }
                lenovoEnabled = true;
            }
        });
    }

    public void sendText(String content) {
        // Locks before posting, so a repeat press within LOCK_DELAY_MS only shows the toast.
        // setInputText empties the field without posting input_lenovo_content.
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
        // A stored znkf_input_mode overrides the resource default, where "1" means speech. A true
        // value selects speech mode.
        boolean defaultMode = "1".equals(getResources().getString(R.string.znkf_default_input_mode));
        if (SpUtils.getBoolean(getContext(), "_sp_znkf", "znkf_input_mode", defaultMode))
            setSpeechMode();
        else setInputMode();
    }

    public void updateSendLock() {
        // Locking schedules the 5000 ms unlock; unlocking cancels a pending one.
        if (sendLocked) {
            handler.postDelayed(unlockSendTask, LOCK_DELAY_MS);
        } else {
            handler.removeCallbacks(unlockSendTask);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Balanced by unregister in onDetachedFromWindow.
        VoiceAssistantBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        // A click that ClickThrottle.isRapidClick() flags is ignored for every button.
        if (ClickThrottle.isRapidClick()) return;
        int id = v.getId();
        if (id == R.id.iv_speech) {
            // Speech mode requires RECORD_AUDIO. If it is granted, the bar switches modes. A
            // permanent denial opens a two-button dialog whose second button leads to the app
            // settings, and a temporary denial is ignored.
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
                    InputBarBxb.this.setSpeechMode();
                }
            });
        } else if (id == R.id.iv_entry_up) {
            // clearFocus triggers the focus listener before entry_click_up is posted: the keyboard
            // is hidden, input_lose_focus is posted and send is swapped for entry-up.
            inputEdit.clearFocus();
            VoiceAssistantBus.getDefault().post(new BooleanEvent(true), new String[]{"entry_click_up"});
        } else if (id == R.id.btn_send) {
            if (sendLocked) {
                Toast.makeText(getContext(), getResources().getString(R.string.znkf_please_waiting), Toast.LENGTH_SHORT).show();
                return;
            }
            inputEdit.clearFocus();
            // Each backslash becomes two, because the regex matches one and the replacement emits
            // two. C:\x is sent as C:\\x, while a hint is sent as is.
            String content = inputEdit.getText().toString().replaceAll("\\\\", "\\\\\\\\");
            String hint = inputEdit.getHint().toString();
            // Typed non-blank text wins. Otherwise a non-empty hint that differs from
            // znkf_input_question is sent, and failing both, the field is just cleared.
            if (!TextUtils.isEmpty(content.trim())) {
                sendText(content);
            } else if (!TextUtils.isEmpty(hint) && !hint.equals(getResources().getString(R.string.znkf_input_question))) {
                sendText(hint);
            } else {
                inputEdit.setText("");
            }

        } else if (id == R.id.iv_keyboard) {
            setInputMode();
            inputEdit.requestFocus();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VoiceAssistantBus.getDefault().unregister(this);
        // Dropping the sticky RecommendEvent means a bar attached later gets no earlier list until
        // a new event arrives.
        VoiceAssistantBus.getDefault().removeStickyEvent(RecommendEvent.class);
        handler.removeCallbacks(unlockSendTask);
        // Empties the handler of all tasks, hint rotation included. The soft input task was posted
        // on the view itself and is not on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Order matters: initInput's mode setters use the views bound by initViews.
        initViews();
        initInput();
    }

    @VSubscribe(specifyMethod = "input_clickable")
    public void isInputClickable(BooleanEvent isAvailable) {
        // Handled exactly like page_clickable.
        isAvailable(isAvailable);
    }

    /**
     * This bar takes no action on speech start, end or cancel.
     */
    @Override
    public void onSpeechStart() {

    }

    @Override
    public void onSpeechEnd() {

    }

    @Override
    public void onSpeechCancel() {

    }

    public final void scheduleHintRotation() {
        if (handler != null) {
            // Remove-then-post keeps a single pending rotation, so each new question list restarts
            // the 3000 ms wait.
            handler.removeCallbacks(rotateHintTask);
            handler.postDelayed(rotateHintTask, 3000);
        }
    }

    public void setInputHint(String hint) {
        inputEdit.setHint(hint);
        // 重新布局以刷新提示
        inputEdit.requestLayout();
    }

    @Override
    public void setInputMode() {
        inputEdit.setVisibility(View.VISIBLE);
        keyboardIcon.setVisibility(View.GONE);
        speechIcon.setVisibility(View.VISIBLE);
        // Stores false so initInput restores input mode later. send and entry-up are not touched;
        // focus and text changes set them.
        SpUtils.putBoolean(getContext(), "_sp_znkf", "znkf_input_mode", false);
        // The hide event is deferred with View.post. When this runs from initInput before the view
        // is attached, the event goes out once it attaches.
        post(() -> hideRecordButton());
    }

    public void setInputText(String text) {
        // With lenovoEnabled off, this change posts no input_lenovo_content. The cursor ends up
        // after the last character.
        lenovoEnabled = false;
        inputEdit.setText(text);
        inputEdit.setSelection(text.length());
    }

    public void setLockSend(boolean lock) {
        // Also toggles whether send is clickable, which sendText does not. The timed unlock resets
        // only sendLocked.
        sendLocked = lock;
        updateSendLock();
        sendButton.setClickable(!lock);
    }

    @Override
    public void setSpeechMode() {
        inputEdit.setVisibility(View.GONE);
        keyboardIcon.setVisibility(View.VISIBLE);
        speechIcon.setVisibility(View.GONE);
        entryUpIcon.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        // Stores true so initInput restores speech mode.
        SpUtils.putBoolean(getContext(), "_sp_znkf", "znkf_input_mode", true);
        // The show event is deferred with View.post in the same way as in setInputMode.
        post(() -> showRecordButton());
    }

    public String getInputHint() {
        return inputEdit.getHint().toString();
    }

    public String getInputText() {
        return inputEdit.getText().toString();
    }
}
