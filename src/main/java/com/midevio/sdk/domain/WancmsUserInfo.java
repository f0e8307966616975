package com.midevio.sdk.domain;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player who logs in (BaseGameSDKAppService.userinfo).
 */
public class WancmsUserInfo {
    public String username;
    public String password;
    /** Device id, device text and agent id, copied in before login. */
    public String imeil;
    public String deviceinfo;
    public String agent;
    /** The chosen sub-account; "" or null when none. */
    public String trumpetusername;

    public WancmsUserInfo() {
    }

    /** Body of login/dologin. */
    public JSONObject buildJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("password", password);
            json.put("imeil", imeil);
            json.put("deviceinfo", deviceinfo);
            json.put("agent", agent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** Body of login/logout. */
    public JSONObject outInfoToJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return "WancmsUserInfo{username=" + username + ", trumpetusername=" + trumpetusername
                + ", agent=" + agent + "}";
    }
}
