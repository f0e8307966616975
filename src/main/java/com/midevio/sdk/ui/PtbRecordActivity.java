/*
 * Shows the player's top-up history. onCreate wires the back button and finds the list and
 * empty-text views in the ptb_charge_activity layout, then asks ApiClient.getPtbRecords for the
 * records. Its success callback inflates one ptb_charge_item row per record, fills it and appends
 * it to the list. The empty text stays visible unless at least one record arrives, and a failed
 * request is only logged.
 */
package com.midevio.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.PtbRecordResult;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.AppUtils;
import com.midevio.sdk.util.Logger;
import com.midevio.sdk.util.MResource;
import com.midevio.sdk.view.ChargeView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The player's platform-coin top-ups (ptb/paylist), newest as the server orders them: amount,
 * channel, time and order id per row.
 */
public class PtbRecordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "ptb_charge_activity"));
        // Finishing is the whole back action; no result is set for the caller.
        findViewById(MResource.getIdByName(this, "id", "ptb_record_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final LinearLayout list = findViewById(MResource.getIdByName(this, "id", "ptb_record_list"));
        final TextView empty = findViewById(MResource.getIdByName(this, "id", "ptb_record_empty"));
        ApiClient.getInstance(this).getPtbRecords(new ApiCallback<PtbRecordResult>() {
            @Override
            public void OnSuccess(PtbRecordResult result) {
                // A null reply, null data or zero records returns early, so the empty text remains
                // and no rows are added.
                if (result == null || result.getData() == null || result.getData().isEmpty()) {
                    return;
                }
                empty.setVisibility(View.GONE);
                // One formatter serves every row; Locale.US keeps the digits ASCII whatever the
                // device language.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                for (PtbRecordResult.DataBean record : result.getData()) {
                    View row = View.inflate(PtbRecordActivity.this, MResource.getIdByName(PtbRecordActivity.this, "layout", "ptb_charge_item"), null);
                    // A USDT top-up is sent in USD; the others in money units, turned to USD here.
                    double usd = "usdt".equals(record.getPay_bank()) ? record.getPay_money()
                            : record.getPay_money() * BaseGameSDKAppService.exchangeObj.getRate("USD");
                    // If getRate("USD") gave 0.14, a non-USDT record of 100 would show
                    // formatMoney(14.0) followed by the sdk_charge_text11 suffix.
                    setRowText(row, "ptb_record_money", ChargeView.formatMoney(usd) + AppUtils.getStringResource(PtbRecordActivity.this, "sdk_charge_text11"));
                    setRowText(row, "ptb_record_bank", record.getPay_bank());
                    // Date takes milliseconds, so multiplying by 1000 treats pay_time as seconds
                    // since the epoch.
                    setRowText(row, "ptb_record_time", format.format(new Date(record.getPay_time() * 1000)));
                    setRowText(row, "ptb_record_order", record.getOrderid());
                    list.addView(row);
                }
            }

            @Override
            public void OnFailed(Exception e) {
                // The empty text stays shown and the user gets no message; only the log records
                // the failure.
                Logger.msg("getPtbRecords OnFailed : " + e.getMessage());
            }
        });
    }

    /**
     * The id is looked up inside the given row, so each row's own TextView is set and not one in
     * the activity layout.
     */
    private void setRowText(View row, String id, String text) {
        ((TextView) row.findViewById(MResource.getIdByName(this, "id", id))).setText(text);
    }
}
