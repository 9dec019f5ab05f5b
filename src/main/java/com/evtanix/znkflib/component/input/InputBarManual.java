/*
 * Bottom input bar that switches between a text box and a hold-to-talk record button, and stores
 * the chosen mode in shared preferences so that initInputMode restores it after inflation. User
 * actions go out as VoiceAssistantBus posts: typed text, sends, entry-up taps and focus loss. Bus
 * events come in through the VSubscribe handlers, which fill the text box, lock or unlock every
 * control, or change the edit's manual mode. setInputText and the text watcher share the
 * textChangeEnabled flag, so text set by code is not posted as typed content. Bus registration
 * lasts from attach to detach.
 */
package com.evtanix.znkflib.component.input;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import ui.ClickThrottle;
import ui.DisplayUtils;
import ui.PermissionDialogs;
import ui.SpUtils;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.component.emotion.EmotionEditText;
import com.evtanix.znkflib.component.emotion.EmotionLayout;
import com.evtanix.znkflib.component.record.BaseRecordButton;
import com.evtanix.znkflib.support.bus.VSubscribe;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.support.lifecycle.permission.IPermissionResult;
import com.evtanix.znkflib.support.lifecycle.permission.PermissionManager;

import config.AppConfig;

import event.BackEvent;
import event.BooleanEvent;
import event.ContentChangeEvent;

public final class InputBarManual extends BaseInputBar implements View.OnClickListener {

    public static final int DEFAULT_DURATION = 5000;

    public ImageView keyboardButton;               // 切换输入模式按钮
    public Button sendButton;                      // 发送文本
    public ImageView entryUpButton;                // 录音上滑按钮
    public ImageView speechButton;                 // 切换录音模式按钮
    public BaseRecordButton recordButton;              // 录音按钮
    public EmotionEditText inputEdit;              // 输入框
    public EmotionLayout emotionLayout;
    public InputMethodManager inputMethodManager;

    /**
     * setInputText clears this just before it changes the text, so the next afterTextChanged skips
     * the input_lenovo_content post; the watcher sets it back to true after every change.
     */
    public boolean textChangeEnabled = true;

    public InputBarManual(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // initViews must run first, because both mode setters called by initInputMode use the view
        // fields it assigns, and those fields are null until then.
        initViews();
        initInputMode();
    }

    private void setInputHint(String hint) {
        inputEdit.setHint(hint);
        inputEdit.requestLayout();
    }

    private void setInputText(String content) {
        // This must come before setText, because TextView runs its watchers synchronously inside
        // setText.
        textChangeEnabled = false;
        inputEdit.setText(content);
        // The cursor moves to the end of the new text; for example, content "abc" gives selection
        // 3 and "" gives 0.
        inputEdit.setSelection(content.length());
    }

    private String getInputText() {
        return inputEdit.getText().toString();
    }

    @Override
    public void hideEntryViews() {
    }

    @Override
    public void showEntryViews() {
        // This restores the idle look: opaque background, the press-to-talk label and colour, and
        // a reset record button.
        setBackgroundTranslucent(false);
        recordButton.setText(getResources().getString(R.string.znkf_speaking_btn_press));
        recordButton.setTextColor(getResources().getColor(R.color.znkf_input_record_text));
        recordButton.reset();
    }

