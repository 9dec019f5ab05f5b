package app.chart.indicator;

import android.graphics.Paint;

import com.talvirex.sdk.view.chart.eno.model.Model_KX;

public class KxFillModel extends Model_KX {
    // Set here, not in prepare(): Model_KX's field initializers run after prepare() and would
    // put the hollow style back.
    public KxFillModel() {
        setRisingStyle(Paint.Style.FILL);
    }
}
