/*
 * A single instance holds the current IImageSource. Each Request collects the url and size, and
 * into or intoBackground reads that source at call time. A source registered later therefore
 * applies to every load started after it.
 */
package com.evtanix.znkflib.support.imageloader.api;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * The SDK's image loader: Vango.with(context).load(url).size(w, h).into(imageView), through the
 * registered IImageSource (GlideImageSource unless the host registers another).
 */
public class Vango {

    private static final Vango INSTANCE = new Vango();

    /**
     * volatile, so a source registered on one thread is seen by loads started on another.
     */
    private volatile IImageSource imageSource = new GlideImageSource();

    private Vango() {
    }

    public static Vango get() {
        return INSTANCE;
    }

    public void register(IImageSource source) {
        // A null source is ignored, so there is always a source to load through.
        if (source != null) {
            imageSource = source;
        }
    }

    public static Request with(Context context) {
        return new Request(context);
    }

    public static class Request {
        private final Context context;
        private String url;
        /**
         * Width and height stay 0 unless size is called, which IImageSource reads as no size.
         */
        private int width;
        private int height;

        Request(Context context) {
            this.context = context;
        }

        public Request load(String url) {
            this.url = url;
            return this;
        }

        public Request size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public void into(ImageView target) {
            // The source is read when into runs, not when the request is built.
            INSTANCE.imageSource.load(context, url, width, height, target);
        }

        public void intoBackground(View target) {
            INSTANCE.imageSource.loadBackground(context, url, width, height, target);
        }
    }
}
