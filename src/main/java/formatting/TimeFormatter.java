/*
 * Chooses the layout by key length: under 8 is a bare minute, exactly 8 is a date, and longer is a
 * date followed by a minute.
 */
package formatting;

/**
 * Time-axis keys as display text: "930" gives "9:30", "20240102" gives "2024-01-02" and
 * "20240102930" gives "01-02 9:30".
 */
public class TimeFormatter {

    public static String format(String key) {
        // Null gives "" here, but minute called directly with null throws.
        if (key == null) {
            return "";
        }
        if (key.length() < 8) {
            return minute(key);
        }
        String date = key.substring(0, 8);
        if (key.length() == 8) {
            return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
        }
        // The year is dropped when a minute follows: "202401021500" gives "01-02 15:00".
        return date.substring(4, 6) + "-" + date.substring(6) + " " + minute(key.substring(8));
    }

    /** "930" gives "9:30"; fewer than three digits are minutes after midnight's hour 0. */
    public static String minute(String hhmm) {
        if (hhmm.length() < 3) {
            return "0:" + (hhmm.length() < 2 ? "0" : "") + hhmm;
        }
        // The last two characters are the minutes and the rest the hour: "1500" gives "15:00".
        return hhmm.substring(0, hhmm.length() - 2) + ":" + hhmm.substring(hhmm.length() - 2);
    }
}
