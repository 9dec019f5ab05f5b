/*
 * Record button that tells taps, double taps and holds apart. A press with network and
 * RECORD_AUDIO permission sets pressPending and schedules startRunnable 100 ms later. If the
 * runnable runs, the press becomes a recording announced by voice_start_pressing, and the release
 * then posts voice_touch_up. A release while still pending cancels the start and posts
 * voice_one_click, and a following press while pressPending is still set posts voice_double_click
 * instead. reset cancels these in-progress states.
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
import event.BooleanEvent;

public class RecordButtonThs extends BaseRecordButton {

    /**
     * Set on a granted press, and cleared by startRunnable, a double-click press or reset. A quick
     * release leaves it set.
     */
    public boolean pressPending;

    public Runnable startRunnable;

    /**
     * True from the moment startRunnable runs until the release or reset.
     */
    public boolean recording;

    public boolean released;

    public RecordButtonThs(Context context) {
        this(context, null);
    }

    public RecordButtonThs(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButtonThs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        startRunnable = new Runnable() {
            @Override
            public void run() {
                VoiceAssistantBus.getDefault().post(BackEvent.INSTANCE, new String[]{"voice_start_pressing"});
                recording = true;
                // Clearing the pending flag here makes the later release take the recording
                // branch.
                pressPending = false;
            }
        };
    }

    @Override
    public void reset() {
        super.reset();
        pressPending = false;
        recording = false;
        // Cancelling the scheduled start keeps a pending press from turning into a recording. No
        // voice_touch_up is posted for an interrupted recording.
        removeCallbacks(startRunnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        int action = event.getAction();
        float touchX = event.getX();
        float touchY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A second press while the first one is still pending counts as a double click.
                if (pressPending) {
                    VoiceAssistantBus.getDefault().post(BackEvent.INSTANCE, new String[]{"voice_double_click"});
                    // The flag is cleared and nothing is scheduled, so the release of this second
                    // press finds neither flag set and posts nothing.
                    pressPending = false;
                } else {
                    // The network check applies only to a first press, so a double click is
                    // reported even offline.
                    if (!DisplayUtils.isNetworkAvailable(getContext())) {
                        Toast.makeText(getContext(), getResources().getString(R.string.znkf_no_network_avail),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    released = false;
                    // Without RECORD_AUDIO the press only triggers the request. granted is empty,
                    // so recording needs a new press.
                    if (!PermissionManager.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                        IPermissionResult permissionResult = new IPermissionResult() {
                            @Override
                            public void granted() {
                            }

                            @Override
                            public void deny(boolean never) {
                                // A permanent denial opens the two-button dialog. Its buttons
                                // either dismiss it or call DisplayUtils.openAppSettings.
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

                        PermissionManager.requestPrivacyPermission(getContext(), Manifest.permission.RECORD_AUDIO,
                                "\u6388\u6743\u901a\u77e5",
                                getContext().getResources().getString(R.string.znkf_permission_dialog_audio), permissionResult);

                    } else {
                        pressPending = true;
                        // 100 ms is the window in which a release counts as a tap instead of a
                        // hold.
                        postDelayed(startRunnable, 100L);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                released = true;
                // Released within 100 ms, so the start is cancelled and a tap is reported.
                // pressPending stays set, so the next press, however much later, is reported as a
                // double click unless reset runs first.
                if (pressPending) {
                    removeCallbacks(startRunnable);
                    VoiceAssistantBus.getDefault().post(BackEvent.INSTANCE, new String[]{"voice_one_click"});
                } else if (recording) {
                    // This button always reports the release as valid, because it tracks no finger
                    // position.
                    VoiceAssistantBus.getDefault().post(new BooleanEvent(true), new String[]{"voice_touch_up"});
                    recording = false;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
