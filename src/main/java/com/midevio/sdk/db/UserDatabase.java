package com.midevio.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.midevio.sdk.domain.WancmsUserInfo;

/**
 * The accounts that logged in on this device, in SQLite. The one saved last is on top
 * (getLastUser); saving an account again moves it to the top. Safe to call off the main thread.
 */
public class UserDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "midevio_users.db";
    private static final String TABLE = "users";
    private static UserDatabase instance;
    private final Context appContext;

    private UserDatabase(Context appContext) {
        super(appContext, DB_NAME, null, 1);
        this.appContext = appContext;
    }

    /** One store per application (a new application, as in tests, gets a new one). */
    public static synchronized UserDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new UserDatabase(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "username TEXT NOT NULL UNIQUE, password TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The most recently saved account, or null when none is stored. */
    public synchronized WancmsUserInfo getLastUser() {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "username", "password" },
                null, null, null, null, "id DESC", "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            WancmsUserInfo user = new WancmsUserInfo();
            user.username = cursor.getString(0);
            user.password = cursor.getString(1);
            return user;
        }
    }

    public synchronized boolean contains(String username) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "id" }, "username = ?",
                new String[] { username }, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    public synchronized void delete(String username) {
        getWritableDatabase().delete(TABLE, "username = ?", new String[] { username });
    }

    /** Stores the account on top (replacing an earlier row of the same name). */
    public synchronized void save(String username, String password) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", password);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
