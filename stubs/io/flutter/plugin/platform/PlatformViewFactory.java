// Stand-in for the Flutter engine's platform-view factory (see FlutterPlugin): the host calls create
// with the view's creation parameters.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

/**
 * Drops the codec, which the engine's factory keeps for getCreateArgsCodec.
 */
public abstract class PlatformViewFactory {
    /** The codec is only the type the factories pass; the host hands creation parameters as objects. */
    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
