/*
 * A plain holder whose fields are public and can also be reached through getters and setters.
 */
package model;

/**
 * A point picked on a chart: its value and the time-axis key (label) it sits at.
 */
public class ValuePoint {
    public double value;
    public String label;

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** A point that was selected on the chart. */
    public static class Selection {
    }
}
