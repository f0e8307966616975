/*
 * Builds its screen from extras in onCreate and routes back presses through the page history. When
 * destroyed it fires the static one-shot refresh listener.
 */
package com.midevio.sdk.floatwindow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.midevio.sdk.util.MResource;

/**
 * Web page opened from the float panel (account centre, privacy agreement) or for a payment: a
 * title bar with back and a WebView loading the extra "url". The panel's data is reloaded when a
 * page it opened closes.
 */
public class FloatWebActivity extends Activity {

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Static and held one at a time: a later set replaces an earlier one, and the onDestroy of
     * whichever instance closes first consumes it.
     */
    private static RefreshListener refreshListener;

    public static void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "wancms_sdk_float_web"));
        TextView titleView = findViewById(MResource.getIdByName(this, "id", "page_title"));
        titleView.setText(getIntent().getStringExtra("title"));
        findViewById(MResource.getIdByName(this, "id", "page_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(MResource.getIdByName(this, "id", "page_web"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links the page opens inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // Without a url extra the WebView stays empty and only the title bar works.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the activity only when no earlier page is
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
            // Cleared after firing, so a later page closing does not reload the panel unless a new
            // listener has been set.
            refreshListener = null;
        }
        super.onDestroy();
    }
}
