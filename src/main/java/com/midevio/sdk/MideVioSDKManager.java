/*
 * Adds a lazily created, unsynchronized singleton accessor to BaseGameSDKManager; the first call's
 * context builds the instance and later contexts are ignored.
 */
package com.midevio.sdk;

import android.content.Context;

public class MideVioSDKManager extends BaseGameSDKManager {

    private static MideVioSDKManager js_instance;

    private MideVioSDKManager(Context context) {
        super(context);
    }

    public static MideVioSDKManager getInstance(Context context) {
        if (js_instance == null) {
            js_instance = new MideVioSDKManager(context);
        }
        return js_instance;
    }

}
