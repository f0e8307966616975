/*
 * Starts a cash payment for a game purchase. loadArguments copies the role, server, amounts,
 * discount, coupon and product details from the hosting Activity's intent. submitCharge sends
 * them, with the user, game and device identifiers, to ApiClient.chargeH5Pay. On code 1 it
 * notifies BaseGameSDKAppService and opens the returned payment URL, in XiaoMiFloatWebActivity on
 * Xiaomi phones or in the external browser otherwise. onClick offers a separate route that hands
 * the same order fields to JZWebPayActivity.
 */
package com.midevio.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.ResultCode;
import com.midevio.sdk.floatwindow.XiaoMiFloatWebActivity;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.AppUtils;
import com.midevio.sdk.util.DialogUtil;
import com.midevio.sdk.util.LocalStore;
import com.midevio.sdk.util.Logger;
import com.midevio.sdk.util.MResource;

import java.util.Random;

public class RmbChargeActivity extends SdkFragment implements View.OnClickListener {
    public static final String TAG = RmbChargeActivity.class.getName();
    public String roleId;
    public String serverId;
    public String productName;
    public String productDesc;
    public String callbackUrl;
    public String payType;
    public String attach;
    public Activity activity;
    public double price;
    public String channel;
    public double discount = 1.0d;
    public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };
    public TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    // 以目前時間戳加上四位隨機數組成訂單號
    public final String createOrderId() {
        System.currentTimeMillis();
        // nextInt(9999) gives 0..9998, % 9000 folds that into 0..8999 and +1000 makes 1000..9999,
        // so the suffix always has four digits; e.g. 9500 becomes 500, then 1500.
        int randomPart = (new Random().nextInt(9999) % 9000) + 1000;
        StringBuilder sb = new StringBuilder();
        // The id is the current millisecond time followed directly by the suffix, so two calls in
        // the same millisecond collide only if their suffixes match too.
        sb.append(System.currentTimeMillis());
        sb.append(randomPart);
        return sb.toString();
    }

    /**
     * Must run before submitCharge or onClick, since both read what it sets. price copies
     * rateValue (paymoney, default 1.0), while priceValue holds money (default 0.0), and both go
     * into the order. String extras missing from the intent stay null.
     */
    public void loadArguments(Activity activity) {
        this.context = activity;
        this.activity = activity;
        Intent intent = activity.getIntent();
        this.roleId = intent.getStringExtra("roleid");
        this.serverId = intent.getStringExtra("serverid");
        this.priceValue = intent.getDoubleExtra("money", 0.0d);
        this.rateValue = intent.getDoubleExtra("paymoney", 1.0d);
        this.discount = intent.getDoubleExtra("discount", 1.0d);
        this.channel = intent.getStringExtra("f");
        this.couponId = intent.getStringExtra("cid");
        this.price = this.rateValue;
        this.productName = intent.getStringExtra("productname");
        this.productDesc = intent.getStringExtra("productdesc");
        this.callbackUrl = intent.getStringExtra("fcallbackurl");
        this.payType = intent.getStringExtra("type");
        this.attach = intent.getStringExtra("attach");
    }

    public void submitCharge() {
        // The log text only tells "wx" apart from everything else; payType itself is sent
        // unchanged to chargeH5Pay.
        Logger.msg(this.payType.equals("wx") ? "确定微信支付" : "确定支付宝支付");
        // Returns before any request when offline, showing the net_error string looked up by name.
        if (!ApiClient.isNetworkAvailable(this.activity)) {
            Toast.makeText(this.activity, this.context.getString(MResource.getIdByName(this.activity, "string", "net_error")), Toast.LENGTH_SHORT).show();
            return;
        }
        ApiClient apiClient = ApiClient.getInstance(this.activity);
        // The device id falls back to BaseGameSDKAppService.dm.imeil when LocalStore's imei entry
        // is empty, and each call builds a fresh order id.
        apiClient.chargeH5Pay(this.payType, this.price, BaseGameSDKAppService.userinfo.username, BaseGameSDKAppService.userinfo.trumpetusername, this.roleId, this.serverId, this.discount, this.priceValue, BaseGameSDKAppService.gameid, createOrderId(), LocalStore.getInstance(this.activity).getString("imei").equals("") ? BaseGameSDKAppService.dm.imeil : LocalStore.getInstance(this.activity).getString("imei"), BaseGameSDKAppService.appid, BaseGameSDKAppService.agentid, this.productName, this.productDesc, this.callbackUrl, this.attach, this.couponId, this.channel, new ApiCallback<ResultCode>() {
            public void OnSuccess(final ResultCode resultCode) {
                // A null result or any code other than 1 counts as failure. isPopup chooses
                // between a blocking alert and a short toast, and the fixed local message is used
                // only when the result is null.
                if (resultCode == null || resultCode.code != 1) {
                    String message = resultCode == null ? "本地服务器错误,生成预支付订单失败" : resultCode.msg;
                    boolean popup = resultCode != null ? resultCode.isPopup : false;
                    if (resultCode != null) {
                        message = resultCode.msg;
                    }
                    if (popup) {
                        DialogUtil.showAlert(RmbChargeActivity.this.activity, message);
                    } else {
                        Toast.makeText(RmbChargeActivity.this.activity, message, Toast.LENGTH_SHORT).show();
                    }
                    Logger.msg( "chargeJZ " + "本地服务器错误,生成预支付订单失败");
                    return;
                }
                Logger.msg("本地服务器返回数据：：：：："+ resultCode.msg);
                // On success the service is started with login_success set to payResult before the
                // payment page opens.
                Intent intent = new Intent(RmbChargeActivity.this.activity, BaseGameSDKAppService.class);
                intent.putExtra("login_success", "payResult");
                RmbChargeActivity.this.activity.startService(intent);
                Intent intent2;
                // resultCode.data is treated as the payment page URL in both branches, and both
                // use request code 200.
                if (AppUtils.isXiaomi()) {
                    Log.d(TAG, "偵測為小米手機，添加開webview");
                    intent2 = new Intent(RmbChargeActivity.this.activity, XiaoMiFloatWebActivity.class);
                    intent2.putExtra("url", resultCode.data);
                    intent2.putExtra("title", "XiaoMi " + AppUtils.getStringResource(RmbChargeActivity.this.activity, "sdk_charge_title"));
                } else {
                    Log.d(TAG, "偵測為一般手機，正常瀏覽器流程");
                    intent2 = new Intent();
                    intent2.setAction(Intent.ACTION_VIEW);
                    Uri contentUrl = Uri.parse(resultCode.data);
                    intent2.setData(contentUrl);
                }
                RmbChargeActivity.this.activity.startActivityForResult(intent2, 200);
            }

            // Request errors only show a toast with the exception message; the service is not
            // started.
            public void OnFailed(Exception e) {
                Toast.makeText(RmbChargeActivity.this.activity, "本地服务器错误,生成预支付订单失败 : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                Logger.msg("chargeJZ " + "OnFailed : "+  e.getMessage());
            }
        });
    }

    public void onClick(View v) {
        // Only a tap on the subtitle view starts the web payment; the title view and any other
        // view do nothing.
        if (v.getId() != this.titleView.getId() && v.getId() == this.subtitleView.getId()) {
            
            Logger.msg( "确定微信支付");
            if (!ApiClient.isNetworkAvailable(this.activity)) {
                Toast.makeText(this.activity, this.context.getString(MResource.getIdByName(this.context, "string", "net_error")), Toast.LENGTH_SHORT).show();
                return;
            }
            // Sends the order with the fixed payid "29" and an empty callback URL, through the
            // fragment's startActivityForResult with the same request code 200 as submitCharge.
            Intent intent = new Intent(this.context, JZWebPayActivity.class);
            intent.putExtra("username", BaseGameSDKAppService.userinfo.username);
            intent.putExtra("productname", this.productName);
            intent.putExtra("price", this.price);
            intent.putExtra("discount", this.discount);
            intent.putExtra("cost_price", this.priceValue);
            intent.putExtra("payid", "29");
            intent.putExtra("serverid", this.serverId);
            intent.putExtra("roleid", this.roleId);
            intent.putExtra("productdesc", this.productDesc);
            intent.putExtra("fcallbackurl", "");
            intent.putExtra("attach", this.attach);
            intent.putExtra("cid", this.couponId);
            startActivityForResult(intent, 200);
        }
    }
}
