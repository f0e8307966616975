/*
 * Shows the account-trade page. It returns a ListPage view at once and fills it from page "1" of
 * the trade list. Each trade becomes three lines: title and price; then game, server and device
 * type joined by slashes; then time. Rows have no click action. A null result leaves the page
 * empty, and a failure is only logged.
 */
package com.midevio.sdk.sideview;

import android.content.Context;
import android.widget.LinearLayout;

import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.DealResult;
import com.midevio.sdk.domain.HamePageMessage;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel page of tile 4: the game's account trades.
 */
public class Re4PageView {

    public static LinearLayout show(Context context, HamePageMessage message) {
        ListPage page = new ListPage(context, "float_deal", message);
        ApiClient.getInstance(context).getTransactionList("1", new ApiCallback<DealResult>() {
            @Override
            public void OnSuccess(DealResult result) {
                if (result == null || result.getLists() == null) {
                    return;
                }
                List<String> rows = new ArrayList<>();
                for (DealResult.ListsBean deal : result.getLists()) {
                    rows.add(deal.getTitle() + "  " + deal.getPrices() + "\n" + deal.getGamename() + " / " + deal.getServer()
                            + " / " + deal.getDevicetype() + "\n" + deal.getTime());
                }
                page.setRows(rows);
            }

            @Override
            public void OnFailed(Exception e) {
                Logger.msg("Re4PageView OnFailed : " + e.getMessage());
            }
        });
        return page.view;
    }
}
