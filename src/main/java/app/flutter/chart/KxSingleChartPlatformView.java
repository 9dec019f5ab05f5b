/*
 * Shows a KXChartView_Single built from the context alone. No listener is attached, so no events
 * flow back to Flutter. Its channel carries calls one way only: "setKxData" replaces the chart
 * data. As with the other views, the latest view created takes over the channel handler.
 */
package app.flutter.chart;

import android.content.Context;
import android.view.View;

import com.talvirex.face.KXChartView_Single;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

import log.AppLog;

public class KxSingleChartPlatformView implements PlatformView, MethodChannel.MethodCallHandler {
    @NonNull
    public final KXChartView_Single chart;
    @NonNull
    public MethodChannel channel;

    public KxSingleChartPlatformView(@NonNull Context context, int id, @Nullable Map<String, Object> creationParams, MethodChannel channel) {
        this.channel=channel;
        channel.setMethodCallHandler(this);
        chart = new KXChartView_Single(context);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        // Only "setKxData" changes the chart, and "ENO1" is accepted and ignored. Both reply
        // success(null).
        switch (methodCall.method) {
            case "ENO1":
                result.success(null);
                break;
            case "setKxData":
                AppLog.print("来自大盘Flutter消息" + methodCall.arguments);
                // The payload must be a String, or the cast throws and no reply is sent.
                chart.setData((String) methodCall.arguments);
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }
    @NonNull
    @Override
    public View getView() {
        return chart;
    }
    /**
     * Releases nothing; the channel keeps this view as its handler until another handler replaces
     * it.
     */
    @Override
    public void dispose() {}
}
