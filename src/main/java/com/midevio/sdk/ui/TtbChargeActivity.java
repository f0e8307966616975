/*
 * Pays for a game purchase with platform coins. loadArguments reads the order from the hosting
 * Activity's intent and derives ptbAmount using the USD rate. submitTtbCharge sends the order to
 * ApiClient.chargeTtb behind a loading dialog. For a non-null response it reports the result to
 * ChargeActivity.paymentListener and records it in ChargeView.lastOrderPaid. In every response
 * path the service is notified and the Activity finished. A refresh view reloads the coin balance
 * into BaseGameSDKAppService.ttb, at most once per three seconds.
 */
package com.midevio.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.PaymentCallbackInfo;
import com.midevio.sdk.domain.PaymentErrorMsg;
import com.midevio.sdk.domain.ResultCode;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.DialogUtil;
import com.midevio.sdk.util.LocalStore;
import com.midevio.sdk.util.Logger;
import com.midevio.sdk.util.UConstants;
import com.midevio.sdk.view.ChargeView;

import org.json.JSONException;
import org.json.JSONObject;

public class TtbChargeActivity extends SdkFragment implements View.OnClickListener {

    public TextView refreshView;
    public Activity activity;
    public String roleId;
    public String serverId;
    public String productName;
    public String productDesc;
    public String callbackUrl;
    public String attach;
    public double discount = 1.0d;
    /**
     * Set by loadArguments from the shared exchange data; stays 1.0 until then.
     */
    public double usdRate = 1.0d;
    /**
     * Time of the last refresh that got a non-null answer; it starts at 0, so the first refresh is
     * not throttled.
     */
    public long lastRefreshTime;
    /**
     * Counts taps inside the throttle window; the warning toast shows only while it is 1, and it
     * goes back to 1 when a refresh answer arrives.
     */
    public int clickCount = 1;
    public int ptbAmount;



    /**
     * Other values are parsed as a double and truncated toward zero, e.g. "12.75" gives 12. A
     * non-numeric string throws NumberFormatException, which the refresh callback catches.
     */
    public final int parseAmount(String amount) {
        if (amount.equals("0.00")){
            return 0;
        } else {
            return (int)Double.parseDouble(amount);
        }
    }

    @Override
    public void onClick(View v) {
        if (null != refreshView && v.getId() == refreshView.getId()) {
            refreshPlatformCoins();
        }
    }

