package com.midevio.sdk.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.domain.OnPaymentListener;
import com.midevio.sdk.domain.PaymentCallbackInfo;
import com.midevio.sdk.domain.PaymentErrorMsg;
import com.midevio.sdk.util.AppUtils;
import com.midevio.sdk.view.ChargeView;

/**
 * Hosts ChargeView for one order. BaseGameSDKManager.showPay sets paymentListener and starts this
 * activity with the order's extras. The pay handlers started from ChargeView answer the listener
 * themselves, except the pay pages (request 200), whose outcome is read here from the service's
 * pay polling.
 */
public class ChargeActivity extends FragmentActivity {
    public static OnPaymentListener paymentListener;

    private ChargeView chargeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ChargeView keeps no charger listener: outcomes go to paymentListener.
        chargeView = new ChargeView(this, null);
        setContentView(chargeView.getView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance may have changed in PtbchargeActivity.
        chargeView.refreshBalanceText();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            // The pay page is closed: PayResult is 1 once getPayStatus has seen the order paid.
            BaseGameSDKAppService.PaySure = false;
            double money = getIntent().getDoubleExtra("paymoney", 0);
            if (BaseGameSDKAppService.PayResult == 1) {
                ChargeView.lastOrderPaid = true;
                PaymentCallbackInfo info = new PaymentCallbackInfo();
                info.money = money;
                info.msg = AppUtils.getStringResource(this, "sdk_charge_paid");
                paymentListener.paymentSuccess(info);
            } else {
                ChargeView.lastOrderPaid = false;
                paymentListener.paymentError(new PaymentErrorMsg(-1,
                        AppUtils.getStringResource(this, "sdk_charge_unpaid"), money));
            }
            finish();
        } else if (requestCode == 400) {
            // ZeroPayActivity has told paymentListener already.
            finish();
        }
    }
}
