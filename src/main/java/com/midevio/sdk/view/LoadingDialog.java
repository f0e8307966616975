package com.midevio.sdk.view;

import android.content.Context;
import android.app.Dialog;
import android.view.Window;

import com.midevio.sdk.util.MResource;

/**
 * Spinner shown while a login request runs (layout load_dialog).
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(MResource.getIdByName(context, "layout", "load_dialog"));
    }
}
