/*
 * Registers three chart view types with Flutter when attached to an engine. Each type gets its own
 * method channel, handed to its factory, so every view of that type shares it. Detaching clears
 * all three handlers and fields.
 */
package app.flutter.chart;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

public class StockPlugin implements FlutterPlugin {

    @NonNull
    public MethodChannel fsChannel;
    @NonNull
    public MethodChannel kxChannel;
    @NonNull
    public MethodChannel kxSingleChannel;

    /**
     * Channels must exist before the factories that capture them. The view type strings here must
     * match the ones Flutter requests.
     */
    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        fsChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "eno_flutter_stock_plugin_fs");
        kxChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "eno_flutter_stock_plugin_kx");
        kxSingleChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "eno_flutter_stock_plugin_kx_dp");
        flutterPluginBinding
                .getPlatformViewRegistry()
                .registerViewFactory("<platform-view-fs>", new FsChartViewFactory(fsChannel));
        flutterPluginBinding
                .getPlatformViewRegistry()
                .registerViewFactory("<platform-view-kx>", new KxChartViewFactory(kxChannel));
        flutterPluginBinding
                .getPlatformViewRegistry()
                .registerViewFactory("<platform-view-kx-single>", new KxSingleChartViewFactory(kxSingleChannel));
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Clearing handlers drops the references the channels held to the last created views.
        // Calling this without a prior attach throws NullPointerException, because the fields are
        // still null.
        fsChannel.setMethodCallHandler(null);
        fsChannel = null;
        kxChannel.setMethodCallHandler(null);
        kxChannel = null;
        kxSingleChannel.setMethodCallHandler(null);
        kxSingleChannel = null;
    }
}
