package com.midevio.sdk.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Local record of breadcrumbs (log) and errors (report): logcat, and a file in the app's files
 * folder once init has run. It sends nothing (report is called from ApiClient's retry loops).
 */
public class ErrorReporter {
    private static final String TAG = "MideVioSDK-Error";
    private static final long MAX_BYTES = 64 * 1024;
    private static File file;

    public static synchronized void init(Context context) {
        file = new File(context.getApplicationContext().getFilesDir(), "midevio_sdk_errors.log");
    }

    /** A breadcrumb: the step the SDK has reached. */
    public static void log(String message) {
        Logger.msg("breadcrumb: " + message);
        write("B", message);
    }

    /** An error met on the way (request failures and crashes). */
    public static void report(String message) {
        Log.w(TAG, String.valueOf(message));
        write("E", message);
    }

    private static synchronized void write(String kind, String message) {
        if (file == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(file, file.length() < MAX_BYTES)) {
            writer.write(time + " " + kind + " " + message + "\n");
        } catch (IOException e) {
            Log.w(TAG, "cannot write error record: " + e.getMessage());
        }
    }
}
