package com.midevio.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Background view of the demo screens; BaseGameSDKManager only declares a field of this type.
 */
public class DemoAnimBgView extends View {

    public DemoAnimBgView(Context context) {
        super(context);
    }

    public DemoAnimBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
