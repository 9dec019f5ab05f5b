// Stand-in for the Flutter engine's plugin interface (the engine is not on Maven Central and is a
// whole host program): only the members the project calls. The host (a test or an example) builds
// the binding from its own messenger and view registry and calls the plugin as the engine would.
package io.flutter.embedding.engine.plugins;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;

public interface FlutterPlugin {

    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    /** What the engine hands a plugin: the messenger its channels use and the platform-view registry. */
    class FlutterPluginBinding {
        private final BinaryMessenger binaryMessenger;
        private final PlatformViewRegistry platformViewRegistry;

        /**
         * Holds only the messenger and view registry; the engine's binding also gives the
         * application context, texture registry and assets.
         */
        public FlutterPluginBinding(BinaryMessenger binaryMessenger, PlatformViewRegistry platformViewRegistry) {
            this.binaryMessenger = binaryMessenger;
            this.platformViewRegistry = platformViewRegistry;
        }

        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }

        public PlatformViewRegistry getPlatformViewRegistry() {
            return platformViewRegistry;
        }
    }

    /** Resolves a Flutter asset name to its path in the app's assets; the host implements it. */
    interface FlutterAssets {
        String getAssetFilePathByName(String assetFileName);
    }
}
