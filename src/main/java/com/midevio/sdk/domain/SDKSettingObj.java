package com.midevio.sdk.domain;

/**
 * The data of Sdkdetail/sdk_setting: site host and the images of the login form, the float ball
 * and the exit dialog.
 */
public class SDKSettingObj {
    public String site_host;
    public String logo_img;
    public String round_img;
    public String signout_logo;
}
