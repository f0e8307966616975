/*
 * Starts a charge as soon as it opens, using order details from its launch intent, and never waits
 * for user input. readIntentExtras, called from onCreate after the layout is set, reads the
 * extras, computes the discounted total and picks one path by the "id" extra: 22 for WeChat H5, 2
 * for voucher, and 3 or any other value for Alipay. Each path calls ApiClient with the logged-in
 * user from BaseGameSDKAppService, the stored or device imei and a callback. The callbacks report
 * to the static ChargeActivity.paymentListener, the Alipay and voucher paths also set
 * ChargeView.lastOrderPaid, and most outcomes set a result code before finish.
 */
package com.midevio.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.midevio.sdk.util.MResource;
import com.midevio.sdk.view.ChargeView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

public class ZeroPayActivity extends Activity {


    public String roleId;
    public String serverId;

    /**
     * Base amount from the "money" extra, default 0; it is the amount reported to the listener on
     * every outcome.
     */
    public double money;
    /**
     * money times discount, rounded to two decimal places in readIntentExtras.
     */
    public double totalMoney;//充值金额
    /**
     * Multiplier applied to money; 1, the default, means no discount.
     */
    public double discount = 1;
    public String productName, productDesc, callbackUrl;
    /**
     * Amount sent to the server as the pay amount; defaults to 1 when the extra is missing.
     */
    public double payMoney;

    /**
     * Order number made on the client, new for each Alipay or WeChat charge; the voucher call does
     * not send one.
     */
    public String orderId;
    /**
     * Starts as "0" but is replaced by the "cid" extra, which is null when that extra is absent.
     */
    public String couponId = "0";
    public String attach;

    /**
     * nextInt(9999) gives 0..9998; % 9000 then + 1000 gives 1000..9999, so the suffix is always
     * four digits. For example 500 gives 1500 and 9100 gives 100 + 1000 = 1100; with millis 123456
     * the id is "1234561100".
     */
    public final String generateOrderId() {
        long nowmillis = System.currentTimeMillis();
        Random r = new Random();
        int ran = r.nextInt(9999) % (9999 - 1000 + 1) + 1000;
        return nowmillis + "" + ran;
    }

    public void readIntentExtras() {
        Intent intent = getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        // Missing extras take these defaults: money 0, discount 1, paymoney 1.
        money = intent.getDoubleExtra("money", 0);
        discount = intent.getDoubleExtra("discount", 1);
        payMoney = intent.getDoubleExtra("paymoney", 1);
        // Example: money 10 and discount 0.85 give 8.5, formatted as "8.50" and parsed back to
        // 8.5; Locale.US keeps the decimal separator a dot so Double.valueOf can parse it.
        totalMoney = money * discount;
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        totalMoney = Double.valueOf(df.format(totalMoney));

        couponId = intent.getStringExtra("cid");
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        callbackUrl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");

        // Each check below reads "id" again with default -1, so a missing id counts as unmatched.
        Log.i("aaa", "" + intent.getIntExtra("id", -1));
        //调用支付宝
        if (intent.getIntExtra("id", -1) == 3) {
            payByAlipay();
        }
        if (intent.getIntExtra("id", -1) != 3 && intent.getIntExtra("id", -1) != 22 && intent.getIntExtra("id", -1) != 2) {
            onPayDefault();
        }
        //调用微信
        if (intent.getIntExtra("id", -1) == 22) {
            payByWeChat();
        }
        //代金券
        if (intent.getIntExtra("id", -1) == 2) {
            payByVoucher();
        }

    }

