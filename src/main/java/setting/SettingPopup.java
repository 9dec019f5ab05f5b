/*
 * Shows a popup with the sound switch at the top of the anchor's window. show re-reads AppConfig
 * on every opening and only then wires the listener that saves each toggle and posts it on the
 * bus. Each opening therefore starts from the stored value.
 */
package setting;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;

import config.AppConfig;
import event.BooleanEvent;

/**
 * Settings: the sound switch (answers read aloud). Its state is kept in AppConfig and each change
 * is posted as a BooleanEvent on "setting_switch_sound", which tells the page.
 */
public class SettingPopup extends SettingPopupBase {

    public final View anchor;
    public final Switch soundSwitch;

    public SettingPopup(View anchor) {
        super(anchor.getContext());
        this.anchor = anchor;
        // Inflated without a parent, so the root's own layout attributes are ignored and the size
        // comes from setWidth and setHeight below.
        View contentView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.znkf_layout_setting, null);
        soundSwitch = contentView.findViewById(R.id.sw_sound);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent background drawable. On older Android versions a PopupWindow needs a
        // background for outside touches to dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.ZnkfSettingAnimation);
    }

    @Override
    public void show() {
        // Detach the listener before restoring the saved state. Otherwise setChecked would fire it
        // and write and post the unchanged value again.
        soundSwitch.setOnCheckedChangeListener(null);
        soundSwitch.setChecked(AppConfig.getInstance().getSoundSwitch());
        soundSwitch.setOnCheckedChangeListener((button, checked) -> {
            AppConfig.getInstance().setSoundSwitch(checked);
            VoiceAssistantBus.getDefault().post(new BooleanEvent(checked), "setting_switch_sound");
        });
        // Gravity.TOP with no offset pins the popup to the top of the window that holds the
        // anchor.
        showAtLocation(anchor, Gravity.TOP, 0, 0);
    }
}
