/*
 * Derives a display name from a URL by trimming the query, fragment, directories and suffix in
 * turn.
 */
package ui;

/**
 * File names taken from URLs.
 */
public class FileNameUtils {

    /**
     * The last path segment of the file the URL names, without its suffix, query or fragment:
     * "http://h/d/report.pdf?x=1" gives "report". A URL that carries its file in the query's
     * "url=" parameter, as the download URLs do, is named after that file:
     * "http://h/file/download?url=2/call-notes.txt" gives "call-notes".
     */
    public static String getNameFromUrl(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int end = path.indexOf('?');
        if (end >= 0) {
            // "url=" is searched for only after the '?', and its value runs up to the next '&'.
            int param = path.indexOf("url=", end);
            path = param < 0 ? path.substring(0, end) : path.substring(param + 4).split("&")[0];
        }
        end = path.indexOf('#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        // Without a slash, lastIndexOf returns -1 and the whole string is kept; a trailing slash
        // gives "".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name whose only dot is its first character whole, such as ".env";
        // "a.tar.gz" gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
