/*
 * Adds a lazily created, unsynchronized singleton accessor to BaseGameSDKManager; the first call's
 * context builds the instance and later contexts are ignored.
 */
package com.midevio.sdk;

import android.content.Context;

public class EgGameSDKManager extends BaseGameSDKManager {
    private static EgGameSDKManager eg_instance;

    private EgGameSDKManager(Context context) {
        super(context);
    }

    public static EgGameSDKManager getInstance(Context context) {
        if (eg_instance == null) {
            eg_instance = new EgGameSDKManager(context);
        }
        return eg_instance;
    }

}
