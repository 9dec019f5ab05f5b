package callback;

/**
 * 语音合成回调：由 control.ErrorHandler 在主线程上报播放结束或错误。
 */
public interface SynthesisCallback {

    /**
     * 所有合成音频已按顺序播放完毕
     */
    void onFinish();

    /**
     * 合成或播放出错
     *
     * @param code    错误码（-2001 网络不可用，-2101 权限校验未通过，或服务端回送的状态码）
     * @param message 错误说明
     */
    void onError(int code, String message);
}
