/*
 * Gives static access to one Handler bound to the main Looper, so code on any thread can run a
 * task, now or after a delay, on the UI thread.
 */
package com.evtanix.znkflib.support.network;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main thread.
 */
public class GlobalHandler {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private GlobalHandler() {
    }

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        // The delay counts from the time of this call.
        HANDLER.postDelayed(runnable, delayMillis);
    }
}
