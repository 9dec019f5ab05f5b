/*
 * Forwards messages to android.util.Log under one fixed tag at verbose, debug, info or error
 * level. It does so only while the shared static flag is true. The flag starts false, so nothing
 * is logged until setEnabled(true) is called.
 */
package speech.synthesis;

import android.util.Log;

public class SynthesisLog {

    public static boolean enabled;

    public static void verbose(String message) {
        if (enabled) {
            Log.v("demo_synthesize_library", message);
        }
    }

    public static void debug(String message) {
        if (enabled) {
            Log.d("demo_synthesize_library", message);
        }
    }

    public static void info(String message) {
        if (enabled) {
            Log.i("demo_synthesize_library", message);
        }
    }


    public static void error(String message) {
        if (enabled) {
            Log.e("demo_synthesize_library", message);
        }
    }

    public static void setEnabled(boolean isEnabled){
        enabled = isEnabled;
    }

}
