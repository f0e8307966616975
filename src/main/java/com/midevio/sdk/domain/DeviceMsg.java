/*
 * Fills both fields once in the constructor from Android settings and Build values.
 */
package com.midevio.sdk.domain;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.util.Md5Util;

/**
 * A device id and a device description, both never null.
 */
public class DeviceMsg {
    public String imeil;
    public String deviceinfo;

    public DeviceMsg() {
        String id = null;
        if (BaseGameSDKAppService.context != null) {
            id = Settings.Secure.getString(BaseGameSDKAppService.context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        // Falls back to an MD5 of fingerprint plus model when the service context is unset or
        // ANDROID_ID comes back empty.
        imeil = TextUtils.isEmpty(id) ? Md5Util.md5(Build.FINGERPRINT + Build.MODEL) : id;
        deviceinfo = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
