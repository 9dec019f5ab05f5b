/*
 * Drives one speech recognition at a time: recording, silence detection, audio upload, polling for
 * partial results, and two timeouts. startRecognize makes sure CommunicationService exists,
 * registers the token, decode and result listeners on it, and starts recording. When the decode
 * token arrives, startSession uploads the recorder's audio and starts polling. Recording ends by
 * stopRecord, silence detection, the speech timeout or an error, and then a recognize timeout
 * waits for the final result. Callbacks arrive on service, recorder and Timer threads, and all of
 * them reach RecognizeListener through handler on the main thread, keyed by message codes.
 */
package app.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.myhexin.recognize.library.jni.NativeNoiseSup;
import com.myhexin.recognize.library.network.NetworkStatusReceiver;
import com.myhexin.recognize.library.session.CommunicationService;

import java.util.Timer;
import java.util.TimerTask;

import api.RecognizeConfig;
import api.RecognizeListener;
import bean.ErrorResult;
import bean.RecognizeResult;
import callback.DecodeTokenListener;
import callback.ResultListener;
import network.NetworkListener;
import request.RequestManager;
import speech.synthesis.SynthesisUtils;
import state.RecognizeState;
import token.TokenListener;
import util.LogUtil;

/**
 * 封装接口
 * <p>
 * 提供连接服务、创建录音类等操作
 */
public class SpeechRecognizer implements SpeechEventListener {
    /**
     * Used for the network check and for starting CommunicationService.
     */
    public Context context;

    public RecognizeListener listener;//识别结果监听
    public RecognizeConfig config;//配置类
    public SpeechSession session; //语音上传识别
    public AudioRecorder audioRecorder;// 录音机类
    public NoiseDetector noiseDetector;// 静音检测类

    public Timer requestTimer;//结果请求定时器
    public TimerTask requestTask;//结果请求定时任务
    public Timer speechTimeoutTimer;//录音超时检测定时器
    public TimerTask speechTimeoutTask;//录音超时检测定时任务
    public Timer recognizeTimeoutTimer;//识别超时检测定时器
    public TimerTask recognizeTimeoutTask;//识别超时检测定时任务
    //正在录音
    public boolean isRecording;
    //本次识别已取消
    public static boolean isCanceled;

