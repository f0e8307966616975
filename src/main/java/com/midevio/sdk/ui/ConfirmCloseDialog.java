/*
 * Confirmation dialog for hiding the float ball. It inflates its own layout: the sure button calls
 * the panel's close listener and then dismisses, and the cancel button only dismisses. The layout
 * is attached with setView in the constructor, so it is in place before show.
 */
package com.midevio.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.midevio.sdk.sideview.HomePanel;
import com.midevio.sdk.util.MResource;

/**
 * Asks before the float ball is hidden from the panel; confirming tells the panel's listener.
 */
public class ConfirmCloseDialog extends AlertDialog {

    private HomePanel.OnFloatCloseListener listener;

    public ConfirmCloseDialog(Context context, HomePanel.OnFloatCloseListener listener) {
        super(context);
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "dialog_float_gone"), null);
        view.findViewById(MResource.getIdByName(context, "id", "float_gone_sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it acts while the dialog is still showing.
                ConfirmCloseDialog.this.listener.onFloatClosed();
                dismiss();
            }
        });
        view.findViewById(MResource.getIdByName(context, "id", "float_gone_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setView(view);
    }
}
