/*
 * Builds a page showing one web address under a title bar. It inflates the layout, sets the given
 * title, and wires back to send false through the message. It then loads the url in the WebView
 * with JavaScript enabled. The view is returned while the page may still be loading.
 */
package com.midevio.sdk.sideview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midevio.sdk.domain.HamePageMessage;
import com.midevio.sdk.util.MResource;

/**
 * Panel page showing a web address (a guide, the event post) under a title bar with back.
 */
public class WebPageView {

    public static LinearLayout show(Context context, HamePageMessage message, String url, String title) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "wancms_sdk_float_web"), null);
        ((TextView) view.findViewById(MResource.getIdByName(context, "id", "page_title"))).setText(title);
        view.findViewById(MResource.getIdByName(context, "id", "page_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message.sendMessage(false);
            }
        });
        WebView webView = view.findViewById(MResource.getIdByName(context, "id", "page_web"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        return view;
    }
}
