/*
 * Builds one ListPage of guides from getStrategyList. The guides list it fills is what the row
 * listener indexes. A clicked row pushes a WebPageView onto HomePanel, whose back removes it
 * again.
 */
package com.midevio.sdk.sideview;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.GongLueResult;
import com.midevio.sdk.domain.HamePageMessage;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.AppUtils;
import com.midevio.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel page listing the game's guides; a row opens the guide in a WebPageView on top.
 */
public class GuideListView {

    public static LinearLayout show(Context context, HamePageMessage message) {
        ListPage page = new ListPage(context, "window_home_text18", message);
        // Rows are appended in this list's order, so row position i is guides.get(i).
        List<GongLueResult.ListsBean> guides = new ArrayList<>();
        page.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The web page gets the guide's url and the same title string as this list.
                HomePanel.addLayout(WebPageView.show(context, is -> HomePanel.removeLastView(),
                        guides.get(position).getUrl(), AppUtils.getStringResource(context, "window_home_text18")));
            }
        });
        ApiClient.getInstance(context).getStrategyList("20", "1", new ApiCallback<GongLueResult>() {
            @Override
            public void OnSuccess(GongLueResult result) {
                // A null reply or list leaves the page empty and the guides list unchanged.
                if (result == null || result.getLists() == null) {
                    return;
                }
                guides.addAll(result.getLists());
                List<String> rows = new ArrayList<>();
                for (GongLueResult.ListsBean guide : guides) {
                    // Row text such as "[tag] title", with the time on a second line.
                    rows.add("[" + guide.getTag() + "] " + guide.getPost_title() + "\n" + guide.getTime());
                }
                page.setRows(rows);
            }

            @Override
            public void OnFailed(Exception e) {
                Logger.msg("GuideListView OnFailed : " + e.getMessage());
            }
        });
        return page.view;
    }
}