    public void payByAlipay() {
        orderId = generateOrderId();
        // The loading dialog is shown here and closed only in OnSuccess.
        DialogUtil.showLoading(this, "正在努力的加载...");
        // Needs BaseGameSDKAppService.userinfo, which the login flow sets, since its username and
        // trumpetusername are read here; the imei choice matches the one made at login.
        ApiClient.getInstance(this).chargeAlipay("zfb",payMoney , couponId, BaseGameSDKAppService.userinfo.username, BaseGameSDKAppService.userinfo.trumpetusername,roleId,
                serverId, discount, money, BaseGameSDKAppService.gameid, orderId,
                LocalStore.getInstance(this).getString("imei").equals("") ? BaseGameSDKAppService.dm.imeil : LocalStore.getInstance(this).getString("imei"), BaseGameSDKAppService.appid, BaseGameSDKAppService.agentid, productName, productDesc, callbackUrl,attach, new ApiCallback<ResultCode>() {
                    @Override
                    public void OnSuccess(ResultCode resultCode) {
                        // Any exception from closing the dialog is printed and ignored so the
                        // result is still reported.
                        try {
                            DialogUtil.dismissLoading();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // Alipay success is code 11, unlike code 1 on the voucher path.
                        if (resultCode != null && resultCode.code == 11) {
                            ChargeView.lastOrderPaid = true;

                            PaymentCallbackInfo pci = new PaymentCallbackInfo();
                            pci.money = money;
                            pci.msg = "支付成功";
                            ChargeActivity.paymentListener.paymentSuccess(pci);
                        } else {
                            String msg = "";
                            // The toast shows a fixed text for no reply or the server's msg
                            // otherwise, while the listener always gets the generic failure text
                            // and money, with no server code.
                            if (resultCode == null)
                                msg = "服务端异常请稍后重试！";
                            else
                                msg = resultCode.msg;
                            Toast.makeText(ZeroPayActivity.this, msg, Toast.LENGTH_SHORT).show();
                            Logger.msg("alipay2server resultCode == null or msg:" + msg);
                            ChargeView.lastOrderPaid = false;
                            PaymentErrorMsg pem = new PaymentErrorMsg();
                            pem.msg = "支付失败";
                            pem.money = money;
                            ChargeActivity.paymentListener.paymentError(pem);

                        }
                        // Result 3 is set whatever the outcome, matching the Alipay id.
                        setResult(3);
                        finish();
                    }

                    @Override
                    public void OnFailed(Exception e) {
                        // Shows the exception message in the toast and reports the same generic
                        // failure as a rejected reply.
                        String msg = "服务端异常请稍后重试！ error : " + e.getMessage();
                        Toast.makeText(ZeroPayActivity.this, msg, Toast.LENGTH_SHORT).show();

                        Logger.msg("alipay2server resultCode == null or msg:" + msg);
                        ChargeView.lastOrderPaid = false;
                        PaymentErrorMsg pem = new PaymentErrorMsg();
                        pem.msg = "支付失败";
                        pem.money = money;
                        ChargeActivity.paymentListener.paymentError(pem);
                        setResult(3);
                        finish();

                    }
                });
    }

    /**
     * Argument order differs from the other charges: coupon id first, then the "djq" type; no
     * order id is generated.
     */
    public void payByVoucher() {
        ApiClient.getInstance(this).chargeDzq(couponId, "djq", payMoney, LocalStore.getInstance(this).getString("imei").equals("") ?
                        BaseGameSDKAppService.dm.imeil : LocalStore.getInstance(this).getString("imei"),
                BaseGameSDKAppService.appid, BaseGameSDKAppService.agentid,
                BaseGameSDKAppService.userinfo.username, BaseGameSDKAppService.userinfo.trumpetusername, roleId, serverId
                , BaseGameSDKAppService.gameid, productName, productDesc, attach,
                callbackUrl, money, new ApiCallback<ResultCode>() {
                    @Override
                    public void OnSuccess(ResultCode resultCode) {
                        try {
                            DialogUtil.dismissLoading();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // Code 1 is success; -34 also shows the server's message in a toast, and
                        // every non-1 code passes the server's code and msg to the listener.
                        if (resultCode != null ) {
                            int code = resultCode.code;
                            if(code==1){
                                ChargeView.lastOrderPaid = true;
                                PaymentCallbackInfo pci = new PaymentCallbackInfo();
                                pci.money = money;
                                pci.msg = "代金券充值成功";
                                ChargeActivity.paymentListener.paymentSuccess(pci);
                            }else {
                                if(code == -34){
                                    Toast.makeText(ZeroPayActivity.this, resultCode.msg, Toast.LENGTH_SHORT).show();
                                }
                                ChargeView.lastOrderPaid = false;
                                PaymentErrorMsg pem = new PaymentErrorMsg();
                                pem.code = resultCode.code;
                                pem.msg = resultCode.msg;
                                pem.money = money;
                                ChargeActivity.paymentListener.paymentError(pem);
                            }

                            // Result 11 is set only when a reply arrived; with no reply no result
                            // is set, so the caller sees RESULT_CANCELED.
                            setResult(11);
                            finish();

                        } else {
                            Logger.msg("chargeDZQ resultCode == null");
                            // No reply or a request failure is reported as code -1 with the
                            // generic text and money.
                            ChargeActivity.paymentListener.paymentError(new PaymentErrorMsg(-1, "支付失败", money));
                        }
                        finish();
                    }

                    @Override
                    public void OnFailed(Exception e) {
                        Logger.msg("chargeDZQ resultCode error : " + e.getMessage());
                        ChargeActivity.paymentListener.paymentError(new PaymentErrorMsg(-1, "支付失败", money));
                        finish();
                    }
                });
    }

    /**
     * Any id that matches no other path is charged through Alipay.
     */
    public void onPayDefault() {
        payByAlipay();
    }

    /**
     * Unlike the Alipay path, no loading dialog is shown and ChargeView.lastOrderPaid is not
     * touched.
     */
    public void payByWeChat() {
        orderId = generateOrderId();
        ApiClient.getInstance(this).chargeWechatH5("wx",payMoney, couponId, BaseGameSDKAppService.userinfo.username, BaseGameSDKAppService.userinfo.trumpetusername,roleId,
                serverId, discount, money, BaseGameSDKAppService.gameid, orderId,
                LocalStore.getInstance(this).getString("imei").equals("") ? BaseGameSDKAppService.dm.imeil : LocalStore.getInstance(this).getString("imei"), BaseGameSDKAppService.appid, BaseGameSDKAppService.agentid,BaseGameSDKAppService.userinfo.username, productDesc, callbackUrl, attach,new ApiCallback<ResultCode>() {
                    @Override
                    public void OnSuccess(ResultCode resultCode) {
                        // Success is judged on resultCode.Msg equalling "11", a field separate
                        // from msg, which carries the text to show; a reply whose Msg is null
                        // throws here.
                        if (resultCode != null && resultCode.Msg.equals("11")) {
                            Logger.msg("本地服务器返回数据：："+"："+"："+"："+resultCode.msg);
                            PaymentCallbackInfo pci = new PaymentCallbackInfo();
                            pci.money = money;
                            pci.msg = "支付成功";
                            ChargeActivity.paymentListener.paymentSuccess(pci);
                        } else {
                            String msg = "";
                            if (resultCode == null)
                                msg = "本地服务器错误,生成预支付订单失败";
                            else
                                msg = resultCode.msg;
                            Toast.makeText(ZeroPayActivity.this, msg, Toast.LENGTH_SHORT).show();
                            Logger.msg("chargeWXH5 resultCode == null or msg:" + msg);
                            PaymentErrorMsg pem = new PaymentErrorMsg();
                            pem.msg = "支付失败";
                            pem.money = money;
                            ChargeActivity.paymentListener.paymentError(pem);
                        }
                        // Result 22 is set whatever the outcome, matching the WeChat id.
                        setResult(22);
                        finish();
                    }

                    @Override
                    public void OnFailed(Exception e) {
                        String msg = "本地服务器错误,生成预支付订单失败 OnFailed : " + e.getMessage();
                        Toast.makeText(ZeroPayActivity.this, msg, Toast.LENGTH_SHORT).show();

                        Logger.msg("chargeWXH5 resultCode == null or msg:" + msg);
                        PaymentErrorMsg pem = new PaymentErrorMsg();
                        pem.msg = "支付失败";
                        pem.money = money;
                        ChargeActivity.paymentListener.paymentError(pem);

                        setResult(22);
                        finish();
                    }
                });
    }

    /**
     * The layout id is looked up by name through MResource, and readIntentExtras then starts the
     * charge at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "activity_zero_pay"));
        readIntentExtras();
    }

}
