package com.midevio.sdk.view;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Base of the pay screen's views: the inflater and root view a subclass builds, and the outcome
 * of the last order.
 */
public class BaseChargeView implements View.OnClickListener {
    /**
     * True after a paid order, false after a refused one.
     */
    public static boolean lastOrderPaid;

    public LayoutInflater inflater;
    public View rootView;

    public BaseChargeView() {
    }

    @Override
    public void onClick(View view) {
    }
}
