package speech.synthesis;

/**
 * 文字转语音：页面 startSynthesize 命令朗读文本
 */
public interface SpeechSynthesizer {

    /**
     * 朗读文本（合成并依次播放）
     */
    void speak(String text);

    /**
     * 是否正在合成或播放
     */
    boolean isPlaying();

    /**
     * 停止播放
     */
    void stop();
}
