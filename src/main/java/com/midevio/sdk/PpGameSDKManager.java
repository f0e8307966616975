/*
 * Adds a lazily created, unsynchronized singleton accessor to BaseGameSDKManager; the first call's
 * context builds the instance and later contexts are ignored.
 */
package com.midevio.sdk;

import android.content.Context;

public class PpGameSDKManager extends BaseGameSDKManager {
    private static PpGameSDKManager pp_instance;

    private PpGameSDKManager(Context context) {
        super(context);
    }

    public static PpGameSDKManager getInstance(Context context) {
        if (pp_instance == null) {
            pp_instance = new PpGameSDKManager(context);
        }
        return pp_instance;
    }

}
