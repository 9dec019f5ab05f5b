package ui;

/**
 * File names taken from URLs.
 */
public class FileNameUtils {

    /**
     * The last path segment of the URL without its suffix, query or fragment:
     * "http://h/d/report.pdf?x=1" gives "report".
     */
    public static String getNameFromUrl(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        end = path.indexOf('#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
