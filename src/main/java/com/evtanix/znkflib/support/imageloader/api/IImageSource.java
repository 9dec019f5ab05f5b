/*
 * Each method receives the context, the url, an optional size and the target view, and starts the
 * load itself.
 */
package com.evtanix.znkflib.support.imageloader.api;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Loads images for the SDK. A host can hand in its own image library through
 * ZnkfManager.initImageLib; GlideImageSource is the default. width and height are 0 when the
 * caller gave no size.
 */
public interface IImageSource {
    void load(Context context, String url, int width, int height, ImageView target);

    void loadBackground(Context context, String url, int width, int height, View target);
}
