/*
 * Keeps a file's name and byte length, and works out the display size and suffix from them on each
 * call.
 */
package model;

import java.util.Locale;

/**
 * A file offered for download: its original name, its size and its suffix.
 */
public class RemoteFileInfo {

    private String fileOriginalName;
    private long fileLength;

    public void setFileOriginalName(String fileOriginalName) {
        this.fileOriginalName = fileOriginalName;
    }

    public String getFileName() {
        return fileOriginalName;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    /** The size for display, e.g. "512B", "1.5KB", "2.0MB". */
    public String getFileSize() {
        if (fileLength < 1024) {
            // Below 1024 bytes the raw count is shown, with no decimals.
            return fileLength + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = fileLength / 1024.0;
        int unit = 0;
        // Divides while the size is at least 1024 and a larger unit exists, stopping at GB:
        // 5497558138880 bytes gives "5120.0GB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps "." as the decimal separator.
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }

    /** The suffix with its dot, e.g. ".pdf"; "" when the name has none. */
    public String getSuffix() {
        if (fileOriginalName == null || fileOriginalName.lastIndexOf('.') < 0) {
            return "";
        }
        // Cuts at the last dot: "a.tar.gz" gives ".gz", and ".bashrc" gives the whole name.
        return fileOriginalName.substring(fileOriginalName.lastIndexOf('.'));
    }
}
