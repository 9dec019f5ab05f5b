/*
 * An abstract popup for sub-tags; subclasses build the view and decide how show fills it.
 */
package secondary;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

import model.BottomTag;

/**
 * Popup that lists the sub-tags of a bottom tag.
 */
public abstract class SecondaryPopupBase extends PopupWindow {

    /**
     * Passes the context straight to PopupWindow and leaves the content view to the subclass.
     */
    public SecondaryPopupBase(Context context) {
        super(context);
    }

    /** Shows the sub-tags of tags.get(position) over the bottom of the anchor's window. */
    public abstract void show(View anchor, List<BottomTag> tags, int position);
}
