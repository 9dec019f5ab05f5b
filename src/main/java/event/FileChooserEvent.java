/*
 * Holds two callbacks in final fields: one takes an array of Uris, the other a single Uri.
 */
package event;

import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * The page asked for files; the chosen ones go back through one of the callbacks.
 */
public class FileChooserEvent {

    public final ValueCallback<Uri[]> fileCallback;
    public final ValueCallback<Uri> singleFileCallback;

    public FileChooserEvent(ValueCallback<Uri[]> fileCallback, ValueCallback<Uri> singleFileCallback) {
        this.fileCallback = fileCallback;
        this.singleFileCallback = singleFileCallback;
    }
}
