/*
 * Lists the account's sub-accounts and renames the tapped one. loadTrumpets fetches the list and
 * fills the shared trumpets list and the rows in the same order, so a click position maps to its
 * sub-account. A tap opens a dialog with a text field. Confirming with a non-blank name sends it
 * with that sub-account's xh. On success a toast shows the server message and the list reloads, so
 * the new nickname appears. Failures are only logged.
 */
package com.midevio.sdk.sideview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.midevio.sdk.domain.ABCResult;
import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.FloatTrumpetResult;
import com.midevio.sdk.domain.HamePageMessage;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.AppUtils;
import com.midevio.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel page of the account's sub-accounts; a row asks for a new nickname and renames it.
 */
public class TrumpetView {

    public static LinearLayout show(Context context, HamePageMessage message) {
        ListPage page = new ListPage(context, "float_trumpet", message);
        // Shared between the click handler and loadTrumpets; empty until the first load succeeds.
        List<FloatTrumpetResult.CBean> trumpets = new ArrayList<>();
        page.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read when the row is tapped, so the rename targets the sub-account that was in
                // that row at tap time, even if a reload finishes while the dialog is open.
                String xh = trumpets.get(position).getXh();
                // A new field is made on each tap, so the dialog starts empty rather than showing
                // the current name.
                EditText editText = new EditText(context);
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle(AppUtils.getStringResource(context, "float_trumpet_rename"))
                        .setView(editText)
                        .setNegativeButton(AppUtils.getStringResource(context, "sdk_cancle"), null)
                        .setPositiveButton(AppUtils.getStringResource(context, "sdk_sure"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // Trimmed so that a name of only spaces counts as empty and is
                                // rejected by the next check.
                                String nickname = editText.getText().toString().trim();
                                if (nickname.equals("")) {
                                    Toast.makeText(context, AppUtils.getStringResource(context, "trumpet_text6"), Toast.LENGTH_SHORT).show();
                                    // The dialog still closes after the positive button, so the
                                    // player has to tap the row again to retry.
                                    return;
                                }
                                ApiClient.getInstance(context).changeNickname(nickname, xh, new ApiCallback<ABCResult>() {
                                    @Override
                                    public void OnSuccess(ABCResult result) {
                                        Toast.makeText(context, result.b, Toast.LENGTH_SHORT).show();
                                        loadTrumpets(context, page, trumpets);
                                    }

                                    @Override
                                    public void OnFailed(Exception e) {
                                        Logger.msg("TrumpetView changeNickname OnFailed : " + e.getMessage());
                                    }
                                });
                            }
                        }).create();
                dialog.show();
            }
        });
        loadTrumpets(context, page, trumpets);
        return page.view;
    }

    /**
     * Refetches all sub-accounts. A null result or list keeps the old entries, so rows and
     * trumpets stay in step.
     */
    private static void loadTrumpets(Context context, ListPage page, List<FloatTrumpetResult.CBean> trumpets) {
        ApiClient.getInstance(context).getTrumpetList(new ApiCallback<FloatTrumpetResult>() {
            @Override
            public void OnSuccess(FloatTrumpetResult result) {
                if (result == null || result.getC() == null) {
                    return;
                }
                trumpets.clear();
                trumpets.addAll(result.getC());
                List<String> rows = new ArrayList<>();
                for (FloatTrumpetResult.CBean trumpet : trumpets) {
                    // For example, nickname N with xh 7 gives "N  (7)".
                    rows.add(trumpet.getNickname() + "  (" + trumpet.getXh() + ")");
                }
                page.setRows(rows);
            }

            @Override
            public void OnFailed(Exception e) {
                Logger.msg("TrumpetView OnFailed : " + e.getMessage());
            }
        });
    }
}
