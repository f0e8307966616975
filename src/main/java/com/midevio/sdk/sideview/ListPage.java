/*
 * Builds the shared list page for the panel pages. The constructor inflates the layout, sets the
 * title from a string resource, wires back to send false through the message, and binds the
 * ListView to an adapter over a private row list. Callers attach click listeners to list and show
 * data through setRows once it arrives. The adapter keeps reading that same rows list, so setRows
 * changes its contents in place rather than swapping it.
 */
package com.midevio.sdk.sideview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.midevio.sdk.domain.HamePageMessage;
import com.midevio.sdk.util.AppUtils;
import com.midevio.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * The page the panel's list views share: a title bar whose back closes the page through the
 * message, and a ListView of text rows.
 */
class ListPage {
    final LinearLayout view;
    final ListView list;
    final TextView action;
    /**
     * The adapter is created over this exact list, so the list is never reassigned; only its
     * contents change.
     */
    private final List<String> rows = new ArrayList<>();
    private final ArrayAdapter<String> adapter;

    ListPage(Context context, String titleKey, HamePageMessage message) {
        view = (LinearLayout) LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "float_list_page"), null);
        ((TextView) view.findViewById(MResource.getIdByName(context, "id", "page_title"))).setText(AppUtils.getStringResource(context, titleKey));
        view.findViewById(MResource.getIdByName(context, "id", "page_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message.sendMessage(false);
            }
        });
        action = view.findViewById(MResource.getIdByName(context, "id", "page_action"));
        list = view.findViewById(MResource.getIdByName(context, "id", "page_list"));
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
    }

    /**
     * Replaces every row in place and notifies the adapter so the ListView redraws; an empty list
     * clears the page. Row positions follow newRows' order, which the pages rely on to map a
     * tapped row back to their own item lists.
     */
    void setRows(List<String> newRows) {
        rows.clear();
        rows.addAll(newRows);
        adapter.notifyDataSetChanged();
    }
}
