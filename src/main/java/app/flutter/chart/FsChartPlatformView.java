/*
 * Shows an FSChartView inside Flutter as a platform view. The constructor makes this view the
 * handler of the shared channel, builds the chart from the "init_fs_chart" creation parameter, and
 * forwards the chart's select, cursor and remove events to Flutter under those names. Load-more
 * events are dropped. Incoming calls reload the chart layout or replace its data. Every view built
 * on the same channel calls setMethodCallHandler, which replaces the previous handler, so only the
 * most recently created view receives calls.
 */
package app.flutter.chart;

import android.content.Context;
import android.view.View;

import com.talvirex.face.FSChartView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

import log.AppLog;

public class FsChartPlatformView implements PlatformView, MethodChannel.MethodCallHandler {
    @NonNull
    public FSChartView chart;
    @NonNull
    public MethodChannel channel;

    /**
     * creationParams must be non-null and contain "init_fs_chart"; otherwise toString on the
     * missing value throws NullPointerException.
     */
    public FsChartPlatformView(@NonNull Context context, int id, @Nullable Map<String, Object> creationParams, MethodChannel channel) {
        this.channel = channel;

        channel.setMethodCallHandler(this);
        String fsJson = creationParams.get("init_fs_chart").toString();
        chart = new FSChartView(context, fsJson);
        AppLog.print("ChartFlutter=======" + fsJson);
        chart.setOnFlutterListener(new ChartListener() {
            @Override
            public void onSelect(String data) {
                channel.invokeMethod("select", data);
            }

            @Override
            public void onCursor(String data) {
                channel.invokeMethod("cursor", data);
            }

            @Override
            public void onRemove(String data) {
                channel.invokeMethod("remove", data);
            }

            @Override
            public void onLoadMore(String data) {
                // 分时图不做处理
            }
        });
    }


    /**
     * Replies success(null) whatever the arguments are; the chart is left untouched.
     */
    public final void handleCall(MethodCall call, MethodChannel.Result result) {
        String arguments = (String) call.arguments;
        result.success(null);

    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        AppLog.print("*************View***********" + "来自Flutter消息" + methodCall.method);

        // Matched methods reply success(null) once handled. Unmatched names are answered with
        // notImplemented.
        switch (methodCall.method) {
            case "ENO1":
                AppLog.print("*******************************************************" + "来自Flutter消息");
                result.success(null);
                break;

            // The argument must be a String layout JSON; any other type throws ClassCastException
            // before a reply is sent.
            case "fs_init_json":
                AppLog.print("*******************************************************" + "来自Flutter消息2");
                chart.reloadLayout((String) methodCall.arguments);
                result.success(null);
                break;
            // Hands the string payload straight to the chart, replacing the data it currently
            // shows.
            case "setFsData":
                AppLog.print("来自Flutter消息" + methodCall.arguments);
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
        // The chart itself is the view Flutter embeds, so its size and drawing follow the platform
        // view.
        return chart;
    }

    /**
     * Releases nothing: the channel keeps this view as its handler until a newer view or
     * onDetachedFromEngine replaces it.
     */
    @Override
    public void dispose() {
    }
}
