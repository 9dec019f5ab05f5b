// Stand-in for the Flutter engine's platform-view registry (see FlutterPlugin): the host implements it.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
