/*
 * Wraps a Glide bitmap request. loadImage binds it to the application context, so it is not
 * stopped along with an activity, and forwards Glide's ready and failed events to the
 * ImageLoadCallback.
 */
package com.midevio.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Downloads and caches a bitmap through Glide. Call on the main thread; both callbacks come on it.
 */
public class ImageLoader {

    public interface ImageLoadCallback {
        void onImageLoaded(Bitmap bitmap);

        /**
         * errorDrawable may be null, as Glide's own callback allows.
         */
        void onLoadFailed(Drawable errorDrawable);
    }

    public static void loadImage(Context context, String url, final ImageLoadCallback callback) {
        Glide.with(context.getApplicationContext()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                callback.onImageLoaded(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callback.onLoadFailed(errorDrawable);
            }

            // Nothing from the bitmap is kept here, so there is nothing to release when Glide
            // clears the target.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
