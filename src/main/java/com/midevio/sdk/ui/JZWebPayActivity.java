/*
 * Web pay screen built on the web view of XiaoMiFloatWebActivity. onCreate reads the order extras,
 * makes a local order id, and asks the server to create the H5 order. On code 1 it starts
 * BaseGameSDKAppService with login_success set to "payResult", so the service polls the pay
 * status, and it loads the returned data as the pay page. Any other code shows a toast and closes
 * the screen; a null result or a failed request also closes it.
 */
package com.midevio.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.ResultCode;
import com.midevio.sdk.floatwindow.XiaoMiFloatWebActivity;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.LocalStore;
import com.midevio.sdk.util.Logger;

import java.util.Random;

/**
 * Wallet pay page: creates the H5 order for the extras that RmbChargeActivity gives (pay type
 * "payid") and shows its pay page in the web view, while the service polls the pay status.
 */
public class JZWebPayActivity extends XiaoMiFloatWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String imei = LocalStore.getInstance(this).getString("imei");
        // The order id is the current time in milliseconds followed by a four-digit number from
        // 1000 to 9999; for example, a time of 123456 and a draw of 4321 give "1234564321".
        String orderId = System.currentTimeMillis() + "" + (new Random().nextInt(9000) + 1000);
        // discount defaults to 1, and price and cost_price to 0, when missing; an empty stored
        // imei falls back to the service's device imeil.
        ApiClient.getInstance(this).chargeH5Pay(in.getStringExtra("payid"), in.getDoubleExtra("price", 0), in.getStringExtra("username"),
                BaseGameSDKAppService.userinfo.trumpetusername, in.getStringExtra("roleid"), in.getStringExtra("serverid"),
                in.getDoubleExtra("discount", 1), in.getDoubleExtra("cost_price", 0), BaseGameSDKAppService.gameid, orderId,
                imei.equals("") ? BaseGameSDKAppService.dm.imeil : imei, BaseGameSDKAppService.appid, BaseGameSDKAppService.agentid,
                in.getStringExtra("productname"), in.getStringExtra("productdesc"), in.getStringExtra("fcallbackurl"),
                in.getStringExtra("attach"), in.getStringExtra("cid"), "", new ApiCallback<ResultCode>() {
                    @Override
                    public void OnSuccess(ResultCode resultCode) {
                        if (resultCode == null || resultCode.code != 1) {
                            Toast.makeText(JZWebPayActivity.this, resultCode == null ? "" : resultCode.msg, Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        // Started only after the server has created the order, so polling does not
                        // begin for an order it refused.
                        Intent service = new Intent(JZWebPayActivity.this, BaseGameSDKAppService.class);
                        service.putExtra("login_success", "payResult");
                        startService(service);
                        // data holds the pay page address returned by the server.
                        webView.loadUrl(resultCode.data);
                    }

                    @Override
                    public void OnFailed(Exception e) {
                        Logger.msg("JZWebPay OnFailed : " + e.getMessage());
                        finish();
                    }
                });
    }
}
