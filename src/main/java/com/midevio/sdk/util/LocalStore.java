package com.midevio.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key/value store on SharedPreferences. getString answers "" for a key never put.
 */
public class LocalStore {
    private static LocalStore instance;
    private final Context appContext;
    private final SharedPreferences prefs;

    private LocalStore(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences("midevio_sdk_store", Context.MODE_PRIVATE);
    }

    /** One store per application (a new application, as in tests, gets a new one). */
    public static synchronized LocalStore getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new LocalStore(app);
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
