package com.midevio.sdk.util;

import android.content.Context;
import android.util.Log;

/**
 * Default handler of uncaught exceptions: records the crash through ErrorReporter, then hands it
 * on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler previous;
    private String tag = "";

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * @param tag text put before each crash record ("" for none)
     */
    public void init(Context context, String tag) {
        this.tag = tag == null ? "" : tag;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            ErrorReporter.report(tag + "crash in " + thread.getName() + ": " + Log.getStackTraceString(throwable));
        } catch (RuntimeException ignored) {
            // the previous handler must still run
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
