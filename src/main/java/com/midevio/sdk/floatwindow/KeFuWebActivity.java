/*
 * Sizes its window from the extra, then fills a title, a back button and two contact lines from
 * BaseGameSDKAppService's service_qq and service_tel. The static refresh listener fires once on
 * destroy.
 */
package com.midevio.sdk.floatwindow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.util.AppUtils;
import com.midevio.sdk.util.MResource;

/**
 * Customer-service page, laid over the game with the size and gravity of the panel (extra
 * "window_params"). Shows the contacts that getkefu stored; the panel reloads when it closes.
 */
public class KeFuWebActivity extends Activity {

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Shared by every instance. It must be set before the activity starts, and the first onDestroy
     * consumes and clears it.
     */
    private static RefreshListener refreshListener;

    public static void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getIntent().getParcelableExtra("window_params");
        // Only width, height and gravity are copied from the passed params, so the window keeps
        // its other attributes. This runs before setContentView, so the layout is inflated into a
        // window that already has the panel's size.
        if (params != null) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.width = params.width;
            attributes.height = params.height;
            attributes.gravity = params.gravity;
            getWindow().setAttributes(attributes);
        }
        setContentView(MResource.getIdByName(this, "layout", "fragment_ke_fu"));
        TextView titleView = findViewById(MResource.getIdByName(this, "id", "page_title"));
        titleView.setText(AppUtils.getStringResource(this, "float_kefu"));
        findViewById(MResource.getIdByName(this, "id", "page_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView qqView = findViewById(MResource.getIdByName(this, "id", "kefu_qq"));
        // Each line is a resource label followed by the stored value read when the page opens. A
        // value stored later shows only the next time the page opens.
        qqView.setText(AppUtils.getStringResource(this, "float_kefu_qq") + BaseGameSDKAppService.service_qq);
        TextView telView = findViewById(MResource.getIdByName(this, "id", "kefu_tel"));
        telView.setText(AppUtils.getStringResource(this, "float_kefu_tel") + BaseGameSDKAppService.service_tel);
    }

    @Override
    protected void onDestroy() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
            // One-shot, like FloatWebActivity: a second closing does nothing until a listener is
            // set again.
            refreshListener = null;
        }
        super.onDestroy();
    }
}
