package com.midevio.sdk.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Halves of the float ball icon, shown while the ball is docked at an edge.
 */
public class BitmapSplitter {

    public static Drawable getLeftHalf(Bitmap bitmap) {
        int half = Math.max(1, bitmap.getWidth() / 2);
        return new BitmapDrawable(Resources.getSystem(), Bitmap.createBitmap(bitmap, 0, 0, half, bitmap.getHeight()));
    }

    public static Drawable getRightHalf(Bitmap bitmap) {
        int half = Math.max(1, bitmap.getWidth() / 2);
        return new BitmapDrawable(Resources.getSystem(),
                Bitmap.createBitmap(bitmap, bitmap.getWidth() - half, 0, half, bitmap.getHeight()));
    }
}
