/*
 * Checks, under Robolectric, that resetting a laid-out chart view widens the right margin of every
 * engine in one panel by exactly one percent-label column. The test builds a panel holding two
 * models and gives the view a three-key time axis. It then measures and lays the view out at 600
 * by 400, calls resetView, and compares each renderer's margin array against the width the percent
 * column needs.
 */
package com.talvirex.sdk.view.chart.eno.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import com.talvirex.sdk.view.chart.eno.engine.entity.TimeAxis;
import com.talvirex.sdk.view.chart.eno.model.Model_FS;
import com.talvirex.sdk.view.chart.eno.model.Model_FS_overlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chart.ui.StockChartOverlay;
import series.AxisPoint;
import util.NumberUtil;

@RunWith(RobolectricTestRunner.class)
public class EStock_FS_ViewTest {

    /**
     * The view hands one margin array to every engine and then widens the right margin for the
     * percent column per engine: each engine must end with the column added once.
     */
    @Test
    public void percentColumnWidensEachEngineOnce() {
        EStock_FS_View view = new EStock_FS_View(RuntimeEnvironment.getApplication(), null);
        Model_FS fs = new Model_FS();
        Model_FS_overlay overlay = new Model_FS_overlay();
        StockChartOverlay panel = new StockChartOverlay(RuntimeEnvironment.getApplication());
        panel.addChild(fs);
        panel.addChild(overlay);
        panel.setArea(new Rect(0, 0, 600, 400));
        view.addChartPanel(panel);
        TimeAxis<String, AxisPoint> axis = new TimeAxis<>();
        // Each AxisPoint is stored under the same key it carries.
        for (String key : new String[]{"930", "931", "932"}) {
            AxisPoint point = new AxisPoint();
            point.setKey(key);
            axis.put(key, point);
        }
        view.setTimeAxis(axis);
        // EXACTLY specs fix the view at 600 by 400, matching the panel's area, before resetView
        // runs.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 400);

        view.resetView();

        int[] first = fs.getRenderer().getMargins();
        int[] second = overlay.getRenderer().getMargins();
        // The expected width comes from the first renderer's own precision. Asserting it is
        // positive keeps the equalities below from passing trivially with a zero width.
        int column = (int) NumberUtil.percentWidth("%", fs.getRenderer().getPrecision());
        assertTrue(column > 0);
        // Index 3 must exceed index 1 by exactly one column. If the engines shared one array and
        // each widened it, the difference would be two columns.
        assertEquals(first[1] + column, first[3]);
        assertEquals(second[1] + column, second[3]);
    }
}
