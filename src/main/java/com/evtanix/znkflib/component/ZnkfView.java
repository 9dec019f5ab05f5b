/*
 * Handles bus events from a press-to-talk voice control, each chosen by the VSubscribe key, and
 * forwards them to the inherited voice manager, voice layout and input bar. A press starts
 * recording and listening. Results show first as partial, then as final text. Release stops
 * recording and passes the event's boolean to the layout's send state.
 */
package com.evtanix.znkflib.component;

import android.content.Context;
import android.util.AttributeSet;

import com.evtanix.znkflib.support.bus.VSubscribe;

import event.BackEvent;
import event.BooleanEvent;
import event.ResultEvent;

public final class ZnkfView extends BaseZnkfView {
    public ZnkfView(Context context) {
        super(context);
    }

    public ZnkfView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZnkfView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @VSubscribe(specifyMethod = "voice_start_pressing")
    public void onPressRecord(BackEvent event) {
        // Recording starts on the press event itself, before the layout and input bar switch to
        // their listening state.
        voiceManager.startRecord();
        voiceLayout.startListening();
        inputBar.onSpeechStart();
    }

    @VSubscribe(specifyMethod = "voice_press_valid")
    public void onPressValid(BackEvent event) {
        voiceLayout.showWaveform();
        inputBar.onSpeechStart();
    }

    @VSubscribe(specifyMethod = "voice_current_result")
    public void onCurrentResult(ResultEvent event) {
        voiceLayout.showPartialResult(event.result);
    }

    @VSubscribe(specifyMethod = "voice_get_final_result")
    public void onGetFinalResult(ResultEvent event) {
        voiceLayout.finishRecognition(event.result);
    }

    @VSubscribe(specifyMethod = "voice_press_invalid")
    public void onPressInvalid(BackEvent event) {
        voiceLayout.showReleaseTip();
    }

    @VSubscribe(specifyMethod = "voice_touch_up")
    public void onTouchUp(final BooleanEvent event) {
        // Recording is stopped first, and then the touch-up flag is handed to the voice layout.
        voiceManager.stopRecord();
        voiceLayout.onSendChanged(event.value);
        inputBar.onSpeechEnd();
    }

    @VSubscribe(specifyMethod = "voice_over")
    public void onRecordOver(BackEvent event) {
        inputBar.onSpeechCancel();
    }
}
