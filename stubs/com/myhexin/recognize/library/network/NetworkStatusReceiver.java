package com.myhexin.recognize.library.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import network.NetworkListener;

/**
 * Stand-in for the speech vendor's network receiver: on each connectivity broadcast it tells its
 * listeners whether the device is connected. The recognition service stand-in registers it.
 */
public class NetworkStatusReceiver extends BroadcastReceiver {
    private static final NetworkStatusReceiver INSTANCE = new NetworkStatusReceiver();

    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();

    public static NetworkStatusReceiver getInstance() {
        return INSTANCE;
    }

    public void addListener(NetworkListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        for (NetworkListener listener : listeners) {
            if (connected) {
                listener.onConnected();
            } else {
                listener.onDisconnected();
            }
        }
    }
}
