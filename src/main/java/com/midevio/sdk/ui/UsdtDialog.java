/*
 * Submits a USDT order. submitCharge sends the inherited order fields (pay type, price, role,
 * server, discount, product, coupon, channel) with the user, game, app and agent ids to
 * ApiClient.chargeUsdtH5. On code 1 it starts BaseGameSDKAppService with the payResult extra and
 * opens the returned URL for request 200; any other reply, or a failed request, only shows its
 * message.
 */
package com.midevio.sdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.ResultCode;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.DialogUtil;
import com.midevio.sdk.util.LocalStore;
import com.midevio.sdk.util.Logger;

/**
 * The USDT counterpart of RmbChargeActivity: the same order from the host activity's intent
 * (money and paymoney already in USD), sent to H5pay/payByUsd. The pay page opens for request
 * 200 on the host activity, while the service polls the pay status.
 */
public class UsdtDialog extends RmbChargeActivity {

    public UsdtDialog() {
    }

    @Override
    public void submitCharge() {
        // getString answers "" when no imei was stored, and then the device info's imeil is sent
        // instead.
        String imei = LocalStore.getInstance(activity).getString("imei");
        ApiClient.getInstance(activity).chargeUsdtH5(payType, price, BaseGameSDKAppService.userinfo.username, BaseGameSDKAppService.userinfo.trumpetusername,
                roleId, serverId, discount, priceValue, BaseGameSDKAppService.gameid, createOrderId(), imei.equals("") ? BaseGameSDKAppService.dm.imeil : imei,
                BaseGameSDKAppService.appid, BaseGameSDKAppService.agentid, productName, productDesc, callbackUrl, attach, couponId, channel, new ApiCallback<ResultCode>() {
                    @Override
                    public void OnSuccess(ResultCode resultCode) {
                        // A null reply counts as refused with an empty message; isPopup chooses an
                        // alert dialog over a short toast.
                        if (resultCode == null || resultCode.code != 1) {
                            String message = resultCode == null ? "" : resultCode.msg;
                            if (resultCode != null && resultCode.isPopup) {
                                DialogUtil.showAlert(activity, message);
                            } else {
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        // The service is started before the pay page opens, so the status poll is
                        // under way while the browser is in front.
                        Intent service = new Intent(activity, BaseGameSDKAppService.class);
                        service.putExtra("login_success", "payResult");
                        activity.startService(service);
                        // resultCode.data is parsed as the pay page URL; request code 200 lets the
                        // host activity's onActivityResult tell this return apart.
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(resultCode.data)), 200);
                    }

                    @Override
                    public void OnFailed(Exception e) {
                        // The exception text is both shown and logged; no order state changes.
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                        Logger.msg("chargeUsdtH5 OnFailed : " + e.getMessage());
                    }
                });
    }
}
