/*
 * Builds the page from a layout and answers through the HamePageMessage it was given: false on
 * back, true after a verified submission. Submitting checks the two inputs locally, packs them
 * with the logged-in username and the game id into a JSON string, and sends it through
 * ApiClient.verifyIdentity. A refusal or a failed request leaves the page open with a toast so the
 * player can retry.
 */
package com.midevio.sdk.sideview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.HamePageMessage;
import com.midevio.sdk.domain.ResultCode;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.AppUtils;
import com.midevio.sdk.util.Logger;
import com.midevio.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Panel page of the identity check: real name and ID number go to Login/idcheck; a verified pair
 * closes the page with true, so the panel marks the account verified.
 */
public class IDCardVerifyView {

    public static LinearLayout show(Context context, HamePageMessage message) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "window_identify"), null);
        ((TextView) view.findViewById(MResource.getIdByName(context, "id", "page_title"))).setText(AppUtils.getStringResource(context, "float_id_title"));
        view.findViewById(MResource.getIdByName(context, "id", "page_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back never calls the server. false tells the panel the account stays unverified.
                message.sendMessage(false);
            }
        });
        EditText nameEdit = view.findViewById(MResource.getIdByName(context, "id", "identify_name"));
        EditText numberEdit = view.findViewById(MResource.getIdByName(context, "id", "identify_number"));
        view.findViewById(MResource.getIdByName(context, "id", "identify_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                String number = numberEdit.getText().toString().trim();
                // Name is checked before number, so with both empty only the name toast shows.
                // Input of only spaces counts as empty.
                if (name.equals("")) {
                    Toast.makeText(context, AppUtils.getStringResource(context, "toast_auth_name_null"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (number.equals("")) {
                    Toast.makeText(context, AppUtils.getStringResource(context, "toast_auth_id_null"), Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject js = new JSONObject();
                // JSONObject.put declares the checked JSONException, hence the catch. If it did
                // fire, the request would go out missing the keys after the failing one.
                try {
                    js.put("i", BaseGameSDKAppService.userinfo.username);
                    js.put("r", name);
                    js.put("id", number);
                    js.put("g", BaseGameSDKAppService.gameid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ApiClient.getInstance(context).verifyIdentity(js.toString(), new ApiCallback<ResultCode>() {
                    @Override
                    public void OnSuccess(ResultCode resultCode) {
                        // Only code 1 counts as verified. A reply without code leaves the default
                        // 0 and is treated as refused.
                        if (resultCode.code == 1) {
                            message.sendMessage(true);
                        } else {
                            // The refusal text is read from data, not msg. A reply without data
                            // toasts the default empty string.
                            Toast.makeText(context, resultCode.data, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void OnFailed(Exception e) {
                        Logger.msg("IDCardVerifyView OnFailed : " + e.getMessage());
                        Toast.makeText(context, AppUtils.getStringResource(context, "toast_request_error"), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        return view;
    }
}
