/*
 * Copies an image file's bytes into a new MediaStore image row and returns that row's Uri. It
 * checks the file first, then inserts a row named after the file, then streams the file into it.
 * Any failure after the insert removes the row again, so a failed save leaves no empty entry
 * behind.
 */
package ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Copies a local image file into the device's picture gallery (MediaStore).
 */
public class ImageSaver {

    /** Returns the gallery entry, or null when the file is missing or cannot be copied. */
    public static Uri saveImage(Activity activity, String path) {
        // A null activity, an empty path, or a path that is not a regular file ends here, before
        // any row is made.
        if (activity == null || TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        File file = new File(path);
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // guessContentTypeFromName goes by the file name alone, so a name it doesn't know, such as
        // "shot.xyz", gives null and the row is labelled image/png.
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType == null ? "image/png" : mimeType);
        ContentResolver resolver = activity.getContentResolver();
        // A null Uri means the provider made no row, so nothing was written and nothing needs
        // removing.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The row exists but may hold only part of the bytes, so it is deleted before
            // returning null.
            resolver.delete(uri, null, null);
            return null;
        }
        return uri;
    }
}
