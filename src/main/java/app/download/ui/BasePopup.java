/*
 * Base for popups that both show and hide through one toggle call.
 */
package app.download.ui;

import android.widget.PopupWindow;

public abstract class BasePopup extends PopupWindow {

    public abstract void toggle();
}
