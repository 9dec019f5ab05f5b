/*
 * Singleton that queues download requests on one worker thread, so each run starts only after the
 * previous one ends; the caller's callback is called on that thread. Each run streams the HTTP
 * body into the target path plus ".part". release marks the instance stopped, interrupts the
 * worker and drops the instance, so the next getInstance starts over.
 */
package download;

import com.evtanix.znkflib.util.download.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files one after another on its own thread. The file is written beside its target
 * and renamed when complete, so a finished file is never partial.
 */
public class DownloadManager {

    /** The server could not be reached or did not answer 200. */
    public static final int ERROR_NETWORK = 1;
    /** The answer could not be read to its end or the file could not be written. */
    public static final int ERROR_FILE = 2;

    /**
     * volatile for the double-checked lock in getInstance; release also clears it under the class
     * lock.
     */
    private static volatile DownloadManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Read by the worker on every chunk, so release stops a running download between two reads.
     */
    private volatile boolean released;

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stops the running download (its callback gets onStop) and drops the queued ones.
     */
    public static void release() {
        synchronized (DownloadManager.class) {
            if (instance != null) {
                instance.released = true;
                // shutdownNow discards queued tasks without running them, so their callbacks are
                // never called.
                instance.executor.shutdownNow();
                instance = null;
            }
        }
    }

    public void download(FileInfo info, DownloadCallback callback) {
        executor.execute(() -> run(info, callback));
    }

    private void run(FileInfo info, DownloadCallback callback) {
        File target = new File(info.getFullPath());
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        // Stays ERROR_NETWORK until a 200 arrives, so a failure while connecting or reading the
        // status is reported as a network error and any later failure as a file error.
        int errType = ERROR_NETWORK;
        try {
            connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                callback.onError(ERROR_NETWORK, info);
                return;
            }
            errType = ERROR_FILE;
            // -1 when the server gives no length; it is passed on to onProgress as it is.
            long total = connection.getContentLengthLong();
            long load = 0;
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int len;
                // Each read returns at most 8192 bytes, so a 20000-byte body gives at least three
                // progress calls, the last with load 20000.
                while ((len = in.read(buffer)) != -1) {
                    if (released) {
                        // Closed before delete so that the file is not held open; the try
                        // statement closes it again on return.
                        out.close();
                        part.delete();
                        callback.onStop(false);
                        return;
                    }
                    out.write(buffer, 0, len);
                    load += len;
                    callback.onProgress(target.getPath(), false, total, load);
                }
            }
            // Runs after the streams are closed. A failed rename goes through the catch, which
            // deletes the .part file and reports ERROR_FILE.
            if (!part.renameTo(target)) {
                throw new IOException("cannot rename " + part + " to " + target);
            }
            // size is the number of bytes actually written, not the length the server announced.
            info.setSize(load);
            callback.onFinish(info);
        } catch (IOException e) {
            e.printStackTrace();
            part.delete();
            callback.onError(errType, info);
        } finally {
            // Disconnect runs on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
