/*
 * Shows a KXChartView inside Flutter as a platform view, built from the "init_kx_chart" creation
 * parameter. Chart events go back over the shared channel as "select", "cursor", "remove" and
 * "loadMore". Flutter calls rebuild the layout, replace the data, or append more data after a
 * loadMore request. Because each new view takes over the channel handler, only the latest view
 * receives calls.
 */
package app.flutter.chart;

import android.content.Context;
import android.view.View;

import com.talvirex.face.KXChartView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

import log.AppLog;

public class KxChartPlatformView implements PlatformView, MethodChannel.MethodCallHandler {
  @NonNull
  public final KXChartView chart;
  @NonNull
  public MethodChannel channel;

  /**
   * Needs non-null creationParams holding "init_kx_chart", or toString throws
   * NullPointerException. The handler is set before the chart is built.
   */
  public KxChartPlatformView(@NonNull Context context, int id, @Nullable Map<String, Object> creationParams, MethodChannel channel) {
    this.channel=channel;
    channel.setMethodCallHandler(this);
    String kxJson = creationParams.get("init_kx_chart").toString();
      AppLog.print("收到kx初始化配置文件="+kxJson);
    chart = new KXChartView(context, kxJson);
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
            // Unlike the FS view, load-more requests reach Flutter, which answers with
            // "setKxMoreData".
            channel.invokeMethod("loadMore", data);
          }
      });
  }

  @Override
  public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
      AppLog.print("收到Flutter结果=" + methodCall.method);
      AppLog.print("收到Flutter结果=" + methodCall.arguments);
    // Matched methods reply success(null) once handled. Unknown names get notImplemented.
    switch (methodCall.method) {
      case "ENO1":
        AppLog.print("*******************************************************"+"来自Flutter消息"  );
        result.success(null);
        break;
        // The layout string replaces the chart's configuration without creating a new view.
        case "kx_init_json":
            AppLog.print("*******************************************************"+"来自Flutter消息2"  );
            chart.reloadLayout((String) methodCall.arguments);
            result.success(null);
            break;
        // Replaces the whole data set; a non-String argument throws ClassCastException before any
        // reply is sent.
        case "setKxData":

            AppLog.print("*****"+methodCall.arguments);


            chart.setData((String) methodCall.arguments);
            result.success(null);
            break;
        // Appends older data through setLoadMoreData, the answer to an earlier "loadMore" event.
        case "setKxMoreData":
            AppLog.print("*****"+methodCall.arguments);

            chart.setLoadMoreData((String) methodCall.arguments);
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
   * Releases nothing, so the channel handler still points here until it is replaced or cleared.
   */
  @Override
  public void dispose() {}
}
