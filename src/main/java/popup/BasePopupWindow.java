/*
 * Declares the shortcut panel's two operations; subclasses supply the layout and the way entries
 * are drawn.
 */
package popup;

import android.widget.PopupWindow;

import java.util.List;

import model.ShortcutEntry;

/**
 * The shortcut panel of the chat screen: it is handed the shortcuts, then shown or hidden.
 */
public abstract class BasePopupWindow extends PopupWindow {

    public abstract void setVisible(boolean show);

    public abstract void updateEntries(List<ShortcutEntry> entries);
}
