/*
 * Holds the application context in a static field from init on.
 */
package helper;

import android.content.Context;

/**
 * Environment check run at SDK init. Nothing reads a result from it, so it only keeps the
 * application context.
 */
public class SandboxDetector {

    private static Context appContext;

    private SandboxDetector() {
    }

    public static void init(Context context) {
        // The application context is kept rather than the one passed, so a passed Activity is not
        // held for the life of the process.
        appContext = context.getApplicationContext();
    }
}
