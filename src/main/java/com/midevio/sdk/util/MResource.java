package com.midevio.sdk.util;

import android.content.Context;

/**
 * Looks resources up by type and name; 0 when there is none.
 */
public class MResource {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
