/*
 * On create it adds a ScrollView a third of the screen high at the bottom. It then starts a thread
 * that runs logcat for this process and posts each line to the main thread, which appends the line
 * and scrolls down. On destroy it kills logcat, drops pending appends and removes the window.
 */
package com.evtanix.znkflib.support.log;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Debug mode's log window: an overlay over the other windows showing this process's log lines as
 * they are written (read from logcat). Needs the overlay permission.
 */
public class LogWindowService extends Service {

    /**
     * Caps the text that is kept. Before each append, longer text is cut to its last MAX_CHARS
     * characters; for example, 20050 characters become the last 20000 plus the new line.
     */
    private static final int MAX_CHARS = 20000;

    private WindowManager windowManager;
    private ScrollView window;
    private TextView logView;
    private java.lang.Process logcat;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        logView = new TextView(this);
        logView.setTextColor(Color.GREEN);
        logView.setTextSize(10);
        window = new ScrollView(this);
        window.setBackgroundColor(0xAA000000);
        window.addView(logView);
        // TYPE_APPLICATION_OVERLAY from API 26 on; older versions use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels / 3,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        windowManager.addView(window, params);
        new Thread(this::readLog, "znkf-log-window").start();
    }

    private void readLog() {
        try {
            // -v brief prints short lines, and --pid keeps only this process's output.
            logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "brief", "--pid=" + Process.myPid()});
            BufferedReader reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
            String line;
            // readLine blocks, so this loop runs on its own thread until the logcat stream ends.
            while ((line = reader.readLine()) != null) {
                final String text = line;
                // Views may only be changed on the main thread, so each line is posted there,
                // copied into a final local for the lambda.
                handler.post(() -> append(text));
            }
        } catch (IOException e) {
            handler.post(() -> append("log unavailable: " + e.getMessage()));
        }
    }

    private void append(String line) {
        CharSequence old = logView.getText();
        String text = old.length() > MAX_CHARS ? old.subSequence(old.length() - MAX_CHARS, old.length()).toString() : old.toString();
        logView.setText(text + line + "\n");
        // Scrolls in a later post so the new text is laid out before jumping to the bottom.
        window.post(() -> window.fullScroll(ScrollView.FOCUS_DOWN));
    }

    @Override
    public void onDestroy() {
        if (logcat != null) {
            logcat.destroy();
        }
        // Drops queued appends so that none runs after the window is removed.
        handler.removeCallbacksAndMessages(null);
        windowManager.removeView(window);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound; binding returns no interface.
        return null;
    }
}
