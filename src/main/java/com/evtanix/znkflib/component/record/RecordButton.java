/*
 * Press-and-hold record button. ACTION_DOWN checks the network and the RECORD_AUDIO permission,
 * then schedules startRunnable 100 ms later. Recording starts, and voice_start_pressing is posted,
 * only once that runnable runs. While recording, each move reports whether the finger is inside
 * the widened hit area, and the release posts voice_touch_up carrying the last verdict. A release
 * before the 100 ms pass cancels the start, so a quick tap posts nothing.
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

public class RecordButton extends BaseRecordButton {
    public boolean released;

    public Runnable startRunnable;

    public boolean recording;

    /**
     * Last inside/outside verdict from isTouchInside. It is sent with voice_touch_up and then
     * cleared.
     */
    public boolean valid;

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Being clickable makes super.onTouchEvent return true on ACTION_DOWN, which keeps the
        // later MOVE and UP events of the gesture coming to this view.
        setClickable(true);
        startRunnable = new Runnable() {
            @Override
            public void run() {
                VoiceAssistantBus.getDefault().post(BackEvent.INSTANCE, new String[]{"voice_start_pressing"});
                recording = true;
            }
        };
    }

    // Allows 30dp of slack above and below the button.
    public final boolean isTouchInside(float x, float y) {
        // There is no horizontal slack. x is in view coordinates, so a finger just past either
        // side edge is already outside.
        if (x < 0 || x > getWidth()) {
            return false;
        }
        // At density 2 the offset is 60px, so on a 100px-tall button any y from -60 to 160 counts
        // as inside.
        int offset = DisplayUtils.dp(getContext(), 30.0F);
        if (y < -offset || y > getHeight() + offset) {
            return false;
        }
        return true;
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
                released = false;
                // Without a network only a toast is shown and nothing is scheduled, so the
                // matching ACTION_UP finds recording false.
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), getResources().getString(R.string.znkf_no_network_avail),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!released && !PermissionManager.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                    // granted is empty, so after the user allows access a new press is needed to
                    // start recording.
                    IPermissionResult permissionResult = new IPermissionResult() {
                        @Override
                        public void granted() {
                        }

                        @Override
                        public void deny(boolean never) {
                            // Only a permanent denial shows the settings dialog. An ordinary
                            // denial shows nothing.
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
                    valid = true;
                    // The 100 ms delay separates a very short tap from a hold; the ACTION_UP
                    // branch cancels the start if the finger lifts sooner.
                    postDelayed(startRunnable, 100L);
                    setBackgroundResource(R.drawable.znkf_record_btn_gradient_press);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves before recording starts are ignored, so valid keeps the true set on
                // ACTION_DOWN until the first check.
                if (!recording) {
                    break;
                }
                if (isTouchInside(touchX, touchY)) {
                    // Posted on every move event, not only when the verdict changes.
                    VoiceAssistantBus.getDefault().post(BackEvent.INSTANCE, new String[]{"voice_press_valid"});
                    valid = true;
                } else {
                    VoiceAssistantBus.getDefault().post(BackEvent.INSTANCE, new String[]{"voice_press_invalid"});
                    valid = false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture is handled like a release and still reports the current valid
            // value.
            case MotionEvent.ACTION_UP:
                released = true;
                setBackgroundResource(R.drawable.znkf_record_btn_gradient);
                if (!recording) {
                    removeCallbacks(startRunnable);
                } else {
                    VoiceAssistantBus.getDefault().post(new BooleanEvent(valid), new String[]{"voice_touch_up"});
                    recording = false;
                    // Both flags are cleared so the next gesture starts from an idle state.
                    valid = false;
                }
                break;
        }
        // Passing the event on keeps the Button's own pressed-state and click handling.
        return super.onTouchEvent(event);
    }
}
