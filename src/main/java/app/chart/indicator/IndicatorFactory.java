/*
 * Maps an indicator name to a model, creating a new instance on each call. Names must match
 * exactly, case included, and any other name yields null.
 */
package app.chart.indicator;

import com.talvirex.sdk.view.chart.eno.model.Model_FS;
import com.talvirex.sdk.view.chart.eno.model.Model_KX;
import com.talvirex.sdk.view.chart.eno.model.Model_TOWER;

/**
 * 指标的工厂类
 */
public class IndicatorFactory {

    /**
     * Callers must check the result, because an unknown name reaches the default branch and
     * returns null.
     */
    public static BaseIndicatorModel create(String name) {

        BaseIndicatorModel result = null;

        // A null name throws NullPointerException here, since Java does so when a switch is on a
        // null String.
        switch (name) {
            case "BS":
                result = new BsMarkerModel();
                break;
            case "TOWER":
                result = new Model_TOWER();
                break;
            // "KX" gives the plain Model_KX, not KxFillModel.
            case "KX":
                result = new Model_KX();
                break;
            case "FS":
                result = new Model_FS();
                break;
            case "FS_CJL":
                result = new FsCjlModel();
                break;
            case "USA_KX":
                result = new UsaKxModel();
                break;
            case "CJL":
                result = new CjlBarModel();
                break;
            case "MA":
                result = new MaModel();
                break;
            case "BOLL":
                result = new BollModel();
                break;
            case "KDJ":
                result = new KdjModel();
                break;
            case "RSI":
                result = new RsiModel();
                break;
            case "WR":
                result = new WrModel();
                break;
            case "MACD":
                result = new MacdModel();
                break;
            case "DMA":
                result = new DmaModel();
                break;
            case "CCI":
                result = new CciModel();
                break;
            case "SAR":
                result = new SarModel();
                break;
            case "AROON":
                result = new AroonModel();
                break;
            case "DEMO":
                result = new DemoModel();
                break;

            default:
                break;
        }
        return result;
    }
}
