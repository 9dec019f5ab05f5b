/*
 * Holds one series' settings in public fields with plain accessors, so code may change them either
 * way.
 */
package app.chart.data;

import series.ChartSeries;

/**
 * How one series of a "USE<NAME>" indicator is read and shown: its type (1 line ... 9 filled
 * line), colour, header label, the row fields it reads (key, and key2 for two-value types) and
 * the series it fills.
 */
public class ChartSeriesConfig extends KeyValueItem {
    /**
     * type and color are 0 until set.
     */
    public int type;
    public int color;
    public String key2;
    /**
     * Null until set.
     */
    public ChartSeries series;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getKey2() {
        return key2;
    }

    public void setKey2(String key2) {
        this.key2 = key2;
    }

    public ChartSeries getSeries() {
        return series;
    }

    public void setSeries(ChartSeries series) {
        this.series = series;
    }
}
