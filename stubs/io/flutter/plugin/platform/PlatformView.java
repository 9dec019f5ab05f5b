// Stand-in for the Flutter engine's platform view (see FlutterPlugin): an Android view shown in a
// Flutter page.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
