/*
 * Shows the system-message page. It builds a ListPage, returns its view at once, and asks the
 * server for page 1 of the messages. When they arrive, each message becomes a three-line row of
 * title, content and time. A null result or list leaves the page empty, and a failure is only
 * logged.
 */
package com.midevio.sdk.sideview;

import android.content.Context;
import android.widget.LinearLayout;

import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.HamePageMessage;
import com.midevio.sdk.domain.SystemMessageResult;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel page of the system messages sent to the player.
 */
public class MessageView {

    public static LinearLayout show(Context context, HamePageMessage message) {
        ListPage page = new ListPage(context, "float_message", message);
        ApiClient.getInstance(context).getSystemMessages(1, new ApiCallback<SystemMessageResult>() {
            @Override
            public void OnSuccess(SystemMessageResult result) {
                if (result == null || result.lists == null) {
                    return;
                }
                List<String> rows = new ArrayList<>();
                for (SystemMessageResult.ListsBean item : result.lists) {
                    rows.add(item.title + "\n" + item.content + "\n" + item.time);
                }
                page.setRows(rows);
            }

            @Override
            public void OnFailed(Exception e) {
                Logger.msg("MessageView OnFailed : " + e.getMessage());
            }
        });
        // Returned before the request completes; the rows fill in later through setRows.
        return page.view;
    }
}
