package com.mt.w;

import android.content.Context;
import android.text.TextUtils;

import com.midevio.sdk.util.AppUtils;

/**
 * Stand-in for the outside channel library's ChannelManager, so that the SDK builds and runs
 * without it. It decodes nothing: it hands on the agent value that the manifest gives, or, when
 * that is empty, the channel that the APK names (AppUtils.getChannelFromApk). Never null.
 */
public class ChannelManager {

    public static String getInfo(Context context, String key) {
        if (!TextUtils.isEmpty(key)) {
            return key;
        }
        return AppUtils.getChannelFromApk(context);
    }
}
