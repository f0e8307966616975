package com.midevio.sdk;

import android.content.Context;

public class EgGameSDKManager extends BaseGameSDKManager {
    private static EgGameSDKManager pp_instance;

    private EgGameSDKManager(Context context) {
        super(context);
    }

    /**
     * Lazy and unsynchronized. After the first call the context argument is ignored.
     */
    public static EgGameSDKManager getInstance(Context context) {
        if (pp_instance == null) {
            pp_instance = new EgGameSDKManager(context);
        }
        return pp_instance;
    }

}
