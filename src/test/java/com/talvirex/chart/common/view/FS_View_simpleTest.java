/*
 * Draws FS_View_simple and MagnifierView with native graphics under Robolectric. The first test
 * sets a stock, loads a two-session time axis, lays the view out and draws it at 720x900. It then
 * checks the title, the two panels, and the 242-minute axis shared by the price and volume models.
 * It also checks that loading a second stock reuses those panels and models. The second test
 * checks that the magnifier holds a scaled crop of its source and drops it on null.
 */
package com.talvirex.chart.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talvirex.eno_flutter_stock_plugin.R;
import com.talvirex.sdk.view.chart.eno.view.MagnifierView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.chart.util.DisplayUtil;

/**
 * The titled time-share view shows its stock over the session's minute axis; the magnifier shows
 * an enlarged crop around a point.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FS_View_simpleTest {

    @Test
    public void stockTitleAndSessionAxis() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FS_View_simple view = new FS_View_simple(activity);
        view.setStock("600000", "浦发银行");
        // The sessions are 0929 to 1130, 122 minutes counting both ends, and 1301 to 1500, 120
        // minutes, which gives the 242 axis entries asserted below.
        view.loadTimeAxis("0929-1130|1301-1500");
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 900);
        // Idling lets work the view posts during layout run before the draw.
        shadowOf(Looper.getMainLooper()).idle();
        view.draw(new Canvas(Bitmap.createBitmap(720, 900, Bitmap.Config.ARGB_8888)));

        assertEquals("浦发银行   分时图", ((TextView) view.findViewById(R.id.data)).getText().toString());
        assertEquals(2, view.chartView.getChartPanels().size());
        assertEquals(242, view.chartView.getTimeAxis().size());
        assertTrue(view.chartView.getChartPanels().get(1).isSelected());
        assertSame(view.timeAxis, view.model.getAxis());
        assertSame(view.timeAxis, view.volumeModel.getAxis());
        // After drawing, the chart's draw count covers the whole 242-minute axis.
        assertEquals(242, view.chartView.getDrawCount());

        // A second stock on the same axis must not add panels: the price model stays the first
        // child of panel 0, and both models keep sharing the one axis object.
        view.setStock("600036", "招商银行");
        view.loadTimeAxis("0929-1130|1301-1500");
        assertEquals(2, view.chartView.getChartPanels().size());
        assertSame(view.model, view.chartView.getChartPanels().get(0).getChildren().get(0));
        assertSame(view.timeAxis, view.model.getAxis());
        assertSame(view.timeAxis, view.volumeModel.getAxis());
    }

    @Test
    public void magnifierShowsAScaledCropAndClearsOnNull() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MagnifierView magnifier = new MagnifierView(activity);
        Bitmap source = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        // The source is solid blue, so whatever area the coordinates select, the centre of the
        // crop is blue.
        magnifier.setSrcBitmap(source, 10, 390);
        // The expected side is 50 dp converted to pixels, multiplied by SCALE and rounded,
        // matching how the magnifier sizes its bitmap.
        int side = (int) (Math.round(DisplayUtil.dpToPx(activity, 50) * MagnifierView.SCALE));
        assertEquals(side, magnifier.bitmap.getWidth());
        assertEquals(Color.BLUE, magnifier.bitmap.getPixel(side / 2, side / 2));
        magnifier.setSrcBitmap(null, 0, 0);
        assertNull(magnifier.bitmap);
    }
}
