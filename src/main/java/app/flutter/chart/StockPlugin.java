package app.flutter.chart;

import g.n0_2;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

public class StockPlugin implements FlutterPlugin {

    @n0_2
    public MethodChannel fsChannel;
    @n0_2
    public MethodChannel kxChannel;
    @n0_2
    public MethodChannel kxSingleChannel;

    /**
     * Each channel is built before its factory because the factory keeps that instance. All views
     * from one factory share it. Channel and view-type names must match the Dart side.
     */
    @Override
    public void onAttachedToEngine(@n0_2 FlutterPluginBinding flutterPluginBinding) {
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

    /**
     * Requires a prior onAttachedToEngine on this instance, because the fields are dereferenced
     * without null checks.
     */
    @Override
    public void onDetachedFromEngine(@n0_2 FlutterPluginBinding binding) {
        fsChannel.setMethodCallHandler(null);
        fsChannel = null;
        kxChannel.setMethodCallHandler(null);
        kxChannel = null;
        kxSingleChannel.setMethodCallHandler(null);
        kxSingleChannel = null;
    }
}
