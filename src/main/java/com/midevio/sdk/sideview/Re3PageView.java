/*
 * Shows the gift packs and lets a row receive its pack. show builds the page, wires the row click
 * and calls loadGifts. loadGifts fetches the list and fills the shared gifts list and the text
 * rows in the same order, so a click position indexes straight into gifts. After a successful
 * receive, a toast shows the server's message and loadGifts runs again, so the row can now show
 * the pack's code. Failures are only logged.
 */
package com.midevio.sdk.sideview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.GiftReceiveResult;
import com.midevio.sdk.domain.GiftResult;
import com.midevio.sdk.domain.HamePageMessage;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.AppUtils;
import com.midevio.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel page of tile 3: the game's gift packs; a row receives its pack, and a received pack shows
 * its code.
 */
public class Re3PageView {

    public static LinearLayout show(Context context, HamePageMessage message) {
        ListPage page = new ListPage(context, "float_gift", message);
        // Held by both the click listener and loadGifts; it stays empty until the first load
        // succeeds.
        List<GiftResult.ListsBean> gifts = new ArrayList<>();
        page.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position comes from rows built from gifts in the same order, so
                // gifts.get(position) is the tapped pack.
                ApiClient.getInstance(context).receiveGift(gifts.get(position).getId(), new ApiCallback<GiftReceiveResult>() {
                    @Override
                    public void OnSuccess(GiftReceiveResult result) {
                        Toast.makeText(context, result.b, Toast.LENGTH_SHORT).show();
                        loadGifts(context, page, gifts);
                    }

                    @Override
                    public void OnFailed(Exception e) {
                        Logger.msg("Re3PageView receiveGift OnFailed : " + e.getMessage());
                    }
                });
            }
        });
        loadGifts(context, page, gifts);
        return page.view;
    }

    /**
     * Reloads gift page "1". On success it replaces the contents of gifts before building rows, so
     * indexes stay aligned. A null result keeps the old list and rows as they were.
     */
    private static void loadGifts(Context context, ListPage page, List<GiftResult.ListsBean> gifts) {
        ApiClient.getInstance(context).getGiftList("1", new ApiCallback<GiftResult>() {
            @Override
            public void OnSuccess(GiftResult result) {
                if (result == null || result.getLists() == null) {
                    return;
                }
                gifts.clear();
                gifts.addAll(result.getLists());
                List<String> rows = new ArrayList<>();
                for (GiftResult.ListsBean gift : gifts) {
                    // For example, a pack named A with 5 of 10 left and excerpt E gives "A  5/10",
                    // then "E" on the next line.
                    String row = gift.getName() + "  " + gift.getRemain_num() + "/" + gift.getCard_num() + "\n" + gift.getExcerpt();
                    // The code line is added only when the pack has a non-empty code.
                    if (!TextUtils.isEmpty(gift.getCode())) {
                        row += "\n" + AppUtils.getStringResource(context, "float_gift_code") + gift.getCode();
                    }
                    rows.add(row);
                }
                page.setRows(rows);
            }

            @Override
            public void OnFailed(Exception e) {
                Logger.msg("Re3PageView OnFailed : " + e.getMessage());
            }
        });
    }
}
