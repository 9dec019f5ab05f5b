package com.myhexin.synthesize.library.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import listener.NetworkListener;
import speech.synthesis.SynthesisUtils;

/**
 * Stand-in for the speech vendor SDK's network status receiver (the SDK is not to be had here).
 * On a connectivity broadcast it checks the active network and tells every listener that the
 * network is connected or lost.
 */
public class NetworkStatusReceiver extends BroadcastReceiver {

    public static NetworkStatusReceiver instance;

    public final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized NetworkStatusReceiver getInstance() {
        if (instance == null) {
            instance = new NetworkStatusReceiver();
        }
        return instance;
    }

    public void addListener(NetworkListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = SynthesisUtils.isNetworkAvailable(context);
        for (NetworkListener listener : listeners) {
            if (connected) {
                listener.onNetworkConnected();
            } else {
                listener.onNetworkDisconnected();
            }
        }
    }
}