    @Override
    public void onSpeechStart() {
        // While the user speaks, the bar shows the pressed background and the release-to-end
        // label.
        setBackgroundTranslucent(true);
        recordButton.setText(getResources().getString(R.string.znkf_speaking_btn_press_end));
        recordButton.setTextColor(getResources().getColor(R.color.znkf_input_record_press_text));
        //特定接入单位要求实现秒识秒停需要做处理
        if (getResources().getString(R.string.znkf_qs_id).equals("shanxi")) {
            // INVISIBLE rather than GONE keeps the icons' layout space, so the neighbouring views
            // keep their positions.
            entryUpButton.setVisibility(INVISIBLE);
            keyboardButton.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onSpeechEnd() {
    }

    @Override
    public void onSpeechCancel() {
        // The box is cleared through setText, not setInputText, so textChangeEnabled stays true
        // and the empty text is still posted as input_lenovo_content.
        recordButton.setBackgroundResource(R.drawable.znkf_record_btn_gradient);
        recordButton.setText(getResources().getString(R.string.znkf_speaking_btn_press));
        setBackgroundTranslucent(false);
        inputEdit.setText("");
    }

    @VSubscribe(specifyMethod = "page_clickable")
    public void isAvailable(BooleanEvent event) {
        speechButton.setClickable(event.value);
        entryUpButton.setClickable(event.value);
        inputEdit.setFocusableInTouchMode(event.value);
        sendButton.setClickable(event.value);
        keyboardButton.setClickable(event.value);
        recordButton.setTouchable(event.value);
        recordButton.setClickable(event.value);
    }

    @Override
    public void setSendVisible(boolean isVisible) {
        // Send and entry-up share one slot, so exactly one of them is visible.
        sendButton.setVisibility(isVisible ? VISIBLE : GONE);
        entryUpButton.setVisibility(isVisible ? GONE : VISIBLE);
    }

    public final void initViews() {
        speechButton = findViewById(R.id.iv_speech);
        entryUpButton = findViewById(R.id.iv_entry_up);
        inputEdit = findViewById(R.id.et_input);
        sendButton = findViewById(R.id.btn_send);
        keyboardButton = findViewById(R.id.iv_keyboard);
        recordButton = findViewById(R.id.btn_input);
        emotionLayout = findViewById(R.id.layout_emotion);
        // The emotion panel and the edit are linked in both directions; the edit is given the
        // panel a few lines below.
        emotionLayout.setEditText(inputEdit);

        speechButton.setOnClickListener(this);
        entryUpButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);

        inputEdit.setEmotionLayout(emotionLayout);
        inputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus posts input_lose_focus, swaps send back to entry-up and resets the
                // soft-input adjust and the emotion panel; gaining focus shows send.
                if (!hasFocus) {
                    VoiceAssistantBus.getDefault().post(BackEvent.INSTANCE, new String[]{"input_lose_focus"});
                    setSendVisible(false);
                    getInputEdit().setSoftInputAdjustSize();
                    getInputEdit().hideEmotionOnFocus();
                } else {
                    setSendVisible(true);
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
                final String text = s.toString();
                // Only non-blank text forces text mode, send and focus; for example, "  " trims to
                // empty and changes nothing here, but it is still posted below.
                if (!TextUtils.isEmpty(text.trim())) {
                    setInputMode();
                    setSendVisible(true);
                    getInputEdit().requestFocus();
                }
                // 由代码设置的文本不触发联想
                if (textChangeEnabled) {
                    VoiceAssistantBus.getDefault().post(new ContentChangeEvent(text), new String[]{"input_lenovo_content"});
                }
                // The flag is re-armed after every change, so only the one change made by
                // setInputText is skipped.
                textChangeEnabled = true;
            }
        });
    }

    private EmotionEditText getInputEdit() {
        return inputEdit;
    }

    public final void initInputMode() {
        inputMethodManager = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // When nothing is stored the bar starts in text mode; a stored true means speech mode.
        boolean isSpeechMode = SpUtils.getBoolean(getContext(), "_sp_znkf", "znkf_input_mode", false);
        if (isSpeechMode) {
            setSpeechMode();
        } else {
            setInputMode();
        }
    }

    public final void sendText(String text) {
        // The text is posted under input_click_send, then the box is cleared through setInputText
        // so the clearing is not posted as typed content.
        VoiceAssistantBus.getDefault().post(new ContentChangeEvent(text), new String[]{"input_click_send"});
        setInputText("");
    }

    @Override
    public void setSpeechMode() {
        // Speech layout shows the record, keyboard and entry-up buttons and hides the edit, speech
        // and send controls.
        recordButton.setVisibility(VISIBLE);
        inputEdit.setVisibility(GONE);
        keyboardButton.setVisibility(VISIBLE);
        speechButton.setVisibility(GONE);
        entryUpButton.setVisibility(VISIBLE);
        sendButton.setVisibility(GONE);
        // The speech choice is saved here so that the next initInputMode restores it.
        SpUtils.putBoolean(getContext(), "_sp_znkf", "znkf_input_mode", true);
    }

    @Override
    public void setInputMode() {
        // Send and entry-up are left as they are; the focus and text listeners choose between
        // them.
        recordButton.setVisibility(GONE);
        inputEdit.setVisibility(VISIBLE);
        keyboardButton.setVisibility(GONE);
        speechButton.setVisibility(VISIBLE);
        SpUtils.putBoolean(getContext(), "_sp_znkf", "znkf_input_mode", false);
    }

    @VSubscribe(specifyMethod = "input_receive_content")
    public void receiveInputText(ContentChangeEvent event) {
        // Content is applied only while isVoiceActive is set; otherwise the event is ignored.
        if (isVoiceActive) {
            setInputText(event.content);
        }
    }

    @VSubscribe(specifyMethod = "input_clickable")
    public void isInputClickable(BooleanEvent event) {
        // This has the same effect as the page_clickable event.
        isAvailable(event);
    }

    @VSubscribe(specifyMethod = "input_mode_change")
    public void receiveManualInputMode(BooleanEvent event) {
        inputEdit.setManualMode(event.value);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach limits when the VSubscribe handlers can
        // receive bus events.
        VoiceAssistantBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VoiceAssistantBus.getDefault().unregister(this);
        inputEdit.hideEmotionOnFocus();
    }

    @Override
    public void onClick(View v) {
        // ClickThrottle drops taps it judges too rapid before any branch runs.
        if (ClickThrottle.isRapidClick()) {
            return;
        }
        final int id = v.getId();
        if (id == R.id.iv_speech) {
            // Speech mode needs RECORD_AUDIO, and the mode changes only inside granted.
            PermissionManager.requestPrivacyPermission(getContext(), Manifest.permission.RECORD_AUDIO, "授权通知",
                    getContext().getResources().getString(R.string.znkf_permission_dialog_audio),
                    new IPermissionResult() {
                        @Override
                        public void granted() {
                            setSpeechMode();
                        }

                        @Override
                        public void deny(boolean shortTimeDeny) {
                            // Only a short-time denial shows the dialog that offers the app
                            // settings; any other denial does nothing.
                            if (shortTimeDeny) {
                                final Dialog dialog = PermissionDialogs.createTwoButtonDialog(getContext(), "温馨提示"
                                        , String.format(getContext().getResources().
                                                getString(R.string.znkf_permission_tip), AppConfig.getInstance().getAppName()), "取消", "去设置", false);
                                dialog.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        DisplayUtils.openAppSettings(getContext());
                                    }
                                });
                                dialog.show();
                            }
                        }
                    });
        } else if (id == R.id.iv_entry_up) {
            // If the edit had focus, clearing it runs the focus listener before entry_click_up is
            // posted.
            inputEdit.clearFocus();
            VoiceAssistantBus.getDefault().post(new BooleanEvent(true), new String[]{"entry_click_up"});
        } else if (id == R.id.btn_send) {
            inputEdit.clearFocus();
            String txt = inputEdit.getText().toString();
            String hint = inputEdit.getHint().toString();
            // Send order is typed text if it is non-blank, then the hint if it is non-empty and
            // differs from the znkf_input_question string, otherwise the box is just emptied; for
            // example, text "  " with hint "abc" sends "abc", but with the default question hint
            // it only clears.
            if (!TextUtils.isEmpty(txt.trim())) {
                sendText(txt);
            } else if (!TextUtils.isEmpty(hint) && !hint.equals(getResources().getString(R.string.znkf_input_question))) {
                sendText(hint);
            } else {
                inputEdit.setText("");
            }
        } else if (id == R.id.iv_keyboard) {
            setInputMode();
            // Focusing the edit lets the focus listener show the send button.
            getInputEdit().requestFocus();
        }
    }

    public void setBackgroundTranslucent(boolean status) {
        // true selects the pressed background used while speaking, and false selects the normal
        // one.
        if (status) {
            setBackgroundResource(R.drawable.znkf_bottom_input_bg_press);
        } else {
            setBackgroundResource(R.drawable.znkf_bottom_input_bg);
        }
    }
}
