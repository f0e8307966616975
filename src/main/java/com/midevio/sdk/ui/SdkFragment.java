/*
 * Fragment that only holds public state for other code to fill in: a context, title and subtitle
 * text views, a coupon id defaulting to "0", and rate and price values; its view comes unchanged
 * from the base Fragment.
 */
package com.midevio.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class SdkFragment extends Fragment {
    public Context context;
    public TextView titleView;
    public TextView subtitleView;
    public String couponId = "0";
    public double rateValue;
    public double priceValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
