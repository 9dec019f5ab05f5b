/*
 * Stores the application context statically; a second init replaces it.
 */
package helper;

import android.content.Context;

/**
 * Keeps the application context for sensor use; SdkService and the SDK init set it.
 */
public class SensorHelper {

    private static Context appContext;

    private SensorHelper() {
    }

    public static void init(Context context) {
        // Taking the application context means a passed Activity is not kept alive.
        appContext = context.getApplicationContext();
    }
}
