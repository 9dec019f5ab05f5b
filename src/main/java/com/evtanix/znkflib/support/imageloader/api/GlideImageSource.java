/*
 * Both methods build the same request through request(). load lets Glide put the image into an
 * ImageView. loadBackground uses a CustomViewTarget that sets the drawable as the view's
 * background and does nothing on failure or clearing.
 */
package com.evtanix.znkflib.support.imageloader.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * The default image source, over Glide.
 */
public class GlideImageSource implements IImageSource {

    @Override
    public void load(Context context, String url, int width, int height, ImageView target) {
        request(context, url, width, height).into(target);
    }

    @Override
    public void loadBackground(Context context, String url, int width, int height, View target) {
        request(context, url, width, height).into(new CustomViewTarget<View, Drawable>(target) {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // The background is set only on success; a failed load leaves the old background
                // in place.
                view.setBackground(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
            }

            @Override
            protected void onResourceCleared(Drawable placeholder) {
            }
        });
    }

    private static RequestBuilder<Drawable> request(Context context, String url, int width, int height) {
        RequestBuilder<Drawable> builder = Glide.with(context).load(url);
        // A size is forced only when both sides are positive. For example, (0, 100) loads at
        // Glide's own size, while (100, 100) overrides it.
        return width > 0 && height > 0 ? builder.override(width, height) : builder;
    }
}
