/*
 * Finds or adds one headless Fragment per Activity under FRAGMENT_TAG. Each request takes the next
 * request code, and its callback waits in a SparseArray. onActivityResult removes the callback and
 * reports whether the result was RESULT_OK.
 */
package com.evtanix.znkflib.support.lifecycle.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.util.SparseArray;

/**
 * Starts activities for a result through a hidden Fragment added to the Activity, so each result
 * comes back to the callback given with its request and not to the host Activity.
 */
public class ActivityResultManager extends Fragment {

    public static final String FRAGMENT_TAG = "znkf_activity_result";

    public interface Callback {
        /**
         * success is true for RESULT_OK; data is the result intent, possibly null.
         */
        void onResult(boolean success, Intent data);
    }

    private final SparseArray<Callback> callbacks = new SparseArray<>();
    /**
     * Starts at 1 and counts up within each fragment, so codes are unique only within one
     * Activity's manager.
     */
    private int nextRequestCode = 1;

    /**
     * The Activity's manager, added on first use.
     */
    public static ActivityResultManager get(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        ActivityResultManager fragment = (ActivityResultManager) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ActivityResultManager();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            // Runs the add at once, so a second get before the next frame finds the same fragment
            // instead of adding another.
            manager.executePendingTransactions();
        }
        return fragment;
    }

    public void startActivityResult(Intent intent, Callback callback) {
        int requestCode = nextRequestCode++;
        callbacks.put(requestCode, callback);
        // The callback is stored before the activity starts, so the result always finds it.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            // Codes this manager never issued, or has already answered, are ignored.
            return;
        }
        // Removed before calling out, so each callback runs at most once.
        callbacks.remove(requestCode);
        callback.onResult(resultCode == Activity.RESULT_OK, data);
    }
}
