// Stand-in for the Flutter engine's messenger (see FlutterPlugin): the host implements it. Channels
// register their handlers here by name and hand their outgoing calls here, so the host can deliver
// Dart's calls to a channel and see the calls native code makes to Dart.
package io.flutter.plugin.common;

/**
 * The engine's messenger sends encoded byte buffers, not MethodCall objects.
 */
public interface BinaryMessenger {

    /** A call from native code to Dart on the named channel. */
    void send(String channel, MethodCall call);

    /** Sets (or, with null, clears) the handler of the named channel's calls from Dart. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
