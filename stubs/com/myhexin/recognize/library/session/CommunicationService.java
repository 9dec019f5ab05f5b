package com.myhexin.recognize.library.session;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.myhexin.recognize.library.network.NetworkStatusReceiver;

import java.io.ByteArrayOutputStream;

import bean.RecognizeResult;
import callback.DecodeTokenListener;
import callback.ResultListener;
import token.TokenListener;

/**
 * Stand-in for the speech vendor's recognition service, which streams the audio to the vendor's
 * speech server and returns its text. Speech recognition can't be had here: the service keeps the
 * audio it is sent, and passes on to the recogniser only what a caller hands it in place of the
 * server (the decoding token, partial text, the final result, an error).
 */
public class CommunicationService extends Service {
    private static CommunicationService instance;

    private TokenListener tokenListener;
    private DecodeTokenListener decodeTokenListener;
    private ResultListener resultListener;
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private String partialResult;

    public static synchronized CommunicationService getInstance() {
        if (instance == null) {
            instance = new CommunicationService();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(NetworkStatusReceiver.getInstance(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "connect_recognize_flag".equals(intent.getStringExtra("connect_recognize_key"))) {
            getInstance().initConnect();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(NetworkStatusReceiver.getInstance());
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void setTokenListener(TokenListener listener) {
        tokenListener = listener;
    }

    public void setDecodeTokenListener(DecodeTokenListener listener) {
        decodeTokenListener = listener;
    }

    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    /** Starts a new recognition: the audio and partial text of the last one are dropped. */
    public synchronized void initConnect() {
        audio.reset();
        partialResult = null;
    }

    public synchronized void sendAudio(byte[] data) {
        audio.write(data, 0, data.length);
    }

    /** Passes on the partial text handed in since the last request, if any. */
    public void requestPartialResult() {
        String text;
        synchronized (this) {
            text = partialResult;
            partialResult = null;
        }
        if (text != null && resultListener != null) {
            resultListener.onPartialResult(text);
        }
    }

    /** The audio sent since initConnect, for the caller that recognises it. */
    public synchronized byte[] getAudio() {
        return audio.toByteArray();
    }

    /** Hands in the server's answer to the token request: 0 grants it, other codes are a status. */
    public void receiveDecodeToken(int code) {
        if (code == 0) {
            decodeTokenListener.onDecodeToken(code);
        } else {
            decodeTokenListener.onDecodeStatus(code);
        }
    }

    /** Hands in partial text; it is passed on at the next request. */
    public synchronized void receivePartialResult(String text) {
        partialResult = text;
    }

    public void receiveResult(RecognizeResult result) {
        resultListener.onResult(result);
    }

    public void receiveError(int code, String message) {
        resultListener.onError(code, message);
    }
}
