/*
 * Runs native voice activity detection over recorded audio and reports timeouts to a listener.
 * start reads the begin and end limits from RecognizeConfig, initialises NativeNoiseSup and marks
 * the detector running. detect then feeds each audio buffer through detectSilence, which scans it
 * in fixed chunks against those limits. A timeout stops the detector and goes to
 * VadListener.onVadError; otherwise onSpeechDetected fires. start must come before detect, because
 * the limits are only set there and detect returns 24 while the detector is not running.
 */
package app.speech;

import com.myhexin.recognize.library.jni.NativeNoiseSup;

import api.RecognizeConfig;
import util.ByteUtil;
import util.LogUtil;

/**
 * 静音检测实现
 * <p>
 * 无声音结束语音录制等
 */

public class NoiseDetector {
    /**
     * 静音检测实现类
     */
    public NativeNoiseSup noiseSupport;
    /**
     * 配置信息类
     */
    public RecognizeConfig config;
    /**
     * 静音检测开始静音时间
     */
    public long speechStartTimeout;
    /**
     * 静音检测结束静音时间
     */
    public long speechEndTimeout;
    /**
     * 静音检测结果回调
     */
    public VadListener listener;
    /**
     * 是否控制静音检测
     */
    public volatile boolean isRunning;

    public NoiseDetector() {
        noiseSupport = new NativeNoiseSup();
        config = RecognizeConfig.getInstance();
    }

    /**
     * 开始静音检测
     */
    public void start() {
        isRunning = true;
        // Both limits are config values multiplied by 1000, so vad_eos = 3 gives speechEndTimeout
        // 3000; they are read again on every start.
        speechStartTimeout = config.getInt("vad_bos") * 1000;
        speechEndTimeout = config.getInt("vad_eos") * 1000;
        // An init failure is reported as code 25 through onVadError, but isRunning has already
        // been set true and stays so.
        int ret = noiseSupport.init();
        if (ret != 0) {
            LogUtil.info("init = " + ret);
            if (listener != null) {
                listener.onVadError(25);
            }
        }
    }

    /**
     * 停止静音检测
     */
    public void stop() {
        this.isRunning = false;
    }

    /**
     * 核心业务代码
     * <p>
     * 处理音频并返回检测结果
     *
     * @param audioData 音频数据
     */
    public int detect(byte[] audioData) {
        // Without the native library the result is 20 and no callback fires; once stopped, the
        // result is 24 and nothing is scanned.
        if (!NativeNoiseSup.canUse) {
            return 20;
        }
        if (!isRunning) {
            return 24;
        }
        int result = detectSilence(audioData);
        // Result 20 fires onSpeechDetected for every buffer that did not time out. Results 21 and
        // 22 stop the detector first, so later detect calls return 24 and the listener hears about
        // a timeout only once.
        switch (result) {
            case 20: {
                if (this.listener != null) {
                    this.listener.onSpeechDetected();
                }
            }
            break;
            case 21:
            case 22: {

                LogUtil.info("静音检测超时：" + result);

                stop();

                if (this.listener != null) {
                    this.listener.onVadError(result);
                }
            }
            break;
            default:
                break;
        }
        return result;
    }

    /**
     * 控制静音检测
     * 调用底层检测
     * <p>
     * 返回值有
     * 1. 21-----静音开始超时
     * 2. 22-----静音结束超时
     * 3. 20-----检测到正常语音
     *
     * @param audioData 输入音频数据
     * @return 检测结果
     */
    public final int detectSilence(byte[] audioData) {
        int ret;
        int index = 0;

        LogUtil.verbose("静音检测，audioData：" + audioData.length);
        short[] buffer = ByteUtil.toShorts(audioData);
        short[] tmp = new short[800];
        LogUtil.verbose("静音检测：" + (buffer.length / 800));
        // The buffer is scanned in chunks of 800 shorts copied into tmp, and a shorter tail is
        // skipped: 1700 shorts gives two chunks and drops the last 100. Fewer than 800 shorts
        // returns 20 without calling the native side.
        while (index < buffer.length / 800) {
            System.arraycopy(buffer, index * 800, tmp, 0, 800);
            ret = noiseSupport.getNoiseLen(tmp, 800);
            LogUtil.verbose("静音检测，NoiseLen：" + ret);
            // A count at or above speechEndTimeout returns 22, and a count at or below
            // -speechStartTimeout returns 21. The end check runs first, and the first chunk that
            // crosses either limit returns at once.
            if (ret >= speechEndTimeout) {
                return 22;
            }
            if (ret <= -speechStartTimeout) {
                return 21;
            }
            index++;
        }
        return 20;
    }

    /**
     * 静音检测监听
     */
    public interface VadListener {
        /**
         * 检测到有声音
         */
        void onSpeechDetected();

        /**
         * 检测结束
         *
         * @param result 本次检测结果
         */
        void onVadError(int result);
    }

    public void setEnabled(boolean enabled) {
    }

    /**
     * 设置监听器
     *
     * @param listener 监听器
     */
    public void setListener(VadListener listener) {
        this.listener = listener;
    }
}
