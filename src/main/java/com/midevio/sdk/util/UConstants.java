package com.midevio.sdk.util;

import com.midevio.sdk.BaseGameSDKAppService;

/**
 * SDK-wide switches and constants. isdebug and the app ids are set from the manifest's meta-data
 * (AppUtils.loadMetaData).
 */
public class UConstants {
    public static boolean isdebug = false;

    /** Path of the system-message list; the base URL is put before it. */
    public static String Message_system = "/sdkapicoupon/Message/lists";

    public static String QQ_APP_ID;
    public static String WX_APP_ID;
    public static String WX_APP_SECRET;

    /**
     * Platform coins per money unit: the server's rate from getkefu, else 10.
     */
    public static int getPtbRatio() {
        return BaseGameSDKAppService.ttbrate > 0 ? BaseGameSDKAppService.ttbrate : 10;
    }

    public static String getSdkVersion() {
        return "r2026051202";
    }
}
