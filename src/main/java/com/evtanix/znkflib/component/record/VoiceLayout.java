/*
 * Voice overlay that shows a tip, a waveform and the recognized text, and forwards a final result
 * only while the send flag is set. startListening shows it with a placeholder text, and partial
 * results replace the text as they arrive. A final result is shown for 200 ms; then it is posted
 * on question_send_to_h5, voice_over is posted, and the overlay is hidden and cleared.
 */
package com.evtanix.znkflib.component.record;

import android.content.Context;
import android.util.AttributeSet;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;

import event.BackEvent;
import event.ResultEvent;

import voice.RecognitionResult;

public class VoiceLayout extends BaseVoiceLayout {

    public VoiceLayout(Context context) {
        this(context, null);
    }

    public VoiceLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void showWaveformTip() {
        waverView.setVisibility(VISIBLE);
        tipView.setText(getResources().getString(R.string.znkf_speaking_smooth));
    }

    @Override
    public void showReleaseTip() {
        // INVISIBLE keeps the waveform's space, so the layout does not shift while the release tip
        // shows.
        waverView.setVisibility(INVISIBLE);
        tipView.setText(getResources().getString(R.string.znkf_speaking_btn_up));
    }

    @Override
    public void finishRecognition(final RecognitionResult result) {
        // With the send flag off, the final result is dropped and the overlay is left as it is.
        if (isSend) {
            contentView.setText(result.getText());
            // The 200 ms delay keeps the final text on screen before it is sent and the overlay
            // closes.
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
    }

    @Override
    public void startListening() {
        showWaveformTip();
        contentView.setText(getResources().getString(R.string.znkf_speaking_tip));
        setVisibility(VISIBLE);
        // Passes whatever setRecognizer stored, which is null if setRecognizer was never called.
        waverView.setRecognizer(recognizer);
        waverView.reset();
    }

    @Override
    public void onSendChanged(boolean isSend) {
        // Hide and clear before storing the flag, so a result arriving later is ignored; the
        // recording is over for the input bar as well.
        if (!isSend) {
            stopAndHide();
            VoiceAssistantBus.getDefault().post(BackEvent.INSTANCE, new String[]{"voice_over"});
        }
        setIsSend(isSend);
    }

    @Override
    public void showWaveform() {
        showWaveformTip();
    }

    @Override
    public void showPartialResult(RecognitionResult results) {
        // Partial text is set as is, without the ellipsis trimming of setEllipsizedText.
        contentView.setText(results.getText());
    }
}
