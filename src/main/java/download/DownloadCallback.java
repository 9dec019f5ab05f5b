/*
 * Listener for a DownloadManager run. Any number of onProgress calls precede the single onFinish,
 * onStop or onError that ends the run, and all of them come on the worker thread.
 */
package download;

import com.evtanix.znkflib.util.download.FileInfo;

/**
 * What a download reports, from the download thread.
 */
public interface DownloadCallback {

    /**
     * By this call, info's size has been set to the number of bytes written.
     */
    void onFinish(FileInfo info);

    /**
     * The download was stopped before its end, by {@link DownloadManager#release()}.
     */
    void onStop(boolean retry);

    /**
     * store is the path being written; total is -1 when the server sends no length.
     */
    void onProgress(String store, boolean reDown, long total, long load);

    /**
     * errType is {@link DownloadManager#ERROR_NETWORK} or {@link DownloadManager#ERROR_FILE}.
     */
    void onError(int errType, FileInfo info);
}
