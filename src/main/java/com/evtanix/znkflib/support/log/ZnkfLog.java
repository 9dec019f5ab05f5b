/*
 * Static wrappers over android.util.Log; messages pass through String.valueOf, so a null message
 * is logged as the text "null".
 */
package com.evtanix.znkflib.support.log;

import android.util.Log;

/**
 * The SDK's log, over android.util.Log.
 */
public class ZnkfLog {

    private ZnkfLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void printStackTrace(Throwable e) {
        // Stack traces always go under the fixed tag "ZnkfLog", whatever class logged them.
        Log.e("ZnkfLog", Log.getStackTraceString(e));
    }
}
