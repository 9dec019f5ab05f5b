/*
 * Wraps one SpeechRecognizer per instance and registers a listener on it at construction. The
 * listener turns the recognizer's callbacks into bus posts. startRecord, stopRecord and cancel
 * pass straight through to the recognizer. destroy releases the recognizer and then clears the
 * listener.
 */
package voice;

import android.content.Context;

import com.evtanix.znkflib.support.bus.VoiceAssistantBus;

import app.speech.SpeechRecognizer;
import api.RecognizeListener;
import bean.RecognizeResult;
import event.BooleanEvent;
import event.ResultEvent;
import util.LogUtil;

/**
 * Voice input of the chat view: records and recognises through SpeechRecognizer and posts its
 * text on the bus, partial text on "voice_current_result", the final result on
 * "voice_get_final_result". An error ends the voice input as a cancelled release does, with
 * "voice_touch_up" false.
 */
public class VoiceRecognizer {
    private final SpeechRecognizer recognizer;

    /**
     * The listener is one fixed object created with the instance and set in the constructor.
     */
    private final RecognizeListener listener = new RecognizeListener() {
        @Override
        public void onResult(RecognizeResult result) {
            VoiceAssistantBus.getDefault().post(new ResultEvent(result), "voice_get_final_result");
        }

        @Override
        public void onPartialResult(String content) {
            // Partial text carries no code, so it goes out as code 0 with no filtered text.
            VoiceAssistantBus.getDefault().post(new ResultEvent(new RecognitionResult(content)), "voice_current_result");
        }

        @Override
        public void onRecordStop(int code) {
            LogUtil.info("onRecordStop " + code);
        }

        // Record start posts nothing, and record stop is only logged.
        @Override
        public void onRecordStart() {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            LogUtil.info("onError " + errorCode + " " + errorMessage);
            VoiceAssistantBus.getDefault().post(new BooleanEvent(false), "voice_touch_up");
        }
    };

    public VoiceRecognizer(Context context) {
        recognizer = new SpeechRecognizer(context);
        recognizer.setListener(listener);
    }

    public void startRecord() {
        recognizer.startRecognize();
    }

    public void stopRecord() {
        recognizer.stopRecord();
    }

    public void cancel() {
        recognizer.cancelRecognition();
    }

    public void destroy() {
        // The recognizer is destroyed before the listener is cleared, so callbacks raised during
        // destroy still reach the bus.
        recognizer.destroy();
        recognizer.setListener(null);
    }

    public void enableDebug() {
        // Turns on the shared LogUtil flag for the whole process, not just for this instance.
        LogUtil.setEnabled(true);
    }

    public double getVolume() {
        return recognizer.getVolume();
    }
}
