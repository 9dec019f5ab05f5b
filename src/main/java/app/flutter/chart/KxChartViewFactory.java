package app.flutter.chart;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * Every view this factory creates shares the one channel given here. StandardMessageCodec decodes
 * the creation arguments sent from Dart.
 */
public class KxChartViewFactory extends PlatformViewFactory {
  @NonNull
  public  MethodChannel channel;

  public KxChartViewFactory(MethodChannel channel) {
    super(StandardMessageCodec.INSTANCE);
    this.channel=channel;
  }
  @NonNull
  @Override
  public PlatformView create(@NonNull Context context, int id, @Nullable Object args) {
    // Unchecked cast. When no arguments are sent, args is null and the view fails reading its init
    // key.
    final Map<String, Object> creationParams = (Map<String, Object>) args;
    return new KxChartPlatformView(context, id, creationParams,channel);
  }
}
