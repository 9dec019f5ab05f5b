package app.chart.indicator;

import android.graphics.Paint;

import com.talvirex.sdk.view.chart.eno.model.Model_KX;

public class KxFillModel extends Model_KX {
    @Override
    public void prepare() {
        // Runs after super.prepare, so FILL is the last rising style applied.
        super.prepare();
        setRisingStyle(Paint.Style.FILL);
    }
}
