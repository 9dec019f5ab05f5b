/*
 * Drives StockPlugin the way the Flutter engine does, using a fake Engine that serves as both the
 * BinaryMessenger and the PlatformViewRegistry of the plugin binding. Attaching registers three
 * view factories. Creating a view through a factory measures and lays it out at 1080×1600 and
 * drains the main looper; after that, the view handles its own method channel. Tests invoke
 * channel methods with JSON built by kxData and fsData, and idle the looper so posted updates
 * apply before the models are checked. Touch helpers send timed MotionEvents sharing one downTime,
 * and whatever the views send back is recorded as text in engine.toDart.
 */
package app.flutter.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talvirex.face.FSChartView;
import com.talvirex.face.KXChartView;
import com.talvirex.face.KXChartView_Single;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

/**
 * The test plays the Flutter engine: it attaches StockPlugin to its own messenger and view
 * registry, creates the chart views through the registered factories, calls the channels as Dart
 * does and reads what the views send back to Dart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockPluginTest {

    /**
     * These are the channel names the three view kinds register under. Each toDart entry begins
     * with one of them.
     */
    static final String FS = "eno_flutter_stock_plugin_fs";
    static final String KX = "eno_flutter_stock_plugin_kx";
    static final String KX_DP = "eno_flutter_stock_plugin_kx_dp";

    /**
     * This layout has two panels, so the fs view must build two chart panels from it.
     */
    static final String FS_LAYOUT = "{\"fsChart\":[{\"name\":\"分时\"},{\"alias\":\"CJL\",\"name\":\"成交量\",\"isShow\":true}]}";
    /**
     * Besides the two panels, this layout carries a kxInit block. The kx test later edits the
     * first panel's name.
     */
    static final String KX_LAYOUT = "{\"kxInit\":{\"isHorizontal\":false},\"kxChart\":[{\"name\":\"K线\",\"superposition\":[]},"
            + "{\"alias\":\"CJL\",\"name\":\"成交量\",\"isShow\":true,\"p\":\"1\"}]}";

    /** The engine side: channel handlers by name, registered factories, calls sent to Dart. */
    static class Engine implements BinaryMessenger, PlatformViewRegistry {
        /**
         * A handler set to null stays in the map as a key, which is why the map still holds three
         * entries after detach.
         */
        final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
        final Map<String, PlatformViewFactory> factories = new HashMap<>();
        /**
         * Each entry is the channel, the method and the arguments joined by single spaces. JSON
         * string arguments therefore appear verbatim, which lets tests compare whole messages.
         */
        final List<String> toDart = new ArrayList<>();

        @Override
        public void send(String channel, MethodCall call) {
            toDart.add(channel + " " + call.method + " " + call.arguments);
        }

        @Override
        public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
            handlers.put(channel, handler);
        }

        @Override
        public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
            // Returns true only the first time a view type id is registered.
            return factories.put(viewTypeId, factory) == null;
        }

        /** Dart's invokeMethod: returns the reply, or "" when the handler sent none. */
        String call(String channel, String method, Object arguments) {
            // The reply is built by whichever Result callback the handler calls before returning.
            // A handler that calls none, or calls one later, leaves the reply empty; a null result
            // reads as "success null".
            StringBuilder reply = new StringBuilder();
            // The channel must already have a handler, or this lookup yields null and the call
            // throws.
            handlers.get(channel).onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    reply.append("success ").append(result);
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    reply.append("error ").append(errorCode);
                }

                @Override
                public void notImplemented() {
                    reply.append("notImplemented");
                }
            });
            return reply.toString();
        }
    }

    Engine engine;
    StockPlugin plugin;
    FlutterPlugin.FlutterPluginBinding binding;
    Activity activity;
    /**
     * Shared by touch and set by doubleTap and drag, so every event of one gesture carries the
     * same down time.
     */
    long downTime;

    @Before
    public void setUp() {
        engine = new Engine();
        // The same Engine object serves as both the messenger and the view registry of the
        // binding.
        binding = new FlutterPlugin.FlutterPluginBinding(engine, engine);
        plugin = new StockPlugin();
        plugin.onAttachedToEngine(binding);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    PlatformView create(String viewType, Map<String, Object> params) {
        // The view id is always 1, and params are passed through as the creation arguments.
        PlatformView view = engine.factories.get(viewType).create(activity, 1, params);
        View v = view.getView();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1600);
        // Draining the looper after layout lets work posted during creation, such as channel
        // setup, run before the test reads the handlers.
        idle();
        return view;
    }

    static void idle() {
        // Runs every task queued on the main looper. Channel calls reply at once but apply their
        // data through posted work, so tests idle before checking models.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(1080, 1600, Bitmap.Config.ARGB_8888)));
    }

    /** Days from 2024-01-01 on, one bar each, oldest first; the day list starts at the given bar. */
    static String kxData(int from, int count) {
        StringBuilder rows = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            // The price c cycles through 10 to 16. jrkp gets c - 0.5, zgcj c + 1, zdcj c - 1, zjcj
            // c, zrsp c - 0.2, and cjsl 100000 + 100i. For example, i = 9 gives c = 12, jrkp 11.5,
            // zgcj 13, zdcj 11, zrsp 11.8 and cjsl 100900.
            double c = 10 + i % 7;
            rows.append(rows.length() > 0 ? "," : "").append("{\"hqda\":\"").append(day(i))
                    .append("\",\"fbtm\":0,\"jrkp\":\"").append(c - 0.5).append("\",\"zgcj\":\"").append(c + 1)
                    .append("\",\"zdcj\":\"").append(c - 1).append("\",\"zjcj\":\"").append(c)
                    .append("\",\"zrsp\":\"").append(c - 0.2).append("\",\"cjsl\":\"").append(100000 + i * 100).append("\"}");
        }
        return "{\"hq.kx2\":[" + rows + "]}";
    }

    static String day(int i) {
        // i / 28 chooses the month and i % 28 + 1 the day, so every month has 28 days and the keys
        // rise strictly with i up to 335. For example, i = 30 adds 200 and 3. Tests rely on day(0)
        // being the smallest key.
        return String.valueOf(20240000 + (i / 28 + 1) * 100 + i % 28 + 1);
    }

    /** The morning's first minutes, 9:30 on. */
    static String fsData(int minutes) {
        StringBuilder rows = new StringBuilder();
        for (int n = 0; n < minutes; n++) {
            // m counts minutes from 570, and fbtm is written as hhmm. For example, n = 31 gives m
            // = 601, written as 1001.
            int m = 9 * 60 + 30 + n;
            // n % 10 is integer arithmetic before the division by 10.0, so prices step 10.0 to
            // 10.9 and repeat; n = 13 gives 10.3. Volume is 1000 + 10n.
            rows.append(n > 0 ? "," : "").append("{\"fbtm\":\"").append(m / 60 * 100 + m % 60)
                    .append("\",\"zjcj\":\"").append(10 + n % 10 / 10.0).append("\",\"cjjj\":\"10.2\",\"cjsl\":\"")
                    .append(1000 + n * 10).append("\"}");
        }
        // A single base row comes first, then the minute rows under hq.fs2.
        return "{\"hq.fsbase\":[{\"zrsp\":\"10.3\",\"jrkp\":\"10.0\",\"lszg\":\"11\",\"lszd\":\"9.6\"}],\"hq.fs2\":[" + rows + "]}";
    }

    void touch(View view, int action, long at, float x, float y) {
        // Event times are offsets from the shared downTime. Each event is recycled right after
        // dispatch because it was obtained from the pool.
        MotionEvent event = MotionEvent.obtain(downTime, downTime + at, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    void doubleTap(View view, float x, float y) {
        // Two taps, each lasting 30 ms, with the second press 100 ms after the first.
        downTime = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, 0, x, y);
        touch(view, MotionEvent.ACTION_UP, 30, x, y);
        touch(view, MotionEvent.ACTION_DOWN, 100, x, y);
        touch(view, MotionEvent.ACTION_UP, 130, x, y);
    }

    void drag(View view, float fromX, float toX, float y) {
        // Events are dated from one second past the current uptime. The two moves carry the finger
        // from fromX to toX within 200 ms, and the release comes a full second after the press.
        downTime = SystemClock.uptimeMillis() + 1000;
        touch(view, MotionEvent.ACTION_DOWN, 0, fromX, y);
        touch(view, MotionEvent.ACTION_MOVE, 100, (fromX + toX) / 2, y);
        touch(view, MotionEvent.ACTION_MOVE, 200, toX, y);
        touch(view, MotionEvent.ACTION_UP, 1000, toX, y);
    }

    @Test
    public void attachRegistersThreeFactoriesWhoseViewsBuildFromLayoutAndHandleTheirChannelsAndDetachClearsThem() {
        // Attaching alone registers all three factories, before any view exists.
        assertEquals(3, engine.factories.size());
        PlatformView fs = create("<platform-view-fs>", Map.of("init_fs_chart", FS_LAYOUT));
        PlatformView kx = create("<platform-view-kx>", Map.of("init_kx_chart", KX_LAYOUT));
        // The single-chart view is created with null params and no layout JSON.
        PlatformView single = create("<platform-view-kx-single>", null);
        // The platform view object itself is the method-call handler for its channel.
        assertSame(fs, engine.handlers.get(FS));
        assertSame(kx, engine.handlers.get(KX));
        assertSame(single, engine.handlers.get(KX_DP));
        assertEquals(2, ((FSChartView) fs.getView()).chartView.getChartPanels().size());
        assertEquals(2, ((KXChartView) kx.getView()).chartView.getChartPanels().size());
        assertTrue(single.getView() instanceof KXChartView_Single);

        plugin.onDetachedFromEngine(binding);
        // Detach clears each handler to null rather than removing its key, so the map still has
        // three entries.
        assertEquals(3, engine.handlers.size());
        assertNull(engine.handlers.get(FS));
        assertNull(engine.handlers.get(KX));
        assertNull(engine.handlers.get(KX_DP));
    }

    @Test
    public void fsChannelRelaysLayoutAndDataAndAnswersEveryCall() {
        FSChartView chart = (FSChartView) create("<platform-view-fs>", Map.of("init_fs_chart", FS_LAYOUT)).getView();

        // setFsData replies at once, but the 30 points appear only after the looper runs.
        assertEquals("success null", engine.call(FS, "setFsData", fsData(30)));
        idle();
        assertEquals(30, chart.fsModel.getPrimarySeries().getPoints().size());

        // Replacing the layout with a single panel keeps the 30 points already loaded.
        assertEquals("success null", engine.call(FS, "fs_init_json", "{\"fsChart\":[{\"name\":\"分时\"}]}"));
        idle();
        assertEquals(1, chart.chartView.getChartPanels().size());
        assertEquals(30, chart.fsModel.getPrimarySeries().getPoints().size());

        assertEquals("success null", engine.call(FS, "ENO1", null));
        // The fs channel answers ENO1 with success even with null arguments, and reports kx
        // methods as not implemented. None of these calls sends anything to Dart.
        assertEquals("notImplemented", engine.call(FS, "setKxData", kxData(0, 5)));
        assertTrue(engine.toDart.isEmpty());
    }

    @Test
    public void kxChannelsRelayLayoutDataAndOlderBars() {
        KXChartView chart = (KXChartView) create("<platform-view-kx>", Map.of("init_kx_chart", KX_LAYOUT)).getView();

        // Loading bars 60 to 119 makes day(60) the first axis key.
        assertEquals("success null", engine.call(KX, "setKxData", kxData(60, 60)));
        idle();
        assertEquals(60, chart.chartView.getTimeAxis().size());
        assertEquals(day(60), chart.chartView.getTimeAxis().valueAt(0).getKey());

        // The older bars 0 to 59 are added at the front, so the axis grows to 120 and begins at
        // day(0). This holds only because day keys rise with i.
        assertEquals("success null", engine.call(KX, "setKxMoreData", kxData(0, 60)));
        idle();
        assertEquals(120, chart.chartView.getTimeAxis().size());
        assertEquals(day(0), chart.chartView.getTimeAxis().valueAt(0).getKey());

        // Re-initialising with the first panel's name changed still leaves two panels.
        assertEquals("success null", engine.call(KX, "kx_init_json", KX_LAYOUT.replace("K线", "K线 100%")));
        idle();
        assertEquals(2, chart.chartView.getChartPanels().size());
        assertEquals("success null", engine.call(KX, "ENO1", "ping"));
        assertEquals("notImplemented", engine.call(KX, "fs_init_json", FS_LAYOUT));

        KXChartView_Single single = (KXChartView_Single) create("<platform-view-kx-single>", null).getView();
        // The single-chart channel accepts setKxData but reports setKxMoreData as not implemented.
        assertEquals("success null", engine.call(KX_DP, "setKxData", kxData(0, 40)));
        idle();
        assertEquals(40, single.chartView.getTimeAxis().size());
        assertEquals("notImplemented", engine.call(KX_DP, "setKxMoreData", kxData(0, 40)));
    }

    @Test
    public void kxDataWithoutBarsLeavesTheAxisEmpty() {
        KXChartView chart = (KXChartView) create("<platform-view-kx>", Map.of("init_kx_chart", KX_LAYOUT)).getView();
        // JSON without the bar key is still answered with success, and the axis stays empty.
        assertEquals("success null", engine.call(KX, "setKxData", "{\"code\":1}"));
        assertEquals(0, chart.chartView.getTimeAxis().size());

        // No idle runs between the 20-bar call and the bar-less call, so the first call's posted
        // work runs only after the second reply; the axis still ends empty.
        engine.call(KX, "setKxData", kxData(0, 20));
        assertEquals("success null", engine.call(KX, "setKxData", "{\"code\":1}"));
        idle();
        assertEquals(0, chart.chartView.getTimeAxis().size());
    }

    @Test
    public void kxViewSendsCursorLoadMoreAndSelectToDart() {
        KXChartView chart = (KXChartView) create("<platform-view-kx>", Map.of("init_kx_chart", KX_LAYOUT)).getView();
        engine.call(KX, "setKxData", kxData(0, 200));
        idle();
        // 200 bars are loaded and one draw gives the chart its geometry before any touch.
        draw(chart);

        drag(chart, 100, 1000, 300);
        drag(chart, 100, 1000, 300);
        drag(chart, 100, 1000, 300);
        drag(chart, 100, 1000, 300);
        // Dragging right four times scrolls toward older bars. The first message sent to Dart is
        // loadMore, naming day(0), the oldest bar loaded.
        assertEquals(KX + " loadMore {\"dateTime\":\"" + day(0) + "\",\"isShow\":true}", engine.toDart.get(0));

        doubleTap(chart, 500, 300);
        // The double tap at (500, 300) sends a cursor message with an empty dateTime as the latest
        // message.
        assertEquals(KX + " cursor {\"dateTime\":\"\",\"isShow\":true}", engine.toDart.get(engine.toDart.size() - 1));

        // The tap target is the left-style label of the first child in the second panel.
        RectF label = chart.chartView.getChartPanels().get(1).getChildren().get(0).getLeftStyle().bounds;
        downTime = SystemClock.uptimeMillis();
        touch(chart, MotionEvent.ACTION_DOWN, 0, label.centerX(), label.centerY());
        touch(chart, MotionEvent.ACTION_UP, 50, label.centerX(), label.centerY());
        // A press and a release 50 ms apart on that label send select with number 1. The test
        // checks for containment because earlier messages precede it.
        assertTrue(engine.toDart.contains(KX + " select {\"number\":1}"));
    }

    @Test
    public void fsViewSendsCursorToDartOnDoubleTap() {
        FSChartView chart = (FSChartView) create("<platform-view-fs>", Map.of("init_fs_chart", FS_LAYOUT)).getView();
        engine.call(FS, "setFsData", fsData(60));
        idle();
        draw(chart);

        doubleTap(chart, 300, 300);
        // With 60 minutes loaded, the double tap's cursor message is the first and only message
        // the fs view has sent.
        assertEquals(FS + " cursor {\"dateTime\":\"\",\"isShow\":true}", engine.toDart.get(0));
    }
}
