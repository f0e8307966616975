package com.midevio.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;
import android.widget.TextView;

import com.midevio.sdk.util.MResource;

/**
 * Shown when login answers -100: this game is served at another address, which the button opens in
 * the browser (layout wancms_up_version).
 */
public class UrlDialog extends Dialog {

    public UrlDialog(Context context, String url) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(MResource.getIdByName(context, "layout", "wancms_up_version"));
        TextView urlText = findViewById(MResource.getIdByName(context, "id", "tv_url"));
        urlText.setText(url);
        findViewById(MResource.getIdByName(context, "id", "btn_open")).setOnClickListener(
                v -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
    }
}
