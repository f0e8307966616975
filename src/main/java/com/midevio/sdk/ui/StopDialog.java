/*
 * Shows a dialog whose content is the stop_dialog layout in the customDialog style, both looked up
 * by name through MResource.
 */
package com.midevio.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.midevio.sdk.util.MResource;

public class StopDialog extends AlertDialog {
    public Context context;
    public View stopView;
    public StopDialog(Context context) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent and kept in stopView so callers can reach its child views once
        // the dialog is created.
        stopView = LayoutInflater.from(context).inflate(MResource.getIdByName(context,"layout","stop_dialog"), null);
        setContentView(stopView);
    }
}