    /**
     * Becomes part of the recognize-timeout text. It moves to the token text when the token times
     * out and to the result text once the decode token arrives; cancelRecognition restores the
     * initial text.
     */
    public String errorMessage = "连接超时";
    //发送到主线程
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 0 final result, 1 partial text, 2 recording stopped with only the code passed
            // on, 3 recording started, 4 and 8 errors with code and text, 16 request timeout
            // reported as -2106. Any other code is ignored.
            if (msg.what == 0) {//识别结果
                RecognizeResult recognizeResult = (RecognizeResult) msg.obj;
                if (listener != null) {
                    listener.onResult(recognizeResult);
                }
            } else if (msg.what == 1) {//当前识别结果
                String content = (String) msg.obj;
                if (listener != null) {
                    listener.onPartialResult(content);
                }
            } else if (msg.what == 2) {//录音停止
                LogUtil.debug("录音已停止");
                ErrorResult errorResult = (ErrorResult) msg.obj;

                if (listener != null) {
                    listener.onRecordStop(errorResult.getCode());
                }
            } else if (msg.what == 3) {//录音开始
                LogUtil.debug("录音正常开始");
                if (listener != null) {
                    listener.onRecordStart();
                }
            } else if (msg.what == 4
                    || msg.what == 8) {//错误
                ErrorResult errorResult = (ErrorResult) msg.obj;

                if (listener != null) {
                    listener.onError(errorResult.getCode(), errorResult.getMessage());
                }
            } else if (msg.what == 16) {//网络请求超时
                String message = (String) msg.obj;
                if (listener != null) {
                    listener.onError(-2106, message);
                }
            }
        }
    };

    //令牌监听
    public TokenListener tokenListener = new TokenListener() {
        @Override
        public void onToken() {

        }

        @Override
        public void onTimeout() {
            errorMessage = "令牌超时";
            // Only the text is changed here; the listener is not notified, so the failure surfaces
            // later through the recognize timeout.
            RequestManager.onTokenTimeout();
        }
    };
    //解码请求监听
    public DecodeTokenListener decodeListener = new DecodeTokenListener() {
        @Override
        public void onDecodeStatus(int errorCode) {
            // -2101 cancels everything and reports an error, while 2 is only logged and the
            // recording keeps running.
            if (errorCode == -2101) {
                LogUtil.info("权限验证未通过");
                cancelRecognition();
                sendErrorMessage(4, errorCode, "权限验证未通过");
            } else if (errorCode == 2) {
                LogUtil.info("获取解码令牌排队中");
            }
        }

        @Override
        public void onDecodeToken(int errorCode) {
            LogUtil.print("获得解码令牌");
            // A token that arrives after a cancel is dropped, so no upload starts for an abandoned
            // recognition.
            if (SpeechRecognizer.isCanceled) {
                return;
            }
            errorMessage = "结果超时";
            LogUtil.info("sIsCanceled  " + SpeechRecognizer.isCanceled);
            startSession();
        }
    };
    //结果请求监听
    public ResultListener resultListener = new ResultListener() {
        @Override
        public void onPartialResult(String contentResult) {
            LogUtil.print("当前识别结果：" + contentResult);
            sendMessage(1, contentResult);
        }

        @Override
        public void onResult(RecognizeResult recognizeResult) {
            LogUtil.print("识别结果：" + recognizeResult);
            // The result is posted first; then the recognize timeout is stopped and the global
            // state reset, so no timeout error follows a delivered result.
            sendMessage(0, recognizeResult);

            //关闭识别超时检测
            stopRecognizeTimeout();

            RequestManager.setState(0);
            RecognizeState.setActive(false);
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            LogUtil.info("onHotWordError " + errorCode + "   " + errorMsg);

            // Cancelling before posting makes the recorder, timers and session idle by the time
            // onError reaches the listener.
            cancelRecognition();

            sendErrorMessage(8, errorCode, errorMsg);
        }
    };
    //上传会话监听
    public SpeechSession.SessionListener sessionListener = new SpeechSession.SessionListener() {
        @Override
        public void onFinish() {
            RequestManager.finish();
            // The recorder is released only when the upload finishes, because the session reads
            // from the recorder's audio source.
            audioRecorder.release();
        }
    };

    public NoiseDetector.VadListener vadListener = new NoiseDetector.VadListener() {
        @Override
        public void onVadError(int errorCode) {
            // Codes come straight from NoiseDetector: 21 or 22 for timeouts, and 25 when native
            // init failed, because startVad registers this listener before calling start.
            stopRecording();

            sendErrorMessage(2, errorCode, "结束录音");
        }

        @Override
        public void onSpeechDetected() {

        }
    };
    //网络变化监听
    public NetworkListener networkListener = new NetworkListener() {
        @Override
        public void onDisconnected() {
            // A disconnect is ignored once recording has ended, even while a result is still
            // pending.
            if (isRecording) {
                LogUtil.info("网络连接不可用");
                cancelRecognition();
                sendErrorMessage(8, -2001, "网络连接不可用");
            }
        }

        @Override
        public void onConnected() {

        }
    };

    /**
     * 初始化语音识别
     *
     * @param context 上下文对象
     */
    public SpeechRecognizer(Context context) {
        this.context = context;
        noiseDetector = new NoiseDetector();
        audioRecorder = new AudioRecorder(context, noiseDetector);
        session = new SpeechSession();
        config = RecognizeConfig.getInstance();

        // The receiver is global and keeps this listener, so destroy must be called to unregister
        // it.
        NetworkStatusReceiver.getInstance().addListener(networkListener);
    }

    /**
     * 设置监听
     *
     * @param listener 监听
     */
    public void setListener(RecognizeListener listener) {
        this.listener = listener;
    }

    /**
     * 开始录音识别
     */
    public void startRecognize() {
        // Busy and offline checks report through code 4 without touching any running state.
        if (isRecording) {
            sendErrorMessage(4, -2003, "语音麦克风正忙");
            return;
        }

        if (!SynthesisUtils.isNetworkAvailable(context)) {//无网络
            sendErrorMessage(4, -2001, "网络连接不可用");
            return;
        }

        // cancelRecognition sets isCanceled to true, so the reset to false must come after it.
        cancelRecognition();

        isCanceled = false;

        CommunicationService communicationService = CommunicationService.getInstance();

        LogUtil.info("communicationService == null -> " + (communicationService == null));
        // Listeners are attached to the existing service instance before it is started again with
        // the connect extra. If startService throws, initConnect is called directly.
        if (communicationService != null) {
            communicationService.setTokenListener(tokenListener);
            communicationService.setDecodeTokenListener(decodeListener);
            communicationService.setResultListener(resultListener);

            Intent innerIntent = new Intent(context, CommunicationService.class);
            innerIntent.putExtra("connect_recognize_key", "connect_recognize_flag");
            try {
                context.startService(innerIntent);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.debug("initConnect form Exception");
                communicationService.initConnect();
            }

            startRecording();
        } else {
            Intent intent = new Intent(context, CommunicationService.class);
            try {
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //服务启动后重试
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.debug("尝试重启");
                    if (!isCanceled && CommunicationService.getInstance() != null) {
                        LogUtil.debug("尝试重启 startRecord");
                        startRecognize();
                    }
                }
            }, 270);
        }
    }

    /**
     * 取消本次语音识别
     */
    public void cancelRecognition() {
        // Tears everything down in one call and can be called when nothing is running. Every stop
        // method it calls tolerates an idle state.
        LogUtil.info("取消了本次錄音");

        audioRecorder.stopRecord();
        audioRecorder.release();
        session.stop();
        noiseDetector.stop();
        stopRequestTimer();

        stopSpeechTimeout();
        stopRecognizeTimeout();

        RequestManager.setState(0);
        RecognizeState.setActive(false);

        isRecording = false;
        // Set last among the flags so that startSpeechTimeout and a late decode token both see the
        // cancel.
        isCanceled = true;
        errorMessage = "连接超时";
    }

    /**
     * 释放识别器：取消识别，并从全局网络监听中移除
     */
    public void destroy() {
        cancelRecognition();
        NetworkStatusReceiver.getInstance().removeListener(networkListener);
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        // Only an active recording reports stop code 24; a second call just logs.
        if (isRecording) {
            stopRecording();

            sendErrorMessage(2, 24, "结束录音");
        } else {
            LogUtil.info("stopRecord return");
        }
    }

    /**
     * 开始录音
     */
    public final void startRecording() {
        LogUtil.info("startRecording");
        // Set before startVad, which passes it to setEnabled, and before startSession reads it for
        // the session.
        isRecording = true;

        // Registering this object routes onAudioStart and onAudioError here; both handlers
        // unregister again, so only the first event is reported.
        audioRecorder.setListener(this);
        audioRecorder.startRecord();

        startVad();
        startSpeechTimeout();
        // Clears any recognize timeout left from an earlier recording, so it cannot fire during
        // this one.
        stopRecognizeTimeout();
    }

    /**
     * 开始识别
     * 执行上传声音数据及开启请求结果定时任务
     */
    public final void startSession() {
        session.setAudioSource(audioRecorder.getAudioSource());
        session.setListener(sessionListener);
        // If recording already ended before the token arrived, the session starts knowing it is
        // false, and startRequestTimer then skips polling.
        session.setRecording(this.isRecording);
        session.start();

        startRequestTimer();
    }

    /**
     * 停止录音相关工作
     */
    public final void stopRecording() {
        LogUtil.info("stopRecording");

        // Stopping the detector first keeps it from reporting another timeout while the recorder
        // shuts down.
        noiseDetector.stop();
        audioRecorder.stopRecord();
        session.setRecording(false);
        noiseDetector.setEnabled(false);

        stopRequestTimer();

        stopSpeechTimeout();
        // The speech timeout is replaced by the recognize timeout, which waits for the final
        // result.
        startRecognizeTimeout();

        isRecording = false;
    }

    /**
     * 开启静音检测
     */
    public final void startVad() {
        LogUtil.debug("VADCanUse -> " + NativeNoiseSup.canUse);
        // Without the native library or with VAD disabled in config, recording ends only by
        // stopRecord, the speech timeout or an error.
        if (NativeNoiseSup.canUse && config.isVadEnabled()) {
            noiseDetector.setListener(vadListener);
            noiseDetector.setEnabled(isRecording);
            noiseDetector.start();
        }
    }

    /**
     * 开启结果请求定时器
     */
    public final synchronized void startRequestTimer() {
        // Polling needs a positive interval and an active recording. With an interval of 500 the
        // first request goes out at once, thanks to the zero delay, and then every 500 ms.
        if (config.getRequestInterval() > 0 && isRecording) {
            LogUtil.info("请求当前识别结果");
            requestTimer = new Timer();
            requestTask = new TimerTask() {
                @Override
                public void run() {
                    LogUtil.info("startInstanceRequest 请求当前识别结果");
                    RequestManager.requestInstantResult();
                }
            };
            long requestInterval = config.getRequestInterval();
            requestTimer.scheduleAtFixedRate(requestTask, 0, requestInterval);
        }
    }

    /**
     * 停止结果请求定时器
     */
    public final synchronized void stopRequestTimer() {
        // Task and timer are nulled so the matching start method can create new ones. These
        // methods are synchronized because Timer threads and callers both touch these fields.
        if (requestTask != null) {
            LogUtil.info("停止请求当前识别结果");
            requestTask.cancel();
            requestTask = null;
        }

        if (requestTimer != null) {
            requestTimer.cancel();
            requestTimer = null;
        }
    }

    /**
     * 开启语音录制超时检测
     */
    public final synchronized void startSpeechTimeout() {
        // Skipped after a cancel, so a timer is never left armed for an abandoned recognition.
        if (isCanceled) {
            return;
        }
        LogUtil.info("录音超时检测");
        speechTimeoutTimer = new Timer();
        speechTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                LogUtil.info("录音超时");
                // Runs on the Timer thread. A key_speech_timeout of 60 ends the recording after
                // 60000 ms and reports stop code 23.
                stopRecording();

                sendErrorMessage(2, 23, "结束录音");
            }
        };
        long timeout = config.getInt("key_speech_timeout") * 1000;
        speechTimeoutTimer.schedule(speechTimeoutTask, timeout);
    }

    /**
     * 关闭语音录制超时检测
     */
    public final synchronized void stopSpeechTimeout() {
        if (speechTimeoutTask != null) {
            LogUtil.info("停止检测录音超时");
            speechTimeoutTask.cancel();
            speechTimeoutTask = null;
        }

        if (speechTimeoutTimer != null) {
            speechTimeoutTimer.cancel();
            speechTimeoutTimer = null;
        }
    }

    /**
     * 开启识别超时检测
     */
    public final synchronized void startRecognizeTimeout() {
        // At most one recognize timeout is armed; a repeated stopRecording keeps the original
        // deadline instead of restarting it.
        if (recognizeTimeoutTimer != null) {
            LogUtil.info("startRecognizeTask return");
            return;
        }
        LogUtil.info("识别超时检测");
        recognizeTimeoutTimer = new Timer();
        recognizeTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                LogUtil.info("网络请求超时");
                // 原因在 cancelRecognition 重置 errorMessage 之前读取
                sendMessage(16, "网络请求超时" + "，" + errorMessage);

                // Cancels the whole recognition after the listener has been told about the
                // timeout.
                cancelRecognition();
                stopRecognizeTimeout();
            }
        };
        // Config gives seconds: a value of 10 schedules the timeout 10000 ms after recording
        // stops.
        int timeout = config.getRecognizeTimeout() * 1000;
        recognizeTimeoutTimer.schedule(recognizeTimeoutTask, timeout);
    }

    /**
     * 停止识别超时检测
     */
    public final synchronized void stopRecognizeTimeout() {
        if (recognizeTimeoutTask != null) {
            LogUtil.info("停止检测识别超时");
            recognizeTimeoutTask.cancel();
            recognizeTimeoutTask = null;
        }

        if (recognizeTimeoutTimer != null) {
            recognizeTimeoutTimer.cancel();
            recognizeTimeoutTimer = null;
        }
    }

    /**
     * 音量大小
     *
     * @return 返回音量等级
     */
    public double getVolume() {
        return this.audioRecorder.getVolume();
    }

    /**
     * 发送消息通知结果
     *
     * @param what   消息标识
     * @param object 消息结果
     */
    public final void sendMessage(int what, Object object) {
        // Posting through handler delivers every listener callback on the main looper, whichever
        // thread produced it.
        Message message = Message.obtain();
        message.what = what;
        message.obj = object;
        handler.sendMessage(message);
    }

    /**
     * 发送错误消息通知结果
     *
     * @param what 消息标识
     * @param desc 错误描述
     */
    public final void sendErrorMessage(int what, int errorCode, String desc) {
        // The code and text travel together; the what value picks the branch, so 2 passes only the
        // code while 4 and 8 pass both.
        ErrorResult errorResult = new ErrorResult();
        errorResult.setCode(errorCode);
        errorResult.setMessage(desc);
        sendMessage(what, errorResult);
    }

    @Override
    public void onAudioStart() {
        sendMessage(3, "");
        // Unregistering after the first start means later recorder events do not reach this
        // object.
        this.audioRecorder.setListener(null);
    }

    @Override
    public void onAudioError(int errorCode, String errorMessage) {
        LogUtil.info("onAudioError");
        // A recorder failure cancels the whole recognition before the error code and message are
        // posted under code 8.
        cancelRecognition();

        sendErrorMessage(8, errorCode, errorMessage);
        this.audioRecorder.setListener(null);
    }
}
