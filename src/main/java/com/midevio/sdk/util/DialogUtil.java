/*
 * Keeps at most one loading dialog in the static loadingDialog field. showLoading first closes any
 * earlier one. It then shows a new one that back presses and outside touches cannot close, so it
 * stays until dismissLoading runs. showAlert and showMessageDialog both show a dialog with a
 * single OK button that closes it.
 */
package com.midevio.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * One static loading dialog (layout load_dialog: ProgressBar load_progress, TextView load_text) and
 * one-button message dialogs.
 */
public class DialogUtil {
    private static Dialog loadingDialog;

    public static void showLoading(Context context, String message) {
        // Replacing rather than stacking means a second showLoading without a dismiss leaves no
        // orphan spinner.
        dismissLoading();
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, MResource.getIdByName(context, "layout", "load_dialog"), null);
        // A null or empty message keeps the layout's own load_text.
        if (!TextUtils.isEmpty(message)) {
            ((TextView) view.findViewById(MResource.getIdByName(context, "id", "load_text"))).setText(message);
        }
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        loadingDialog = dialog;
    }

    /** Closes the loading dialog; does nothing when none shows. */
    public static void dismissLoading() {
        // The field is cleared before dismissing, so a repeated call sees null and does nothing.
        Dialog dialog = loadingDialog;
        loadingDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone with its activity
            }
        }
    }

    public static void showAlert(Activity activity, String message) {
        showMessageDialog(activity, message);
    }

    public static void showMessageDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
