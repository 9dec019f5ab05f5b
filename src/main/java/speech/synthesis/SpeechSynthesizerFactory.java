/*
 * Builds the SpeechSynthesizer that reads text aloud. speak prepares the audio directory and hands
 * the context to the ErrorHandler singleton before starting synthesis through SynthesisEntry, with
 * the Speaker itself as callback. isPlaying and stop go straight to ErrorHandler, so every Speaker
 * shares one playback state.
 */
package speech.synthesis;

import android.content.Context;

import com.evtanix.znkflib.support.log.ZnkfLog;

import callback.SynthesisCallback;
import control.ErrorHandler;
import synthesis.session.SynthesisEntry;

/**
 * 创建朗读器：文本交给 SynthesisEntry 合成，播放与状态由 control.ErrorHandler 负责
 */
public class SpeechSynthesizerFactory {

    public SpeechSynthesizer create(Context context) {
        return new Speaker(context);
    }

    public static class Speaker implements SpeechSynthesizer, SynthesisCallback {
        private static final String TAG = "SpeechSynthesizer";

        public final Context context;

        public Speaker(Context context) {
            this.context = context;
        }

        @Override
        public void speak(String text) {
            // Both set-ups run on every call and before synthesis starts, so file storage and
            // playback have their context even on the first speak.
            AudioFileManager.getInstance().initAudioDir(context);
            ErrorHandler.getInstance().setContext(context);
            SynthesisEntry.getInstance().startSynthesis(context, text, this, false);
        }

        @Override
        public boolean isPlaying() {
            return ErrorHandler.getInstance().isPlaying();
        }

        @Override
        public void stop() {
            ErrorHandler.getInstance().stop();
        }

        @Override
        public void onFinish() {
            // Completion and errors are only logged; nothing is reported back to the caller of
            // speak.
            ZnkfLog.d(TAG, "语音合成--播放完毕");
        }

        @Override
        public void onError(int code, String message) {
            ZnkfLog.d(TAG, "语音合成--错误 " + code + " " + message);
        }
    }
}
