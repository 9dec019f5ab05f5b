// Stand-in for the Flutter engine's message codec type (see FlutterPlugin). The host hands creation
// parameters over as Java objects, so nothing is encoded here.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
