/*
 * Abstract overlay for a voice session. It binds a waveform view, a tip text and a content text in
 * onFinishInflate, and leaves each stage of the session to a subclass: start, waveform, partial
 * result, final result, release tip and send-flag change. setRecognizer must be called before
 * startListening, because the subclasses hand the stored recognizer to the waveform view there.
 * The layout swallows every touch, and stopAndHide returns it to a hidden, empty state.
 */
package com.evtanix.znkflib.component.record;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ui.DisplayUtils;

import com.evtanix.znkflib.R;

import voice.RecognitionResult;
import voice.VoiceRecognizer;

public abstract class BaseVoiceLayout extends RelativeLayout {

    public TextView contentView;

    public TextView tipView;

    public WaverView waverView;

    public VoiceRecognizer recognizer;

    public boolean isSend;

    public BaseVoiceLayout(Context context) {
        super(context);
    }

    public BaseVoiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVoiceLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void startListening();

    public abstract void onSendChanged(boolean isSend);

    public abstract void showWaveform();

    public abstract void showPartialResult(RecognitionResult results);

    public abstract void finishRecognition(RecognitionResult results);

    public abstract void showReleaseTip();

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        waverView = findViewById(R.id.waver_view);
        tipView = findViewById(R.id.tv_tip);
        contentView = findViewById(R.id.tv_content);
    }

    public void setRecognizer(VoiceRecognizer recognizer) {
        this.recognizer = recognizer;
    }

    public void setIsSend(boolean isSend) {
        this.isSend = isSend;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch, so taps on the overlay never reach the views
        // beneath it.
        return true;
    }

    // Text needing four or more lines is cut down to roughly its last three lines behind an ellipsis.
    public void setEllipsizedText(TextView resultView, String text) {
        if (resultView == null) {
            return;
        }
        // Available width is the view width minus 10dp of padding on each side. The text is
        // measured with a new Paint at 20dp, not with resultView's own paint.
        int width = getWidth() - DisplayUtils.dp(getContext(), 10.0F) * 2;
        Paint paint = new Paint();
        int textSize = DisplayUtils.dp(getContext(), 20.0F);
        paint.setTextSize(textSize);
        float textLength = paint.measureText(text);
        // The trim applies only when the text needs four or more lines of that width. For example,
        // 1900px of text over 600px gives ceil(3.17) = 4.
        if (textLength > width && (int) Math.ceil((double) textLength / width) >= 4) {
            int length = text.length();
            String ellipsis = "...";
            // This assumes each character is about 20dp wide. For example, with a width of 600px,
            // 20dp = 60px and an ellipsis 30px wide, floor(1830/60) = 30, so the last 27
            // characters follow the ellipsis.
            int totalTextWidth = (int) Math.floor((paint.measureText(ellipsis) + width * 3)
                    / DisplayUtils.dp(getContext(), 20.0F));
            text = ellipsis + text.substring(length - (totalTextWidth - 3), length);
        }
        resultView.setText(text);
    }

    public void stopAndHide() {
        waverView.startLine();
        setVisibility(GONE);
        contentView.setText("");
    }
}
