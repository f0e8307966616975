/*
 * Pairs the inherited code and msg with the setting object in data.
 */
package com.midevio.sdk.domain;

public class SDKSettingResult extends WLResultObject {
    public SDKSettingObj data;

    public SDKSettingResult(String message, int state) {
        super(message, state);
    }
}
