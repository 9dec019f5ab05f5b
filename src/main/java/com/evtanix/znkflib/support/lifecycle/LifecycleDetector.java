/*
 * A single shared instance keeps a map from each Activity to its listeners. It attaches itself to
 * that Activity's Application the first time it is asked to observe. Each forwarded callback looks
 * up the Activity, copies its list and calls the matching listener method. Listeners stay until
 * they are removed or the Activity is destroyed.
 */
package com.evtanix.znkflib.support.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands an Activity's lifecycle to the listeners that observe it, through the application's
 * activity callbacks. After onDestroy an Activity's listeners are dropped.
 */
public class LifecycleDetector implements Application.ActivityLifecycleCallbacks {

    private static final LifecycleDetector INSTANCE = new LifecycleDetector();

    private final Map<Activity, List<LifecycleListener>> listeners = new HashMap<>();
    private Application application;

    public static LifecycleDetector getInstance() {
        return INSTANCE;
    }

    public void observeLifecycle(Activity activity, LifecycleListener listener) {
        Application app = activity.getApplication();
        // Registers once per Application, so callbacks are not doubled. If an Activity from
        // another Application arrives, the detector moves to it.
        if (application != app) {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(this);
            }
            application = app;
            app.registerActivityLifecycleCallbacks(this);
        }
        List<LifecycleListener> list = listeners.get(activity);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(activity, list);
        }
        // A listener added twice is kept once, so it is told each event once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void removeLifecycle(Activity activity, LifecycleListener listener) {
        List<LifecycleListener> list = listeners.get(activity);
        if (list != null) {
            list.remove(listener);
            // An Activity left with no listeners is dropped from the map, so the map keeps no
            // reference to it.
            if (list.isEmpty()) {
                listeners.remove(activity);
            }
        }
    }

    /**
     * Returns a copy, so a listener may call removeLifecycle while it is being notified; an
     * unknown Activity gives an empty list.
     */
    private List<LifecycleListener> of(Activity activity) {
        List<LifecycleListener> list = listeners.get(activity);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (LifecycleListener listener : of(activity)) {
            listener.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (LifecycleListener listener : of(activity)) {
            listener.onStart();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (LifecycleListener listener : of(activity)) {
            listener.onStop();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (LifecycleListener listener : of(activity)) {
            listener.onDestroy();
        }
        // Removed after notifying, which drops every listener at once, including those that never
        // removed themselves.
        listeners.remove(activity);
    }
}