    public void submitTtbCharge() {

        DialogUtil.showLoading(this.activity, "正在充值中...");

        // Sends ptbAmount as the coin amount along with rateValue, discount and the original price
        // priceValue; the device id falls back to dm.imeil when the stored imei is empty.
        ApiClient.getInstance(getActivity()).chargeTtb(ptbAmount, "ptb", rateValue, discount, priceValue, (LocalStore.getInstance(this.context).getString("imei").equals("") ? BaseGameSDKAppService.dm.imeil : LocalStore.getInstance(this.context).getString("imei")), BaseGameSDKAppService.appid, BaseGameSDKAppService.agentid, BaseGameSDKAppService.userinfo.username, BaseGameSDKAppService.userinfo.trumpetusername, this.roleId, this.serverId, BaseGameSDKAppService.gameid, this.productName, this.productDesc, this.attach, this.callbackUrl, this.couponId, new ApiCallback<ResultCode>() {
            @Override
            public void OnSuccess(final ResultCode resultCode) {

                try {
                    // Wrapped so an exception while closing the loading dialog cannot stop the
                    // result handling and finish below.
                    DialogUtil.dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (resultCode != null) {
                    // Code 1 sets ChargeView.lastOrderPaid and reports success. Any other code
                    // clears it and reports an error. Both report rateValue and need
                    // ChargeActivity.paymentListener set.
                    if (resultCode.code == 1) {

                        ChargeView.lastOrderPaid = true;

                        PaymentCallbackInfo info = new PaymentCallbackInfo();
                        info.money = rateValue;
                        info.msg = resultCode.msg;
                        ChargeActivity.paymentListener.paymentSuccess(info);

                    } else {
                        ChargeView.lastOrderPaid = false;

                        PaymentErrorMsg msg = new PaymentErrorMsg();
                        msg.code = resultCode.code;
                        msg.msg = resultCode.msg;
                        msg.money = rateValue;
                        ChargeActivity.paymentListener.paymentError(msg);

                    }
                } else {
                    // A null result calls no listener and leaves lastOrderPaid unchanged, but the
                    // activity still finishes.
                    Logger.msg("chargeTTB resultCode == null");

                }

                // Every response, null or not, ends by starting the service with login_success set
                // to login_success and finishing the activity.
                Intent intent = new Intent(TtbChargeActivity.this.context, BaseGameSDKAppService.class);
                intent.putExtra("login_success", "login_success");
                TtbChargeActivity.this.activity.startService(intent);

                TtbChargeActivity.this.activity.finish();
            }

            @Override
            public void OnFailed(Exception exception) {
                // Failure takes the same notify-and-finish path without calling the payment
                // listener or touching lastOrderPaid.
                Logger.msg("chargeTTB OnFailed : " + exception.getMessage());
                Intent intent = new Intent(TtbChargeActivity.this.context, BaseGameSDKAppService.class);
                intent.putExtra("login_success", "login_success");
                TtbChargeActivity.this.activity.startService(intent);

                TtbChargeActivity.this.activity.finish();
            }
        });
    }

    /**
     * rateValue becomes ten times price, e.g. 6.0 gives 60.0. ptbAmount is not recomputed, so
     * submitTtbCharge still sends the amount loadArguments derived.
     */
    public void setPaymentInfo(String couponId, double price) {
        this.couponId = couponId;
        this.rateValue = price * 10d ;
    }

    /**
     * rateValue is paymoney divided by the coin ratio. ptbAmount rounds up, e.g. rateValue 10,
     * USD rate 0.33 and ratio 10 give 33, while rate 0.333 gives 34.
     */
    public void loadArguments(Activity activity) {
        this.context = activity;
        this.activity = activity;
        Intent intent = activity.getIntent();
        this.roleId = intent.getStringExtra("roleid");
        this.serverId = intent.getStringExtra("serverid");
        // discount defaults to 1.0 and priceValue to 0.0 when the intent lacks them.
        this.discount = intent.getDoubleExtra("discount", 1.0d);
        this.priceValue = intent.getDoubleExtra("money", 0.0d);
        this.rateValue = intent.getDoubleExtra("paymoney", 1.0d) / UConstants.getPtbRatio();
        // 依美元匯率換算所需的平台幣數量
        this.usdRate = BaseGameSDKAppService.exchangeObj.getRate("USD");
        this.ptbAmount = (int) Math.ceil((this.rateValue * this.usdRate) * UConstants.getPtbRatio());
        this.couponId = intent.getStringExtra("cid");
        this.productName = intent.getStringExtra("productname");
        this.productDesc = intent.getStringExtra("productdesc");
        this.callbackUrl = intent.getStringExtra("fcallbackurl");
        this.attach = intent.getStringExtra("attach");
    }

    public final void refreshPlatformCoins() {
        // Example: after an answer at time t, a tap at t + 2000 ms shows the warning and raises
        // clickCount to 2, and a tap at t + 2500 ms is silently counted; the first tap after t +
        // 3000 ms sends a request.
        if (System.currentTimeMillis() - this.lastRefreshTime <= 3000) {
            if (this.clickCount == 1) {
                Toast.makeText(this.context, "您点击频率太快，请休息几秒钟", Toast.LENGTH_SHORT).show();
            }
            this.clickCount++;
            return;
        }
        // The request body holds the app id under "z" and the username under "b".
        JSONObject json = new JSONObject();
        try {
            json.put("z", BaseGameSDKAppService.appid);
            json.put("b", BaseGameSDKAppService.userinfo.username);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        ApiClient.getInstance(this.context).refreshTtb(json.toString(), new ApiCallback<ResultCode>() {
            @Override
            public void OnSuccess(final ResultCode resultCode) {

                if (resultCode != null) {
                    if (resultCode.code == 1) {
                        try {
                            // A parse failure is caught and leaves the previous balance in place.
                            BaseGameSDKAppService.ttb = parseAmount(resultCode.data);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    // Code -2 zeroes the balance, other codes leave it, and a toast shows the
                    // server message or a fallback text.
                    if (resultCode.code == -2) {
                        BaseGameSDKAppService.ttb = 0;
                    }
                    Toast.makeText(TtbChargeActivity.this.context, resultCode.msg == null ? "平台币刷新失败" : resultCode.msg, Toast.LENGTH_SHORT).show();
                    // The throttle window restarts only on a non-null answer; a null result or a
                    // failure leaves lastRefreshTime and clickCount as they were.
                    TtbChargeActivity.this.lastRefreshTime = System.currentTimeMillis();
                    TtbChargeActivity.this.clickCount = 1;
                } else {
                    Logger.msg("刷新游币 refreshTTB resultCode == null");
                }
            }

            @Override
            public void OnFailed(Exception exception) {
                Logger.msg("刷新游币 refreshTTB OnFailed : " + exception.getMessage());
            }
        });
    }
}
