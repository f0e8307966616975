/*
 * Reads the default display's metrics through the window service on every call; width and height
 * swap when the device rotates.
 */
package com.midevio.sdk.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Size of the display in pixels for the current orientation.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    private static DisplayMetrics metrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getMetrics can leave out system bar areas, so the values may be smaller than the whole
        // panel.
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
