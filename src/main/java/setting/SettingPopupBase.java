/*
 * Abstract PopupWindow base: subclasses build their content in the constructor and open it with
 * show.
 */
package setting;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * The chat screen's settings popup, opened from the title bar's settings button.
 */
public abstract class SettingPopupBase extends PopupWindow {

    public SettingPopupBase(Context context) {
        super(context);
    }

    public abstract void show();
}
