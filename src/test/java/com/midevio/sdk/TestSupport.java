package com.midevio.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.midevio.standin.ApiServerStandIn;

import java.util.function.BooleanSupplier;

/** Shared by the tests: the API server stand-in and a bounded wait on the main looper. */
public final class TestSupport {
    // Robolectric loads this class once per sandbox, so each sandbox starts its own stand-in.
    private static ApiServerStandIn server;

    /** The stand-in of this sandbox, started on first use; points midevio.serverlist at it. */
    public static synchronized ApiServerStandIn server() {
        if (server == null) {
            server = ApiServerStandIn.start(0);
        }
        System.setProperty("midevio.serverlist", server.serverListUrl());
        return server;
    }

    /** Idles the main looper until c holds; fails after about 20 s. */
    public static void waitUntil(BooleanSupplier c) {
        for (int i = 0; !c.getAsBoolean(); i++) {
            if (i > 2000) {
                fail("condition not met within 20 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
