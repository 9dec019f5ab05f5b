package app.flutter.chart;

import android.content.Context;
import android.view.View;

import com.talvirex.face.KXChartView_Single;

import g.n0_2;
import g.p0_2;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

import log.AppLog;

public class KxSingleChartPlatformView implements PlatformView, MethodChannel.MethodCallHandler {
    @n0_2
    public final KXChartView_Single chart;
    @n0_2
    public MethodChannel channel;

    /**
     * creationParams is never read, so no init key is needed and a null map is accepted.
     */
    public KxSingleChartPlatformView(@n0_2 Context context, int id, @p0_2 Map<String, Object> creationParams, MethodChannel channel) {
        this.channel=channel;
        // On the shared channel this replaces any earlier view's handler.
        channel.setMethodCallHandler(this);
        chart = new KXChartView_Single(context);
    }

    @Override
    public void onMethodCall(@n0_2 MethodCall methodCall, @n0_2 MethodChannel.Result result) {
        // Only "setKxData" changes the chart, and "ENO1" is accepted and ignored. Both reply
        // success(null).
        switch (methodCall.method) {
            case "ENO1":
                result.success(null);
                break;
            case "setKxData":
                AppLog.print("来自大盘Flutter消息" + methodCall.arguments);
                chart.setData((String) methodCall.arguments);
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }
    @n0_2
    @Override
    public View getView() {
        return chart;
    }
    @Override
    public void dispose() {}
}
