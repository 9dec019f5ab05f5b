package com.evtanix.znkflib.support.lifecycle;

import android.os.Bundle;

/**
 * Told the lifecycle of the Activity it observes (LifecycleDetector).
 */
public interface LifecycleListener {
    void onCreate(Bundle bundle);

    void onStart();

    void onStop();

    void onDestroy();
}
