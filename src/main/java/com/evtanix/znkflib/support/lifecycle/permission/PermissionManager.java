/*
 * checkSelfPermission asks the context about this process's pid and uid. A missing permission
 * leads to a new RequestFragment that carries the permission, the result and a non-cancelable
 * explanation. Adding the fragment makes it show the dialog and ask. The fragment's result handler
 * dismisses the dialog, removes the fragment, then answers.
 */
package com.evtanix.znkflib.support.lifecycle.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Runtime permissions. A request goes through a hidden Fragment added to the Activity, so the
 * answer comes back here and not to the host Activity; an explanation with the given title and
 * message stays on screen while the system asks.
 */
public class PermissionManager {

    public static final String FRAGMENT_TAG = "znkf_permission_request";

    public static boolean checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An already granted permission is answered at once, without any dialog. The context must be
     * an Activity.
     */
    public static void requestPrivacyPermission(Context context, String permission, String title, String message,
                                                IPermissionResult result) {
        if (checkSelfPermission(context, permission)) {
            result.granted();
            return;
        }
        // Throws ClassCastException when the context is not an Activity.
        Activity activity = (Activity) context;
        RequestFragment fragment = new RequestFragment();
        fragment.permission = permission;
        fragment.result = result;
        fragment.explanation = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setCancelable(false).create();
        FragmentManager manager = activity.getFragmentManager();
        // Each request adds its own fragment under the same tag, so the tag does not single out
        // one request.
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        // Executes the add now, so the fragment is attached during this call rather than on a
        // later frame.
        manager.executePendingTransactions();
    }

    /**
     * Asks once when added, answers the caller and removes itself.
     */
    public static class RequestFragment extends Fragment {
        /**
         * Lets onRequestPermissionsResult ignore answers to other requests.
         */
        public static final int REQUEST_CODE = 0x5a4b;
        /**
         * These are handed over through fields rather than arguments, so a fragment recreated by
         * the system has them null; onCreate checks result for that case.
         */
        public String permission;
        public IPermissionResult result;
        public Dialog explanation;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (result == null) {
                // Recreated by the system after a configuration change: the caller is gone.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            explanation.show();
            // Fragment.requestPermissions sends the answer to this fragment's own
            // onRequestPermissionsResult.
            requestPermissions(new String[]{permission}, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || result == null) {
                return;
            }
            explanation.dismiss();
            IPermissionResult callback = result;
            // Cleared before calling out, so a repeated result is ignored.
            result = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // After a real denial, a false rationale means asking again is blocked, so forever is
            // true. A first plain denial gives a true rationale, so forever is false.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.granted();
            } else {
                // Empty results mean the request was cancelled, which is no lasting refusal.
                callback.deny(grantResults.length > 0 && !shouldShowRequestPermissionRationale(permission));
            }
        }
    }
}
