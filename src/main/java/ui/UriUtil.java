/*
 * Resolves a picked Uri to a path that can be opened as a file. A file Uri is used as it is. For a
 * content Uri the provider is queried for a readable data-column path; when there is none, the
 * content is copied into a fixed cache subfolder. The query and the copy fail separately, so a
 * failed query still lets the copy run under the fallback name.
 */
package ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked Uri into a path that can be read as a file.
 */
public class UriUtil {

    /**
     * A file Uri gives its path; a content Uri gives its media path when the provider has one,
     * else a copy of its content in the cache folder under its display name. Null when the
     * content can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // This fallback name is kept when the provider gives no display name or the query throws.
        String name = "upload";
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // A path in the data column that this app can't read falls through to the copy
                // below.
                if (data >= 0 && cursor.getString(data) != null && new File(cursor.getString(data)).canRead()) {
                    return cursor.getString(data);
                }
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0 && cursor.getString(display) != null) {
                    // getName keeps only the last segment, so a display name such as "a/b.jpg"
                    // becomes "b.jpg" and the copy stays inside the upload folder.
                    name = new File(cursor.getString(display)).getName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every copy with a given name goes to the same file, so a later pick with the same
        // display name overwrites the earlier copy.
        File copy = new File(new File(context.getCacheDir(), "znkf_upload"), name);
        copy.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return copy.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
