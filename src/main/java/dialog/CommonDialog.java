/*
 * Only passes the context and theme resource id to Dialog; all content and behavior come from
 * outside.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The library's dialog; its builders set the content view and the callers wire its buttons.
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
