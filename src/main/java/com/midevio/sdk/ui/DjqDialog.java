/*
 * Sends a voucher charge for the order held by the TtbChargeActivity base, using fields such as
 * couponId, roleId, serverId and priceValue that it read from the host activity's intent.
 * submitDjqCharge shows a loading indicator and sends the charge with the given type. On any
 * answer it hides the loading, sets ChargeView.lastOrderPaid, reports to
 * ChargeActivity.paymentListener and finishes the host activity. paymentListener has to be set
 * before this runs.
 */
package com.midevio.sdk.ui;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.PaymentCallbackInfo;
import com.midevio.sdk.domain.PaymentErrorMsg;
import com.midevio.sdk.domain.ResultCode;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.DialogUtil;
import com.midevio.sdk.util.LocalStore;
import com.midevio.sdk.util.Logger;
import com.midevio.sdk.view.ChargeView;

/**
 * Pays an order with vouchers: "djq" (game vouchers) or "pt_djq" (platform vouchers). loadArguments
 * (TtbChargeActivity's) reads the order from the host activity's intent, and submitDjqCharge sends
 * the charge. The listener is told the outcome and the host activity finishes.
 */
public class DjqDialog extends TtbChargeActivity {

    public DjqDialog() {
    }

    public void submitDjqCharge(String type) {
        DialogUtil.showLoading(activity, "正在充值中...");
        // paymoney is sent as the charge amount, while the listener is told priceValue.
        double payMoney = activity.getIntent().getDoubleExtra("paymoney", 0.0d);
        // The stored imei is used when present; an empty one falls back to the service's device
        // imeil.
        String imei = LocalStore.getInstance(activity).getString("imei");
        ApiClient.getInstance(activity).chargeDzq(couponId, type, payMoney, imei.equals("") ? BaseGameSDKAppService.dm.imeil : imei,
                BaseGameSDKAppService.appid, BaseGameSDKAppService.agentid,
                BaseGameSDKAppService.userinfo.username, BaseGameSDKAppService.userinfo.trumpetusername, roleId, serverId,
                BaseGameSDKAppService.gameid, productName, productDesc, attach, callbackUrl, priceValue, new ApiCallback<ResultCode>() {
                    @Override
                    public void OnSuccess(ResultCode resultCode) {
                        DialogUtil.dismissLoading();
                        // Only code 1 counts as paid. Any other code is reported with that code
                        // and message, and a null result is reported with code -1.
                        if (resultCode != null && resultCode.code == 1) {
                            ChargeView.lastOrderPaid = true;
                            PaymentCallbackInfo info = new PaymentCallbackInfo();
                            info.money = priceValue;
                            info.msg = resultCode.msg;
                            ChargeActivity.paymentListener.paymentSuccess(info);
                        } else {
                            ChargeView.lastOrderPaid = false;
                            ChargeActivity.paymentListener.paymentError(resultCode == null ? new PaymentErrorMsg(-1, "", priceValue)
                                    : new PaymentErrorMsg(resultCode.code, resultCode.msg, priceValue));
                        }
                        // The host activity finishes on every server answer, whether success or
                        // error.
                        activity.finish();
                    }

                    @Override
                    public void OnFailed(Exception e) {
                        DialogUtil.dismissLoading();
                        Logger.msg("chargeDzq OnFailed : " + e.getMessage());
                        ChargeView.lastOrderPaid = false;
                        // A request failure is reported with code -1 and the exception's message.
                        ChargeActivity.paymentListener.paymentError(new PaymentErrorMsg(-1, e.getMessage(), priceValue));
                        activity.finish();
                    }
                });
    }
}
