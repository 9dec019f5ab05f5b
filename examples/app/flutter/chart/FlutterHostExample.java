/*
 * One Host object stands in for the engine. It records the channel handlers and view factories the
 * plugin registers, and it prints every call that native code sends toward Dart, which nothing
 * answers. The test then plays Dart by hand: create a view through its factory, lay it out, push
 * data through Host.call, touch it, and draw it. Each Host.call ends by idling the main looper, so
 * work a handler posts runs before the next step.
 */
package app.flutter.chart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

/**
 * Plays the Flutter host under Robolectric: attaches StockPlugin, creates a candlestick (KX) and a
 * time-share (FS) view through the registered factories, feeds them data JSON over their channels
 * as Dart would, prints the calls both ways and saves a PNG of each view in target/examples/.
 * Run: mvn -B -Pexamples test -Dtest=FlutterHostExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlutterHostExample {

    /**
     * Passed as the init_kx_chart creation parameter: a portrait layout holding two panel entries.
     */
    static final String KX_LAYOUT = "{\"kxInit\":{\"isHorizontal\":false},\"kxChart\":[{\"name\":\"K线\",\"superposition\":[]},"
            + "{\"alias\":\"CJL\",\"name\":\"成交量\",\"isShow\":true,\"p\":\"1\"}]}";
    static final String FS_LAYOUT = "{\"fsChart\":[{\"name\":\"分时\"},{\"alias\":\"CJL\",\"name\":\"成交量\",\"isShow\":true}]}";

    /** The engine's messenger and platform-view registry. */
    static class Host implements BinaryMessenger, PlatformViewRegistry {
        /**
         * Keyed by channel name. A later setMessageHandler for the same channel replaces the
         * earlier handler, and call() on an unregistered channel throws NullPointerException.
         */
        final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
        final Map<String, PlatformViewFactory> factories = new HashMap<>();

        @Override
        public void send(String channel, MethodCall call) {
            // Only prints, so a request such as the one for older bars gets no answer unless the
            // test sends it.
            System.out.println("native -> Dart  " + channel + "  " + call.method + " " + call.arguments);
        }

        @Override
        public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
            handlers.put(channel, handler);
        }

        @Override
        public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
            System.out.println("registered view type " + viewTypeId);
            // True only for the first factory under an id; a repeat replaces that factory and
            // returns false.
            return factories.put(viewTypeId, factory) == null;
        }

        /**
         * Plays Dart invoking a method. shown is printed in place of the arguments, which keeps
         * long JSON out of the log. Only a reply given before onMethodCall returns is printed; any
         * later reply shows as none.
         */
        void call(String channel, String method, String arguments, String shown) {
            StringBuilder reply = new StringBuilder();
            handlers.get(channel).onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    reply.append("success ").append(result);
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    reply.append("error ").append(errorCode).append(' ').append(errorMessage);
                }

                @Override
                public void notImplemented() {
                    reply.append("not implemented");
                }
            });
            System.out.println("Dart -> native  " + channel + "  " + method + " " + shown
                    + "  reply: " + (reply.length() > 0 ? reply : "none"));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Daily bars from 2024-01-01 on, oldest first, starting at bar {@code from}. */
    static String kxData(int from, int count) {
        StringBuilder rows = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            // Bar 0 closes at 10.0, and bar 9 closes at 10 + 3·sin 1 + 4·0.3 ≈ 13.72.
            double close = 10 + 3 * Math.sin(i / 9.0) + (i % 5) * 0.3;
            // The day strings stay ascending: every 28 bars the hundreds part goes up by one and
            // the last two digits restart at 01.
            String day = String.valueOf(20240000 + (i / 28 + 1) * 100 + i % 28 + 1);
            // Open sits 0.4 above or below close and the extremes sit 0.8 away, so each bar's high
            // and low bound its open and close. The volume field stays between 200000 and 299999.
            rows.append(rows.length() > 0 ? "," : "").append("{\"hqda\":\"").append(day)
                    .append("\",\"fbtm\":0,\"jrkp\":\"").append(close + (i % 2 == 0 ? 0.4 : -0.4))
                    .append("\",\"zgcj\":\"").append(close + 0.8).append("\",\"zdcj\":\"").append(close - 0.8)
                    .append("\",\"zjcj\":\"").append(close).append("\",\"zrsp\":\"").append(close - 0.1)
                    .append("\",\"cjsl\":\"").append(200000 + (i * 7919) % 100000).append("\"}");
        }
        // kxData(0, 100) ends at bar 99, just before kxData(100, 100) starts, so the two batches
        // join into one series.
        return "{\"hq.kx2\":[" + rows + "]}";
    }

    /** The morning session, 9:30 to 11:30. */
    static String fsData() {
        StringBuilder rows = new StringBuilder();
        for (int n = 0; n <= 120; n++) {
            int m = 9 * 60 + 30 + n;
            // The loop runs n from 0 to 120, giving 121 rows. The time field is hour·100 + minute:
            // n = 45 gives m = 615, written as 1015.
            rows.append(n > 0 ? "," : "").append("{\"fbtm\":\"").append(m / 60 * 100 + m % 60)
                    .append("\",\"zjcj\":\"").append(10 + 0.5 * Math.sin(n / 12.0))
                    .append("\",\"cjjj\":\"").append(10 + 0.2 * Math.sin(n / 20.0))
                    .append("\",\"cjsl\":\"").append(1000 + (n * 37) % 900).append("\"}");
        }
        return "{\"hq.fsbase\":[{\"zrsp\":\"10.1\",\"jrkp\":\"10.0\",\"lszg\":\"10.6\",\"lszd\":\"9.4\"}],\"hq.fs2\":[" + rows + "]}";
    }

    /**
     * The view has no window, so it is measured and laid out by hand. save reads this size, so
     * show must run first.
     */
    static View show(PlatformView platformView) {
        View view = platformView.getView();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 900);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    static void touch(View view, long downTime, int action, long at, float x) {
        // All events of one gesture share downTime and are stamped at downTime + at; y is fixed at
        // 300.
        MotionEvent event = MotionEvent.obtain(downTime, downTime + at, action, x, 300, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void save(View view, String name) throws IOException {
        // A view that was never laid out has width 0, which createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/examples", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }

    @Test
    public void run() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Host host = new Host();
        // The same Host serves as both messenger and view registry, so everything the plugin
        // registers lands in its two maps.
        new StockPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(host, host));

        // The plugin must have registered this id, or get returns null and the run fails here.
        View kx = show(host.factories.get("<platform-view-kx>").create(activity, 1, Map.of("init_kx_chart", KX_LAYOUT)));
        host.call("eno_flutter_stock_plugin_kx", "setKxData", kxData(100, 100), "(100 daily bars)");
        save(kx, "kx.png");

        // Drag the candles right until the oldest bar shows: the view asks Dart for older bars,
        // and Dart answers with setKxMoreData.
        for (int i = 0; i < 4; i++) {
            // The down times sit 2 s apart so each drag is a new gesture; each drag moves from 100
            // to 1000 px over one second.
            long down = SystemClock.uptimeMillis() + i * 2000L;
            touch(kx, down, MotionEvent.ACTION_DOWN, 0, 100);
            touch(kx, down, MotionEvent.ACTION_MOVE, 100, 550);
            touch(kx, down, MotionEvent.ACTION_MOVE, 200, 1000);
            touch(kx, down, MotionEvent.ACTION_UP, 1000, 1000);
        }
        host.call("eno_flutter_stock_plugin_kx", "setKxMoreData", kxData(0, 100), "(100 older bars)");

        // Two quick taps at x = 500, 100 ms apart. Their shared down time is 10 s after now, which
        // places them after the drags.
        long down = SystemClock.uptimeMillis() + 10000;
        touch(kx, down, MotionEvent.ACTION_DOWN, 0, 500);
        touch(kx, down, MotionEvent.ACTION_UP, 30, 500);
        touch(kx, down, MotionEvent.ACTION_DOWN, 100, 500);
        touch(kx, down, MotionEvent.ACTION_UP, 130, 500);

        View fs = show(host.factories.get("<platform-view-fs>").create(activity, 2, Map.of("init_fs_chart", FS_LAYOUT)));
        host.call("eno_flutter_stock_plugin_fs", "setFsData", fsData(), "(9:30-11:30 minutes)");
        // No arguments; the printed reply shows how the handler treats a known method name and an
        // unknown one.
        host.call("eno_flutter_stock_plugin_fs", "ENO1", null, "");
        host.call("eno_flutter_stock_plugin_fs", "unknown", null, "");
        save(fs, "fs.png");
    }
}
