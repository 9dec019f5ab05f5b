package le;

import android.content.Context;

import callback.SynthesisCallback;
import control.ErrorHandler;
import speech.synthesis.AudioFileManager;
import speech.synthesis.SynthesisLog;
import synthesis.session.SynthesisEntry;

/**
 * 创建朗读器：文本交给 SynthesisEntry 合成，播放与状态由 control.ErrorHandler 负责
 */
public class SpeechSynthesizerFactory {

    public SpeechSynthesizer create(Context context) {
        return new Speaker(context);
    }

    public static class Speaker implements SpeechSynthesizer, SynthesisCallback {

        public final Context context;

        public Speaker(Context context) {
            this.context = context;
        }

        @Override
        public void speak(String text) {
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
            SynthesisLog.debug("语音合成--播放完毕");
        }

        @Override
        public void onError(int code, String message) {
            SynthesisLog.error("语音合成--" + code + " " + message);
        }
    }
}
