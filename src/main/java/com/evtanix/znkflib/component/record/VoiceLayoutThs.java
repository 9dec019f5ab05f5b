/*
 * Voice overlay with a close button. It sends every final result regardless of the send flag,
 * trims long partial text with setEllipsizedText, and hides its tip on any send-flag change. A
 * final result stays on screen for 200 ms; then the result and voice_over are posted on the bus,
 * and the overlay is hidden and cleared. Tapping the close button hides the overlay and posts
 * voice_double_click.
 */
package com.evtanix.znkflib.component.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;

import event.BackEvent;
import event.ResultEvent;

import voice.RecognitionResult;

public class VoiceLayoutThs extends BaseVoiceLayout {

    public VoiceLayoutThs(Context context) {
        this(context, null);
    }

    public VoiceLayoutThs(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceLayoutThs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void showReleaseTip() {
        // Only the waveform is hidden; the tip text stays as it is.
        waverView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showPartialResult(RecognitionResult results) {
        setEllipsizedText(contentView, results.getText());
    }

    @Override
    public void finishRecognition(final RecognitionResult result) {
        // The isSend flag is not consulted here, so every final result is posted after the 200 ms
        // delay.
        contentView.setText(result.getText());
        postDelayed(new Runnable() {
            @Override
            public void run() {
                VoiceAssistantBus.getDefault().post(new ResultEvent(result), new String[]{"question_send_to_h5"});
                VoiceAssistantBus.getDefault().post(BackEvent.INSTANCE, new String[]{"voice_over"});
                setVisibility(GONE);
                waverView.startLine();
                contentView.setText("");
            }
        }, 200L);
    }

    @Override
    public void startListening() {
        waverView.setVisibility(VISIBLE);
        tipView.setVisibility(VISIBLE);
        setVisibility(View.VISIBLE);
        waverView.setRecognizer(recognizer);
        waverView.reset();
    }

    @Override
    public void onSendChanged(boolean isSend) {
        // The new flag value is ignored. Either change hides the tip and calls startLine on the
        // waveform.
        tipView.setVisibility(GONE);
        waverView.startLine();
    }

    @Override
    public void showWaveform() {
        waverView.setVisibility(View.VISIBLE);
    }

    private void onCloseClicked(View view) {
        stopAndHide();
        // Closing posts voice_double_click, the same event RecordButtonThs posts for a double
        // press.
        VoiceAssistantBus.getDefault().post(BackEvent.INSTANCE, new String[]{"voice_double_click"});
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ImageView close = findViewById(R.id.iv_close);
        // Runs after super.onFinishInflate so the base views are bound first. The layout must
        // contain iv_close.
        close.setOnClickListener(v -> onCloseClicked(v));
    }
}
