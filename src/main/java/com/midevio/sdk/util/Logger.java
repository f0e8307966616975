package com.midevio.sdk.util;

import android.util.Log;

/**
 * Debug log of the SDK. Called from the UI thread and from the request threads; never throws.
 */
public class Logger {
    private static final String TAG = "MideVioSDK";

    public static void msg(String message) {
        try {
            Log.d(TAG, String.valueOf(message));
        } catch (RuntimeException ignored) {
            // logging must never break the caller
        }
    }
}
