/*
 * Input bar variant on BaseInputBarView that shows each speech stage through the record button
 * background: pressed on start, recognizing on end, normal on cancel or reset. From speech end
 * until showEntryViews, the button ignores touches and the entry-up and keyboard icons stay
 * hidden. Only showEntryViews ends that locked state, by restoring the icons and touch handling.
 */
package com.evtanix.znkflib.component.input;

import android.content.Context;
import android.util.AttributeSet;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.support.bus.VSubscribe;

import event.BooleanEvent;
import event.ContentChangeEvent;

public class InputBarThs extends BaseInputBarView {


    public InputBarThs(Context context) {
        super(context);
    }

    public InputBarThs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputBarThs(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void hideEntryViews() {
        // The recording background is set and both icons are hidden, but the button's touchability
        // is left unchanged.
        recordButton.setBackgroundResource(R.drawable.znkf_record_btn_recording);
        entryUpIcon.setVisibility(INVISIBLE);
        keyboardIcon.setVisibility(INVISIBLE);
    }

    @Override
    public void showEntryViews() {
        recordButton.setBackgroundResource(R.drawable.znkf_record_btn_normal);
        entryUpIcon.setVisibility(VISIBLE);
        keyboardIcon.setVisibility(VISIBLE);
        // Touch must be re-enabled here, because onSpeechEnd turns it off.
        recordButton.setTouchable(true);
        recordButton.reset();
    }

    @Override
    public void onSpeechStart() {
        recordButton.setBackgroundResource(R.drawable.znkf_record_btn_press);
    }

    @Override
    public void onSpeechEnd() {
        recordButton.setBackgroundResource(R.drawable.znkf_record_btn_recognizing);
        recordButton.setTouchable(false);
        entryUpIcon.setVisibility(INVISIBLE);
        keyboardIcon.setVisibility(INVISIBLE);
    }

    @Override
    public void onSpeechCancel() {
        recordButton.setBackgroundResource(R.drawable.znkf_record_btn_normal);
        inputEdit.setText("");
    }

    @VSubscribe(specifyMethod = "input_receive_content")
    public void receiveInputText(ContentChangeEvent event) {
        // Content is applied on every event, whatever the voice state.
        setInputText(event.content);
    }

    @VSubscribe(specifyMethod = "input_send_btn_status")
    public void receiveSendStatus(BooleanEvent event) {
        setLockSend(event.value);
    }
}
