/*
 * Dialog for choosing the currency of an order. The constructor only stores the product name, the
 * money string and the listener. onCreate builds the list from the service's exchangeObj: one row
 * per currency code, in that list's order, showing the money times that code's rate as formatted
 * by ChargeView. A tap dismisses the dialog and passes the code at the same position to the
 * listener.
 */
package com.midevio.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.domain.ExchangeObj;
import com.midevio.sdk.util.MResource;
import com.midevio.sdk.view.ChargeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the player choose the currency of an order: one row per currency of
 * BaseGameSDKAppService.exchangeObj, with the money converted at that currency's rate. A choice
 * closes the dialog and hands the currency code on.
 */
public class CurrencyDialog extends Dialog {

    public interface CurrencySelectListener {
        void onSelect(String currency);
    }

    private final String productName;
    /**
     * Kept as text and parsed for each row; it has to be a number string, or parseDouble throws
     * while the dialog is built.
     */
    private final String money;
    private final CurrencySelectListener listener;

    public CurrencyDialog(Context context, String productName, String money, CurrencySelectListener listener) {
        super(context);
        this.productName = productName;
        this.money = money;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        setContentView(MResource.getIdByName(context, "layout", "dialog_currency_select"));
        ((TextView) findViewById(MResource.getIdByName(context, "id", "currency_sel_tv_name"))).setText(productName);

        // Read when the dialog is created, so exchangeObj has to be set by then. The rows and the
        // click lookup both use its currency list, which keeps their positions aligned.
        final ExchangeObj exchange = BaseGameSDKAppService.exchangeObj;
        List<String> rows = new ArrayList<>();
        for (String code : exchange.currency) {
            // For example, money "10" at a rate of 0.5 gives formatMoney(5.0), then a space and
            // the code.
            rows.add(ChargeView.formatMoney(Double.parseDouble(money) * exchange.getRate(code)) + " " + code);
        }
        ListView list = findViewById(MResource.getIdByName(context, "id", "currency_sel_list"));
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the listener is called, so the dialog is already closing when
                // the currency is handed on.
                dismiss();
                listener.onSelect(exchange.currency.get(position));
            }
        });
    }
}
