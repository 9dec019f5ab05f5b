/*
 * Holds one download: the url, folder and file name are fixed at construction, and a mutable size
 * is set later by setSize.
 */
package com.evtanix.znkflib.util.download;

import java.io.File;

import model.RemoteFileInfo;

/**
 * One download: where the file comes from and where it is stored.
 */
public class FileInfo {

    private final String url;
    private final String dirPath;
    private final String fileName;
    private long size;

    public FileInfo(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The folder the file is stored in.
     */
    public String getFilePath() {
        return dirPath;
    }

    public String getFullPath() {
        // Joins folder and name with the platform separator; for example, "dl" and "a.pdf" give
        // "dl/a.pdf".
        return new File(dirPath, fileName).getPath();
    }

    /**
     * The downloaded size in bytes; 0 until the download finishes.
     */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * The size as the file info shows it, e.g. "1.5KB".
     */
    public String formatSize() {
        // Reuses RemoteFileInfo's size text by setting its length and reading the formatted size
        // back.
        RemoteFileInfo info = new RemoteFileInfo();
        info.setFileLength(size);
        return info.getFileSize();
    }
}
