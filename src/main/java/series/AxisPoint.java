/*
 * Orders axis keys for sorting: compareTo splits each key with date and minute, compares the dates
 * as text, then the minutes by length and only then by text. A key shorter than 8 characters
 * counts as a bare minute with an empty date, so it sorts before any dated key.
 */
package series;

/**
 * One entry of the time axis: the key (date, or date and minute) that series points are stored
 * under: "yyyyMMdd", "yyyyMMdd" + minute ("20240102930") or a minute alone ("930"). The minute
 * has no leading zero, so keys order by date, then by the minute's length and text: 930 before
 * 1000.
 */
public class AxisPoint implements Comparable<AxisPoint> {
    public String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The entry as log text. */
    public String describe() {
        return "AxisPoint{key=" + key + "}";
    }

    @Override
    public int compareTo(AxisPoint other) {
        // Both keys must be non-null. The 8-character yyyyMMdd dates compare as text, which
        // matches calendar order because they have a fixed width.
        int date = date(key).compareTo(date(other.key));
        if (date != 0) {
            return date;
        }
        String time = minute(key), otherTime = minute(other.key);
        if (time.length() != otherTime.length()) {
            return time.length() - otherTime.length();
        }
        return time.compareTo(otherTime);
    }

    public static String date(String key) {
        return key.length() >= 8 ? key.substring(0, 8) : "";
    }

    public static String minute(String key) {
        return key.length() >= 8 ? key.substring(8) : key;
    }
}
