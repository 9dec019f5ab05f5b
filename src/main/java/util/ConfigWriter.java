/*
 * Writes one key=value line per call to a private file in the app's files folder. The file is
 * opened in append mode each time, so earlier lines are kept and a repeated key appears once per
 * write.
 */
package util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Appends "key=value" lines to a file in the app's files folder.
 */
public class ConfigWriter {
    public final Context context;
    public final String fileName;

    public ConfigWriter(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    public void write(String key, String value) {
        // Open and write failures are logged and not rethrown, so write never fails for the
        // caller.
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_APPEND)) {
            out.write((key + "=" + value + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
