/*
 * Checks PermissionDialogs' two ways to build a CommonDialog. The factory fills the message and
 * button texts, hides the title view and returns null without a message. The Builder's OK listener
 * receives the dialog, and the dialog closes after the click.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtanix.znkflib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dialog.CommonDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogsTest {

    /**
     * A fully set-up activity, so the dialogs have a window to attach to and can actually show.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void twoButtonDialogCarriesItsTextsAndLeavesTheButtonsToTheCaller() {
        // The title text is passed, yet its view is expected to be GONE. The fourth text goes to
        // the cancel button and the fifth to the ok button.
        CommonDialog dialog = PermissionDialogs.createTwoButtonDialog(activity, "Notice", "Allow the camera",
                "Cancel", "Settings", true);
        assertEquals("Allow the camera", ((TextView) dialog.findViewById(R.id.prompt_content)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_title).getVisibility());
        Button ok = dialog.findViewById(R.id.ok_btn);
        assertEquals("Settings", ok.getText().toString());
        assertEquals("Cancel", ((Button) dialog.findViewById(R.id.cancel_btn)).getText().toString());

        // With a null message and false as the last argument, no dialog is built at all.
        assertNull(PermissionDialogs.createTwoButtonDialog(activity, "Notice", null, "Cancel", "Settings", false));
    }

    @Test
    public void builtDialogCallsTheListenerThenCloses() {
        // A one-element array, so the lambda can store the dialog it was handed.
        Dialog[] clicked = new Dialog[1];
        CommonDialog dialog = new PermissionDialogs.Builder(activity).setTitle("Storage").setMessage("Needed to send files")
                .setOkListener((v, d) -> clicked[0] = d).create();
        // Shown first, so isShowing can prove that the click is what dismisses it.
        dialog.show();
        Button ok = dialog.findViewById(R.id.ok_btn);
        // Empty button texts fall back to the library's own.
        assertEquals(activity.getString(R.string.znkf_button_ok), ok.getText().toString());
        assertEquals("Needed to send files", ((TextView) dialog.findViewById(R.id.prompt_content)).getText().toString());
        assertTrue(dialog.isShowing());

        // performClick runs the listener at once. It must receive this same dialog, and the dialog
        // must be closed afterwards.
        ok.performClick();
        assertSame(dialog, clicked[0]);
        assertFalse(dialog.isShowing());
    }
}
