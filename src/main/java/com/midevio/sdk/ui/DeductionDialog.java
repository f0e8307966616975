/*
 * Dialog fragment listing the coupons for one order. init is called after construction and before
 * showing, to set the listener and money. onCreateView builds the list and asks the server which
 * coupons apply for this user, game and money. When the answer arrives, it fills the list and the
 * empty message. Tapping a row whose av is "1", or the "none" control, calls select, which hands
 * the coupon to the listener and dismisses.
 */
package com.midevio.sdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.adapter.DeductionAdapter;
import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.DeductionInfo;
import com.midevio.sdk.domain.ResultCode;
import com.midevio.sdk.domain.SetOnSelectDeduction;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.Logger;
import com.midevio.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The player's coupons for an order of the given money. Tapping a usable one hands it to the
 * listener; "no coupon" hands on a coupon worth 0 with id "0", which puts the price back.
 */
public class DeductionDialog extends DialogFragment {
    private SetOnSelectDeduction listener;
    /**
     * Sent with the coupon request; it stays 0 if init was not called.
     */
    private double money;
    /**
     * Null until the coupon request succeeds; before then no adapter is set, so there are no rows
     * to tap.
     */
    private List<DeductionInfo> deductions;

    /**
     * Empty constructor as fragments require; the listener and money are set afterwards by init.
     */
    public DeductionDialog() {
    }

    public void init(SetOnSelectDeduction listener, double money) {
        this.listener = listener;
        this.money = money;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "wancms_fragment_deduction"), container, false);
        final ListView listView = root.findViewById(MResource.getIdByName(getActivity(), "id", "fragment_deduction_listview"));
        final TextView emptyText = root.findViewById(MResource.getIdByName(getActivity(), "id", "fragment_deduction_empty"));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only coupons flagged av "1" respond; other rows are shown, but tapping them does
                // nothing.
                if ("1".equals(deductions.get(position).getAv())) {
                    select(deductions.get(position));
                }
            }
        });
        root.findViewById(MResource.getIdByName(getActivity(), "id", "fragment_deduction_none"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A coupon with id "0" and money "0" tells the listener that no coupon is
                        // chosen, so the full price applies.
                        DeductionInfo none = new DeductionInfo();
                        none.setId("0");
                        none.setCoupon_money("0");
                        select(none);
                    }
                });

        // The request body holds username, gameid and money. A JSONException is only printed, and
        // the request still goes out with whatever keys were set.
        JSONObject js = new JSONObject();
        try {
            js.put("username", BaseGameSDKAppService.userinfo.username);
            js.put("gameid", BaseGameSDKAppService.gameid);
            js.put("money", money);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance(getActivity()).checkDeduction(js.toString(), new ApiCallback<ResultCode>() {
            @Override
            public void OnSuccess(ResultCode resultCode) {
                // Skips the update if the fragment is no longer attached when the answer arrives,
                // and also on a null result or list.
                if (getActivity() == null || resultCode == null || resultCode.deductions == null) {
                    return;
                }
                deductions = resultCode.deductions;
                listView.setAdapter(new DeductionAdapter(getActivity(), deductions));
                // The empty message shows only when the server returns an empty list; a failure
                // changes neither the list nor the message.
                emptyText.setVisibility(deductions.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void OnFailed(Exception e) {
                Logger.msg("checkDeduction OnFailed : " + e.getMessage());
            }
        });
        return root;
    }

    /**
     * The listener is called before dismiss, so the chosen coupon is handed on while the fragment
     * is still attached.
     */
    private void select(DeductionInfo deduction) {
        listener.getDeduction(deduction);
        dismiss();
    }
}
