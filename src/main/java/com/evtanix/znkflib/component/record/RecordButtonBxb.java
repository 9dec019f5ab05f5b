/*
 * Single-tap record button. A press checks the network and then asks for the RECORD_AUDIO
 * permission through PermissionManager, and each release posts voice_one_click. It keeps no state
 * between events, so the release event is posted whether or not the press got past the network
 * check.
 */
package com.evtanix.znkflib.component.record;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import ui.DisplayUtils;
import ui.PermissionDialogs;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.support.lifecycle.permission.IPermissionResult;
import com.evtanix.znkflib.support.lifecycle.permission.PermissionManager;

import config.AppConfig;

import event.BackEvent;

public class RecordButtonBxb extends BaseRecordButton {

    public RecordButtonBxb(Context context) {
        this(context, null);
    }

    public RecordButtonBxb(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButtonBxb(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Being clickable makes super.onTouchEvent claim ACTION_DOWN, so ACTION_UP is delivered to
        // this view.
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With no network the toast is shown and the permission step is skipped, but
                // ACTION_UP below still posts its event.
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), getResources().getString(R.string.znkf_no_network_avail),
                            Toast.LENGTH_SHORT).show();
                    break;
                }

                // granted does nothing, so granting access starts nothing by itself. The release
                // still posts voice_one_click as usual.
                IPermissionResult permissionResult = new IPermissionResult() {
                    @Override
                    public void granted() {
                    }

                    @Override
                    public void deny(boolean never) {
                        // Only a permanent denial shows the two-button dialog, with the app name
                        // filled into the permission tip. Its cancel button dismisses the dialog,
                        // and its other button calls DisplayUtils.openAppSettings.
                        if (never) {
                            final Dialog dialog = PermissionDialogs.createTwoButtonDialog(getContext(),
                                    "\u6e29\u99a8\u63d0\u793a",
                                    String.format(getContext().getResources().getString(R.string.znkf_permission_tip),
                                            AppConfig.getInstance().getAppName()),
                                    "\u53d6\u6d88",
                                    "\u53bb\u8bbe\u7f6e", false);
                            Button cancelBtn = dialog.findViewById(R.id.cancel_btn);
                            cancelBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            Button okBtn = dialog.findViewById(R.id.ok_btn);
                            okBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DisplayUtils.openAppSettings(getContext());
                                }
                            });

                            dialog.show();
                        }

                    }
                };

                // Requested on every press. No checkSelfPermission call comes before it in this
                // class.
                PermissionManager.requestPrivacyPermission(getContext(), Manifest.permission.RECORD_AUDIO,
                        "\u6388\u6743\u901a\u77e5",
                        getContext().getResources().getString(R.string.znkf_permission_dialog_audio), permissionResult);
                break;

            // ACTION_CANCEL has no branch, so a cancelled gesture posts nothing.
            case MotionEvent.ACTION_UP:
                VoiceAssistantBus.getDefault().post(BackEvent.INSTANCE, new String[]{"voice_one_click"});
                break;
        }
        // Returned so the Button keeps its pressed-state handling.
        return super.onTouchEvent(event);
    }
}
