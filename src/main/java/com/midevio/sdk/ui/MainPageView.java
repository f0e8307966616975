/*
 * ViewPager that ignores swipes by default: touch handling and interception both stay off until
 * setScrollable(true) is called.
 */
package com.midevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MainPageView extends ViewPager {
    private boolean scrollable = false;

    public MainPageView(Context context) {
        super(context);
    }

    public MainPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With scrolling off, returning false lets child views receive touches, while pages can
        // still change through setCurrentItem.
        return this.scrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.scrollable && super.onInterceptTouchEvent(ev);
    }
}
