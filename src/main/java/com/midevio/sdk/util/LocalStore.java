package com.midevio.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key/value store on SharedPreferences. getString answers "" for a key never put.
 */
public class LocalStore {
    private static LocalStore instance;
    private final SharedPreferences prefs;

    private LocalStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("midevio_sdk_store", Context.MODE_PRIVATE);
    }

    public static synchronized LocalStore getInstance(Context context) {
        if (instance == null) {
            instance = new LocalStore(context);
        }
        return instance;
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
