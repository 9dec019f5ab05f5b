/*
 * Builds the Y scale labels of an intraday price chart from the primary series' own range. The
 * series maximum and minimum become the fixed axis bounds, and a dashed label is added at each
 * bound and at evenly spaced steps between them. Each label reads price|percent, where the percent
 * is the rise from the minimum.
 */
package app.chart.indicator;

import com.talvirex.sdk.view.chart.core.model.Label;
import com.talvirex.sdk.view.chart.eno.model.Model_FS;

import log.AppLog;
import app.chart.style.ChartStyle;
import formatting.DecimalFormats;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FsScaleModel extends Model_FS {

    @Override
    public void setRange(double pMid, double pMax,
                         double pMin) {

        DecimalFormat priceFormat = DecimalFormats.of(ChartStyle.lineWidth);
        DecimalFormat percentFormat = DecimalFormats.of(2);
        ArrayList<Double> valueList = new ArrayList<Double>();
        double yAxisMax = getPrimarySeries().getMaxValue(); // 最大值
        double yAxisMin = getPrimarySeries().getMinValue(); // 最小值
        this.setFixedMax(yAxisMax);
        this.setFixedMin(yAxisMin);
        AppLog.debug("最大值" + yAxisMax + "最小值" + yAxisMin);
        valueList.add(yAxisMax); // y轴顶部
        valueList.add(yAxisMin); // y轴底部
        // With max 11, min 10 and scaleSteps 4, stepY is 0.25 and labels go at 11, 10, 10.25, 10.5
        // and 10.75.
        double stepY = (yAxisMax - yAxisMin) / (scaleSteps);
        for (int i = 1; i < scaleSteps; i++) {
            valueList.add(stepY * i + yAxisMin);
        }
        String value = null;
        for (int i = 0; i < valueList.size(); i++) {
            Double val = valueList.get(i);
            // The percent is measured from the minimum, so 11 against 10 gives 10.00%. A minimum
            // of 0 divides by zero in double arithmetic and does not throw.
            String percent = percentFormat.format((val - yAxisMin) / (yAxisMin) * 100)
                    + "%";
            value = priceFormat.format(val) + "|" + percent;
            Label valueLabel = new Label(value);
            valueLabel.setDashPattern(ChartStyle.highlightDashPattern); // label边框虚线效果
            valueLabel.setLineColor(ChartStyle.tickColor); // 刻度线颜色
            valueLabel.setLineWidth(ChartStyle.fontSize);
            valueLabel.setTextColor(ChartStyle.labelColor);
            valueLabel.setPosition(val);
            valueLabel.setType(Label.Type.scale);
            valueLabel.setShowLine(true);
            getRenderer().addScaleLabel(valueLabel);
        }
    }

}
