package com.myhexin.synthesize.library.session;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.myhexin.synthesize.library.network.NetworkStatusReceiver;

import connect.ConnectCallback;
import connect.SocketCallback;
import state.StateCallback;
import transport.PacketSender;

/**
 * Stand-in for the speech vendor SDK's synthesis communication service (the SDK is not to be had
 * here). It keeps the three callbacks that SynthesisEntry registers and, on initConnect or on a
 * start with the "connect_synthesize_key" extra, hands them to the project's own transport
 * (transport.PacketSender), which connects to the TTS server. On create it registers the network
 * status receiver for connectivity changes.
 */
public class CommunicationService extends Service {

    public static CommunicationService instance;

    public StateCallback stateCallback;
    public ConnectCallback connectCallback;
    public SocketCallback socketCallback;

    /** Never null, so a request is not dropped before Android has created the service. */
    public static synchronized CommunicationService getInstance() {
        if (instance == null) {
            instance = new CommunicationService();
        }
        return instance;
    }

    public void setStateCallback(StateCallback stateCallback) {
        this.stateCallback = stateCallback;
    }

    public void setConnectCallback(ConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    public void setSocketCallback(SocketCallback socketCallback) {
        this.socketCallback = socketCallback;
    }

    public void initConnect() {
        PacketSender.connect(stateCallback, connectCallback, socketCallback);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getApplicationContext().registerReceiver(NetworkStatusReceiver.getInstance(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "connect_synthesize_flag".equals(intent.getStringExtra("connect_synthesize_key"))) {
            getInstance().initConnect();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        getApplicationContext().unregisterReceiver(NetworkStatusReceiver.getInstance());
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
