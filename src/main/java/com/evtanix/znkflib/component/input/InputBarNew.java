/*
 * Input bar variant that takes its views and helpers such as setInputText and setLockSend from
 * BaseInputBarView, and adds only speech-state visuals and two bus handlers. Speech start switches
 * to the pressed background and the release label; cancel and showEntryViews return to the idle
 * look. Content from the bus is applied only while no voice session is active.
 */
package com.evtanix.znkflib.component.input;

import android.content.Context;
import android.util.AttributeSet;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.support.bus.VSubscribe;

import event.BooleanEvent;
import event.ContentChangeEvent;

public class InputBarNew extends BaseInputBarView {

    public InputBarNew(Context context) {
        // The constructors chain down to the three-argument one, with defStyleAttr 0.
        this(context, null);
    }

    public InputBarNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputBarNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void showEntryViews() {
        setBackgroundTranslucent(false);
        recordButton.setText(getResources().getString(R.string.znkf_speaking_btn_press));
        recordButton.setTextColor(getResources().getColor(R.color.znkf_input_record_text));
        recordButton.reset();
        // For this znkf_qs_id value, the entry-up and keyboard icons hidden in onSpeechStart are
        // shown again here.
        if (getResources().getString(R.string.znkf_qs_id).equals("shanxi")) {
            entryUpIcon.setVisibility(VISIBLE);
            keyboardIcon.setVisibility(VISIBLE);
        }
    }

    @Override
    public void hideEntryViews() {
    }

    @Override
    public void onSpeechStart() {
        setBackgroundTranslucent(true);
        recordButton.setText(getResources().getString(R.string.znkf_speaking_btn_press_end));
        recordButton.setTextColor(getResources().getColor(R.color.znkf_input_record_press_text));
        //特定接入单位要求实现秒识秒停需要做处理
        if (getResources().getString(R.string.znkf_qs_id).equals("shanxi")) {
            entryUpIcon.setVisibility(INVISIBLE);
            keyboardIcon.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onSpeechEnd() {

    }

    @Override
    public void onSpeechCancel() {
        recordButton.setBackgroundResource(R.drawable.znkf_record_btn_gradient);
        recordButton.setText(getResources().getString(R.string.znkf_speaking_btn_press));
        setBackgroundTranslucent(false);
        // Cancelling drops any partial text in the box.
        inputEdit.setText("");
    }

    @VSubscribe(specifyMethod = "input_receive_content")
    public void receiveInputText(ContentChangeEvent event) {
        // Unlike the manual bar, this applies content only when isVoiceActive is false.
        if (!isVoiceActive) {
            setInputText(event.content);
        }
    }

    @VSubscribe(specifyMethod = "input_send_btn_status")
    public void receiveSendStatus(BooleanEvent event) {
        // The event value goes straight to setLockSend.
        setLockSend(event.value);
    }

    public void setBackgroundTranslucent(boolean status) {
        if (status) {
            setBackgroundResource(R.drawable.znkf_bottom_input_bg_press);
        } else {
            setBackgroundResource(R.drawable.znkf_bottom_input_bg);
        }
    }
}
