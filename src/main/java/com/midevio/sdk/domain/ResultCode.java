/*
 * Holds one reply's fields across all the request types. Each parse method except parseTrumpetJson
 * first reads code and msg through codeMsg, then the keys of its own request. parseTrumpetJson
 * reads only datas and mdatas. Because absent keys leave fields untouched, defaults such as
 * discount 1 or the empty lists survive a sparse reply, and two parsers called on one instance
 * merge their keys. A value the JSONObject getter cannot convert, such as text in code, throws
 * JSONException to the caller.
 */
package com.midevio.sdk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The parsed reply of the ApiClient calls. Each parse method reads the keys named like the fields
 * it fills; a key that is absent (or null) leaves the field as it is.
 */
public class ResultCode {
    /**
     * Stays 0 when the reply has no code, so a check of code == 1 fails on such a reply.
     */
    public int code;
    public String msg = "";
    public String Msg = "";
    public String data = "";
    public boolean isPopup;
    public String username = "";
    public String password = "";
    public String qdurl = "";
    public String severid = "";
    public String nrz = "";
    public String frz = "";
    public String rz = "";
    public String lmit = "";
    public long logintime;
    public String sign = "";
    /** Price factor; 1 = no discount. */
    public double discount = 1;
    /**
     * Non-null defaults, so a reply without datas or mdatas still gives callers an object and an
     * empty list to read.
     */
    public TrumpetResult datas = new TrumpetResult();
    public List<TrumpetResult.DataBean> mdatas = new ArrayList<>();
    public List<DeductionInfo> deductions = new ArrayList<>();

    public ResultCode() {
    }

    /** login/dologin */
    public void parseLoginJson(JSONObject json) throws JSONException {
        codeMsg(json);
        qdurl = str(json, "qdurl", qdurl);
        username = str(json, "username", username);
        password = str(json, "password", password);
        severid = str(json, "severid", severid);
        nrz = str(json, "nrz", nrz);
        frz = str(json, "frz", frz);
        rz = str(json, "rz", rz);
        lmit = str(json, "lmit", lmit);
        // getLong accepts a number or numeric text. Anything else throws JSONException, and the
        // keys after it, sign included, are then not read.
        if (!json.isNull("logintime")) {
            logintime = json.getLong("logintime");
        }
        sign = str(json, "sign", sign);
    }

    /** Login/idcheck, Ttbpay/getDJQ, Ttbpay/getTTB */
    public void parseTTBTwoJson(JSONObject json) throws JSONException {
        codeMsg(json);
        data = str(json, "data", data);
        nrz = str(json, "nrz", nrz);
        frz = str(json, "frz", frz);
        lmit = str(json, "lmit", lmit);
    }

    /** Pay/getUserSuccess, login/oneRegister */
    public void oneregJson(JSONObject json) throws JSONException {
        codeMsg(json);
        username = str(json, "username", username);
    }

    /** login/register, login/yzm, login/phoneRegister */
    public void regJson(JSONObject json) throws JSONException {
        codeMsg(json);
        username = str(json, "username", username);
    }

    /** pay/getDiscount */
    public void parseDiscountJson(JSONObject json) throws JSONException {
        codeMsg(json);
        // Replaced only when present, e.g. a reply of just {code:1} leaves discount at 1.
        if (!json.isNull("discount")) {
            discount = json.getDouble("discount");
        }
    }

    /** login/setTime */
    public void parseWXJson(JSONObject json) throws JSONException {
        codeMsg(json);
    }

    /** login/logout */
    public void loginoutJson(JSONObject json) throws JSONException {
        codeMsg(json);
    }

    /** H5pay/pay, H5pay/payByUsd */
    public void parseH5Json(JSONObject json) throws JSONException {
        codeMsg(json);
        data = str(json, "data", data);
        popup(json);
    }

    /** Ptb/payv2, Ptb/payByUsd, wxh5/h5pay */
    public void parseWXH5payJson(JSONObject json) throws JSONException {
        codeMsg(json);
        Msg = str(json, "Msg", Msg);
        data = str(json, "data", data);
        popup(json);
    }

    /** Haibeifu/pay, Alipayapp/apppay */
    public void parseAlipayJson(JSONObject json) throws JSONException {
        codeMsg(json);
        data = str(json, "data", data);
    }

    /** ttbpay/ttbnewv2, Ttbpay/djqpay, Ttbpay/ptDjg */
    public void parseTTBJson(JSONObject json) throws JSONException {
        codeMsg(json);
    }

    /** login/addxiaohao, login/xiaohao: datas {code, msg} and the sub-accounts in mdatas */
    public void parseTrumpetJson(JSONObject json) throws JSONException {
        // No codeMsg here, so code and msg keep their earlier values. The status of this reply is
        // carried by datas instead.
        Gson gson = new Gson();
        if (!json.isNull("datas")) {
            // Gson fills TrumpetResult's private code and msg by matching field names to the
            // nested object's keys.
            datas = gson.fromJson(json.getJSONObject("datas").toString(), TrumpetResult.class);
        }
        if (!json.isNull("mdatas")) {
            // The anonymous TypeToken subclass carries the generic element type, so Gson builds
            // DataBean objects rather than maps.
            mdatas = gson.fromJson(json.getJSONArray("mdatas").toString(),
                    new TypeToken<List<TrumpetResult.DataBean>>() {}.getType());
        }
    }

    /** pay/getcoupons */
    public void parseDeductionJson(JSONObject json) throws JSONException {
        codeMsg(json);
        if (!json.isNull("deductions")) {
            deductions = new Gson().fromJson(json.getJSONArray("deductions").toString(),
                    new TypeToken<List<DeductionInfo>>() {}.getType());
        }
    }

    /** visitors/bdvisitors */
    public void parseVisitorBindingJson(JSONObject json) throws JSONException {
        codeMsg(json);
    }

    /**
     * isNull is true both for an absent key and for JSON null, so either case leaves code as it
     * was.
     */
    private void codeMsg(JSONObject json) throws JSONException {
        if (!json.isNull("code")) {
            code = json.getInt("code");
        }
        msg = str(json, "msg", msg);
    }

    private void popup(JSONObject json) throws JSONException {
        if (!json.isNull("isPopup")) {
            isPopup = json.getBoolean("isPopup");
        }
    }

    /**
     * getString turns a number or boolean into its text, so {"severid": 12} gives "12".
     */
    private static String str(JSONObject json, String key, String fallback) throws JSONException {
        return json.isNull(key) ? fallback : json.getString(key);
    }
}
