/*
 * Holds a key, a display label, a string value and an int index through plain getters and setters,
 * with no validation or logic.
 */
package app.chart.data;

/**
 * K,V元组
 */

public class KeyValueItem {

    /**
     * key
     */
    public String key;

    /**
     * label
     */
    public String label;

    /**
     * value
     */
    public String value;

    /**
     * Defaults to 0 until setIndex is called.
     */
    public int index;


    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public int getIndex() {
        return index;
    }

    public String getKey() {
        return key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
