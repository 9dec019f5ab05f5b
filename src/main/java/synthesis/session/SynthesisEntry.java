/*
 * A lazily created singleton that starts a synthesis request. startSynthesis builds three
 * callbacks: connection state, token check and socket data. It hands them to CommunicationService
 * and starts that service. Once the session connects, a token is requested, and a passed check
 * runs synthesis of the text. Received audio packets and results go to AudioFileManager. If the
 * service instance does not exist yet, the service is started and the whole call is retried after
 * 270 ms.
 */
package synthesis.session;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.myhexin.synthesize.library.session.CommunicationService;

import connect.ConnectCallback;
import connect.SocketCallback;
import control.ErrorHandler;
import transport.PacketSender;
import callback.ResultMessage;
import callback.SynthesisCallback;
import speech.synthesis.AudioFileManager;
import speech.synthesis.SynthesisLog;
import speech.synthesis.SynthesisUtils;
import state.StateCallback;

/**
 * TTS入口，为打开合成socket
 */
public class SynthesisEntry {
    public static SynthesisEntry synthesisEntry;
    public String token;
    public SynthesisCallback callback;

    public static SynthesisEntry getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (synthesisEntry == null) {
            synchronized (SynthesisEntry.class) {
                if (synthesisEntry == null) {
                    synthesisEntry = new SynthesisEntry();
                }
            }
        }
        return synthesisEntry;
    }

    /**
     * init connect
     *
     * @param context
     * @param text        要合成的文本
     * @param fromInner   是否来源于内部下载
     * @param callback 合成回调接口
     */
    public void startSynthesis(final Context context, final String text, final SynthesisCallback callback, boolean fromInner) {
        // The caller's callback is kept from the start, so a refused token (-2101) reaches it too.
        setCallback(callback);
        // The token is cleared here and set to the text only after the check succeeds.
        setToken("");
        SynthesisLog.debug("startSynthesis isFromInner -> " + fromInner);
        StateCallback stateCallback = new StateCallback() {

            @Override
            public void onConnected() {
                SynthesisLog.debug("session 连接成功，获取令牌");
                // Requests the token on session 0, the id SessionManager maps to SpeechSession.
                PacketSender.requestToken(0);
            }

            @Override
            public void onDisconnected() {
            }

        };

        ConnectCallback connectCallback = new ConnectCallback() {
            /**
             * 校验成功，开始合成
             */
            @Override
            public void onSuccess(int token) {
                setCallback(callback);
                setToken(text);
                SynthesisUtils.synthesize(text, callback, 0, fromInner);
            }

            /**
             * 校验不成功
             */
            @Override
            public void onFailure(int errorCode) {
                // Only -2101 is reported; other codes are ignored.
                switch (errorCode) {
                    case -2101://校验不通过
                        ErrorHandler.getInstance().onError(errorCode, "权限校验未通过");
                        break;
                }
            }
        };

        final AudioFileManager audioFileManager = AudioFileManager.getInstance();
        SocketCallback socketCallback = new SocketCallback() {
            @Override
            public void onData(byte[] data, int packageOrder) {
                audioFileManager.onPacketReceived(data, packageOrder);
            }

            @Override
            public void onResult(int status, String message) {
                ResultMessage resultMessage = new ResultMessage();
                resultMessage.setCode(status);
                resultMessage.setMessage(message);
                audioFileManager.onResult(resultMessage);
            }
        };
        // Inner requests keep AudioFileManager's current state; other requests reset it first.
        if (!fromInner) {
            audioFileManager.reset();
        }
        CommunicationService communicationService = CommunicationService.getInstance();
        SynthesisLog.error("communicationService == null -> " + (communicationService == null));
        if (communicationService != null) {
            communicationService.setStateCallback(stateCallback);
            communicationService.setConnectCallback(connectCallback);
            communicationService.setSocketCallback(socketCallback);
            Intent intent = new Intent(context, CommunicationService.class);
            intent.putExtra("connect_synthesize_key", "connect_synthesize_flag");
            try {
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
                SynthesisLog.debug("initConnect form Exception");
                // If starting the service throws, the connection is started directly on the
                // existing instance.
                communicationService.initConnect();
            }
            ErrorHandler.getInstance().onServiceStarted();
        } else {
            Intent intent = new Intent(context, CommunicationService.class);
            try {
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //服务启动后重试
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (CommunicationService.getInstance() != null) {
                        startSynthesis(context, text, callback, fromInner);
                    }
                }
            }, 270);
        }

    }

    public void setCallback(SynthesisCallback callback) {
        this.callback = callback;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public SynthesisCallback getCallback() {
        return callback;
    }
}
