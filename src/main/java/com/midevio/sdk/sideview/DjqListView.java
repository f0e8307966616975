/*
 * Builds panel pages on ListPage and stacks them with HomePanel. show returns the
 * receivable-coupon page, and its title-bar action pushes the received-coupon page from showMine,
 * whose back pops it with removeLastView. Each page fills its rows only when its list request
 * answers. Until then, or when the reply lacks data, the list stays empty.
 */
package com.midevio.sdk.sideview;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.midevio.sdk.domain.ABCResult;
import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.CouponListResult;
import com.midevio.sdk.domain.CouponMyListResult;
import com.midevio.sdk.domain.HamePageMessage;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.AppUtils;
import com.midevio.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel page of the coupons the player can receive (a row receives it); "My coupons" in the title
 * bar opens the coupons already received on top.
 */
public class DjqListView {

    public static LinearLayout show(Context context, HamePageMessage message) {
        ListPage page = new ListPage(context, "float_coupon", message);
        // Filled by the list callback and read by the row listener, so a row position indexes the
        // coupon shown on that row. Before the reply arrives there are no rows to click.
        List<CouponListResult.CBean.DataBean> coupons = new ArrayList<>();
        page.action.setText(AppUtils.getStringResource(context, "float_my_coupon"));
        page.action.setVisibility(View.VISIBLE);
        page.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomePanel.addLayout(showMine(context));
            }
        });
        page.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The coupon id is sent as text. Whatever status comes back, its message b is
                // toasted.
                ApiClient.getInstance(context).receiveCoupon("" + coupons.get(position).getCid(), new ApiCallback<ABCResult>() {
                    @Override
                    public void OnSuccess(ABCResult result) {
                        Toast.makeText(context, result.b, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void OnFailed(Exception e) {
                        Logger.msg("DjqListView receiveCoupon OnFailed : " + e.getMessage());
                    }
                });
            }
        });
        ApiClient.getInstance(context).getCouponList(new ApiCallback<CouponListResult>() {
            @Override
            public void OnSuccess(CouponListResult result) {
                // A missing level anywhere in the reply ends here and leaves both the page and
                // coupons empty.
                if (result == null || result.getC() == null || result.getC().getData() == null) {
                    return;
                }
                coupons.addAll(result.getC().getData());
                List<String> rows = new ArrayList<>();
                for (CouponListResult.CBean.DataBean coupon : coupons) {
                    // Two lines per row: name, coupon_money / pay_money, then start - end and
                    // remain_number/total_number, e.g. "A  5 / 50" over "t1 - t2  3/10".
                    rows.add(coupon.getName() + "  " + coupon.getCoupon_money() + " / " + coupon.getPay_money()
                            + "\n" + coupon.getStart_time() + " - " + coupon.getEnd_time()
                            + "  " + coupon.getRemain_number() + "/" + coupon.getTotal_number());
                }
                page.setRows(rows);
            }

            @Override
            public void OnFailed(Exception e) {
                Logger.msg("DjqListView OnFailed : " + e.getMessage());
            }
        });
        return page.view;
    }

    private static LinearLayout showMine(Context context) {
        // This page's back pops it from the HomePanel stack and reveals the coupon list beneath.
        // The lambda ignores its boolean.
        ListPage page = new ListPage(context, "float_my_coupon", is -> HomePanel.removeLastView());
        ApiClient.getInstance(context).getMyCouponList("1", new ApiCallback<CouponMyListResult>() {
            @Override
            public void OnSuccess(CouponMyListResult result) {
                if (result == null || result.getLists() == null) {
                    return;
                }
                // Rows are built straight from the reply with no list kept, since this page takes
                // no row clicks.
                List<String> rows = new ArrayList<>();
                for (CouponMyListResult.ListsBean coupon : result.getLists()) {
                    rows.add(coupon.getCoupon_name() + "  " + coupon.getCoupon_money() + " / " + coupon.getPay_money()
                            + "\n" + coupon.getStart_time() + " - " + coupon.getEnd_time());
                }
                page.setRows(rows);
            }

            @Override
            public void OnFailed(Exception e) {
                Logger.msg("DjqListView getMyCouponList OnFailed : " + e.getMessage());
            }
        });
        return page.view;
    }
}
