/*
 * Models an indicator whose series come entirely from data rather than from a formula: setKey
 * picks the data block, clear drops the old series before a new block, and refresh rebuilds the
 * chart after setSeriesList.
 */
package indicator;

import java.util.ArrayList;

import app.chart.data.ChartSeriesConfig;
import app.chart.indicator.BaseIndicatorModel;

/**
 * An indicator whose series are described and filled by the "USE<key>" block of the K-line data
 * (ChartDataParser.fillTechnicalIndicators). It starts with no series. The parser finds the block
 * by getName(), which is the key; the header shows the display name set with setName.
 */
public class TechnicalIndicatorModel extends BaseIndicatorModel {
    public String key;
    /** Null until the first data block has built the series. */
    public ArrayList<ChartSeriesConfig> configs;

    /**
     * Empty because there is nothing to compute ahead of time; the series exist only once data
     * arrives.
     */
    @Override
    public void prepare() {
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getName() {
        // Null until setKey is called.
        return key;
    }

    public ArrayList<ChartSeriesConfig> getConfigs() {
        return configs;
    }

    public void setConfigs(ArrayList<ChartSeriesConfig> configs) {
        this.configs = configs;
    }

    /** Drops the series and header texts; the list is null, not empty, until new series come. */
    public void clear() {
        setSeriesList(null);
        getLabels().clear();
    }

    /** Rebuilds the chart series after setSeriesList. */
    public void refresh() {
        initSeries();
    }
}
