/*
 * Shows a draggable floating icon above the host app through the WindowManager and opens the
 * HomePanel when the icon is tapped. getInstance builds one FloatView whose constructor runs init,
 * which registers an orientation listener and then calls createFloatView. createFloatView adds the
 * inflated layout to the window, wires touch, click and long-click handling in initFloatView, and
 * loads the icon either from a downloaded image or from drawable resources. The layout, its params
 * and the window manager are static, so the static show, close and hide helpers act on the window
 * that createFloatView added. Dragging moves the window under the finger, and releasing near a
 * side edge docks it there with a half-icon image.
 */
package com.midevio.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.BaseGameSDKManager;
import com.midevio.sdk.R;
import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.HamePageMessage;
import com.midevio.sdk.domain.OnLogoutListener;
import com.midevio.sdk.domain.SDKSettingObj;
import com.midevio.sdk.sideview.HomePanel;
import com.midevio.sdk.util.BitmapSplitter;
import com.midevio.sdk.util.ImageLoader;
import com.midevio.sdk.util.Logger;
import com.midevio.sdk.util.MResource;
import com.midevio.sdk.util.ScreenUtil;
import com.midevio.sdk.util.UConstants;

/**
 * FloatWindow an overlap controller
 */
public class FloatView {

    /**
     * Full icon from the downloaded image. It stays null when only drawable resources are used,
     * and the touch handler then falls back to the default resource.
     */
    public Bitmap iconBitmap;
    /**
     * Image shown while the icon is docked at the right edge. It is built from the left half of
     * the downloaded bitmap, or from the right-side resource when loading fails. The orientation
     * listener compares the current image with it to tell whether the icon is docked right.
     */
    public Drawable rightDrawable;
    /**
     * Image shown while the icon is docked at the left edge. It is built from the right half of
     * the downloaded bitmap, or from the left-side resource on failure.
     */
    public Drawable leftDrawable;

    public static OnLogoutListener logoutListener;
    /**
     * Singleton kept by getInstance; it is set only when construction succeeds.
     */
    public static FloatView instance;
    /**
     * Root of the floating window, assigned in createFloatView. It is shared with the static show,
     * close and hide helpers and with the panel callback that re-adds it.
     */
    public static RelativeLayout floatLayout;
    /**
     * Position and size of the floating window. Because of the top-left gravity, x and y are
     * offsets from the top-left corner, and every move rewrites them before updateViewLayout.
     */
    public static WindowManager.LayoutParams layoutParams;

    public static WindowManager windowManager;
    /**
     * Edge the finger is currently near: "LEFT", "RIGHT" or "other". It is recomputed on every
     * touch event and read on ACTION_UP to decide where to dock.
     */
    public String side = "other";
    public int retryCount = 0;
    public Context context;
    public LayoutInflater inflater;
    public ImageView floatView;
    public boolean enabled = true;
    /**
     * Subtracted from y on each move and dock. The default 24 is replaced by getStatusBarHeight
     * when createFloatView runs.
     */
    public int statusBarHeight = 24;
    public String fallbackIconName; // Drawable resource name of the default icon
    public float downX, downY; // Raw position where the finger went down on the icon

    /**
     * Field initializers such as clickListener run before this body, so the listener already
     * exists when init reaches initFloatView.
     */
    public FloatView(Context activity) {

        if (UConstants.isdebug)
            Log.d("FloatView", "Ver -> r2026051202");
        init(activity);
    }


    /**
     * Returns null when the constructor throws, because the exception is logged and instance
     * stays unset; the next call tries to construct again.
     */
    public static synchronized FloatView getInstance(Context activity) {
        if (instance == null) {
            try {
                instance = new FloatView(activity);
            } catch (Exception e) {
                Log.e("FloatView", "getInstance failed", e);
            }
        }
        if (UConstants.isdebug)
            Log.d("FloatView", "getInstance -> " + instance);
        return instance;
    }


    /**
     * Hides the window without removing it, so showFloat can bring it back; it does nothing before
     * createFloatView has run.
     */
    public static void closeFloat() {
        if (UConstants.isdebug)
            Log.d("FloatView", "CloseFloat mFloatLayout -> " + floatLayout);
        if (floatLayout != null) {
            floatLayout.setVisibility(View.GONE);
        }
    }

    public static void showFloat() {
        if (UConstants.isdebug)
            Log.d("FloatView", "ShowFloat mFloatLayout -> " + floatLayout);
        if (floatLayout != null) {
            floatLayout.setVisibility(View.VISIBLE);
        }
    }

    // hide the float window.
    public static void hideFloat() {

        if (UConstants.isdebug)
            Log.d("FloatView", "hidFloat mFloatLayout -> " + floatLayout);

        if (UConstants.isdebug)
            Log.d("FloatView", "hidFloat mWindowManager -> " + windowManager);

        if (floatLayout != null) {
            floatLayout.setVisibility(View.GONE);
        }
        // openPanel removes the layout from the window manager while a panel is shown. So when a
        // panel exists, its views are cleared and the layout is added back with the same params.
        if (HomePanel.instance != null) {
            HomePanel.instance.removeAllViews();
            windowManager.addView(floatLayout, layoutParams);
        }
    }


    /**
     * The context is stored first because createFloatView, the image callbacks and the orientation
     * listener all read it.
     */
    public void init(Context context) {

        if (UConstants.isdebug)
            Log.d("FloatView", "init context -> " + context);
        this.context = context;
        fallbackIconName = "wancms_fload"; // Default fallback icon
        OrientationEventListener orientationEventListener = new OrientationEventListener(context) {

            /**
             * Called when the orientation of the device has changed.
             * orientation parameter is in degrees, ranging from 0 to 359.
             * orientation is 0 degrees when the device is oriented in its
             * natural orientation. The orientation value increases as the
             * device rotates clockwise. When facing the display of a device
             * in its natural orientation, the orientation progression is
             * 0-270-180-90 for phones and portable devices that are
             * naturally oriented in portrait and 0-90-180-270 for tablets
             * and other devices that are naturally oriented in landscape.
             * ORIENTATION_UNKNOWN is returned when the device is close to
             * being flat and the orientation cannot be determined.
             *
             * @param orientation Orientation value in degrees.
             */
            @Override
            public void onOrientationChanged(int orientation) {
                Log.d("FloatView", "onOrientationChanged orientation = " + orientation);
                if (floatView != null && floatView.getDrawable() != null) {
                    if ((orientation == 90 || orientation == 270)) {
                        // The listener acts only at exactly 90 or 270 degrees and only while the
                        // layout is visible. It also acts only when the shown image shares its
                        // constant state with rightDrawable, which is how docking on the right is
                        // detected.
                        if (floatLayout != null && floatLayout.getVisibility() == View.VISIBLE && rightDrawable != null && rightDrawable.getConstantState() != null && floatView.getDrawable().getConstantState() != null && floatView.getDrawable().getConstantState().equals(rightDrawable.getConstantState())) {
                            float screenWidth = ScreenUtil.getScreenWidth(context);
                            float screenHeight = ScreenUtil.getScreenHeight(context);
                            // x becomes the larger screen dimension, so a right-docked icon stays
                            // at the long edge after rotation; on a 1080 by 2400 screen, x becomes
                            // 2400.
                            float x = screenHeight;
                            if (screenWidth > screenHeight) {
                                x = screenWidth;
                            }
                            layoutParams.x = (int) x;

                            windowManager.updateViewLayout(floatLayout, layoutParams);
                        }
                    }
                }
            }
        };
        orientationEventListener.enable();

        createFloatView();
    }


    /**
     * Creates the floating window and loads its icon.
     */
    public final void createFloatView() {
        // Computed before any touch can arrive, since every move subtracts it from y.
        statusBarHeight = getStatusBarHeight();
        Log.d("StatusBarHeight", "Status bar height: " + statusBarHeight + " pixels");
        layoutParams = new WindowManager.LayoutParams() {
        };

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (UConstants.isdebug)
            Log.d("FloatView", "createFloatView mWindowManager -> " + windowManager);

        // This is an application window type, so no overlay permission is needed.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        layoutParams.format = PixelFormat.RGBA_8888;

        // Not focusable, so key input and focus stay with the host window behind the icon.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // Top-left gravity makes x and y absolute offsets from the top-left, which the drag and
        // docking math relies on.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;


        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // prepare for the layout
        int float_id = MResource.getIdByName(context, "layout", "wancms_float_layout");
        floatLayout = (RelativeLayout) inflater.inflate(float_id, null);
        int float_top_id = MResource.getIdByName(context, "layout", "fragment_server");
        LinearLayout floatTop = (LinearLayout) inflater.inflate(float_top_id, null);
        if (UConstants.isdebug)
            Log.d("FloatView", "addView mFloatLayout -> " + floatLayout);
        // The window is added before initFloatView, which looks up and measures views inside it;
        // it starts at 0,0.
        windowManager.addView(floatLayout, layoutParams);

        initFloatView();

        String roundImg = BaseGameSDKAppService.round_img;
        // A non-empty image address is loaded at once. Otherwise the default icon shows
        // immediately and the settings request runs, and on success whatever round_img then holds
        // is loaded.
        if (!TextUtils.isEmpty(roundImg)) {
            ImageLoader.loadImage(context, roundImg, createImageLoadCallback());
        } else {
            floatView.setImageResource(MResource.getIdByName(context, "drawable", fallbackIconName));
            BaseGameSDKManager.getInstance(context).getSDKSetting(new ApiCallback<SDKSettingObj>() {

                @Override
                public void OnFailed(Exception e) {
                    floatView.setImageResource(MResource.getIdByName(context, "drawable", fallbackIconName));
                    rightDrawable = AppCompatResources.getDrawable(context, R.drawable.wancms_fload_right);
                    leftDrawable = AppCompatResources.getDrawable(context, R.drawable.wancms_fload_left);
                }

                @Override
                public void OnSuccess(SDKSettingObj obj) {
                    ImageLoader.loadImage(context, BaseGameSDKAppService.round_img, createImageLoadCallback());
                }
            });
        }
    }

    /**
     * Shared by both load paths. A non-null bitmap becomes the full icon and is split for the
     * docked images. A null bitmap or a failure shows the default resource and the default side
     * drawables, leaving iconBitmap as it was.
     */
    private ImageLoader.ImageLoadCallback createImageLoadCallback() {
        return new ImageLoader.ImageLoadCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    iconBitmap = bitmap;
                    floatView.setImageBitmap(iconBitmap);
                    // Right docking shows the left half of the bitmap, and left docking shows the
                    // right half.
                    rightDrawable = BitmapSplitter.getLeftHalf(bitmap);
                    leftDrawable = BitmapSplitter.getRightHalf(bitmap);
                } else {
                    // Fallback to default icons if bitmap is null
                    floatView.setImageResource(MResource.getIdByName(context, "drawable", fallbackIconName));
                    rightDrawable = AppCompatResources.getDrawable(context, R.drawable.wancms_fload_right);
                    leftDrawable = AppCompatResources.getDrawable(context, R.drawable.wancms_fload_left);
                }
            }

            @Override
            public void onLoadFailed(Drawable defaultDrawable) {
                // Fallback to default icons on load failure
                floatView.setImageResource(MResource.getIdByName(context, "drawable", fallbackIconName));
                rightDrawable = AppCompatResources.getDrawable(context, R.drawable.wancms_fload_right);
                leftDrawable = AppCompatResources.getDrawable(context, R.drawable.wancms_fload_left);
            }
        };
    }


    /**
     * Tries three sources in order. First, the top system-bar inset of an Activity's decor view,
     * when it is positive; then the platform status_bar_height dimension; then 25dp. Insets are
     * null before the decor view is attached, and a non-Activity context skips the first step.
     */
    public int getStatusBarHeight() {

        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            View decorView = window.getDecorView();
            WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(decorView);
            if (windowInsets != null) {
                int statusBarHeight = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                if (statusBarHeight > 0) {
                    return statusBarHeight;
                }
            }
        }

        // Fallback: status bar height from the system dimension resource
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }

        // If all else fails, return a safe default (25dp converted to px)
        float density = context.getResources().getDisplayMetrics().density;
        // For example, density 2.75 gives 68.75, which is rounded up to 69 pixels.
        return (int) Math.ceil(25 * density);
    }

    public final void initFloatView() {
        // Found by resource name, so the inflated layout must contain a view named iv_float.
        floatView = floatLayout.findViewById(MResource.getIdByName(context, "id", "iv_float"));
        if (UConstants.isdebug)
            Log.d("FloatView", "init mFloatView -> " + floatView);
        // Measuring with unspecified specs fills the measured width and height before the window
        // is laid out. The touch handler uses them to centre the icon under the finger.
        floatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        if (UConstants.isdebug)
            Log.d("FloatView", "mFloatLayout.measure mFloatLayout -> " + floatLayout);

        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getRawX is the position on the screen,
                // while getX is the position on the view itself

                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                layoutParams.alpha = 10;
                // Centres the icon on the finger. With rawX 500 and a measured width of 120, x is
                // 440. With rawY 800, a measured height of 120 and a status bar of 69, y is 800 -
                // 60 - 69 = 671.
                layoutParams.x = (int) event.getRawX() - floatView.getMeasuredWidth() / 2;
                layoutParams.y = (int) event.getRawY() - floatView.getMeasuredHeight() / 2 - statusBarHeight;

                windowManager.updateViewLayout(floatLayout, layoutParams);

                // dx is the distance from the right edge; it and rawX are compared with a sixth of
                // the screen width, using integer division. On a 1080-wide screen the band is 180:
                // rawX 950 gives dx 130 and "RIGHT", rawX 100 gives "LEFT", and anything between
                // stays "other". Both bands cannot hold at once.
                double dx = ScreenUtil.getScreenWidth(context) - event.getRawX();
                double dy = ScreenUtil.getScreenHeight(context) - event.getRawY();
                Logger.msg("dx=" + event.getRawX());
                Logger.msg("dy=" + dy);
                side = "other";

                if (dx < ScreenUtil.getScreenWidth(context) / 6) {
                    side = "RIGHT";
                }
                if (event.getRawX() < ScreenUtil.getScreenWidth(context) / 6) {
                    side = "LEFT";
                }

                switch (event.getAction()) {
                    // A docked icon shows only a half image, so pressing restores the full icon.
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        if (iconBitmap != null) {
                            floatView.setImageBitmap(iconBitmap);
                        } else {
                            floatView.setImageResource(MResource.getIdByName(context, "drawable", "wancms_fload"));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The window follows the finger, so a drag never leaves the icon and would
                        // end in a click; unpressing it after a drag past the touch slop stops that.
                        if (Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > ViewConfiguration.get(context).getScaledTouchSlop()) {
                            v.setPressed(false);
                        }
                        if (iconBitmap != null) {
                            floatView.setImageBitmap(iconBitmap);
                        } else {
                            floatView.setImageResource(MResource.getIdByName(context, "drawable", "wancms_fload"));
                        }
                        // LEFT sets x to -statusBarHeight, past the left edge, and RIGHT sets x to
                        // the screen width; both keep y at the finger. A drop elsewhere leaves the
                        // window where the last move put it, showing the full icon.
                        if (side.equals("LEFT")) {
                            layoutParams.x = -statusBarHeight;
                            layoutParams.y = (int) event.getRawY() - floatView.getMeasuredHeight() / 2 - statusBarHeight;

                            windowManager.updateViewLayout(floatLayout, layoutParams);
                            if (leftDrawable != null) {
                                floatView.setImageDrawable(leftDrawable);
                            } else {
                                floatView.setImageResource(MResource.getIdByName(context, "drawable", "wancms_fload_left"));
                            }
                        } else if (side.equals("RIGHT")) {
                            layoutParams.x = ScreenUtil.getScreenWidth(context);
                            layoutParams.y = (int) event.getRawY() - floatView.getMeasuredHeight() / 2 - statusBarHeight;

                            windowManager.updateViewLayout(floatLayout, layoutParams);
                            if (rightDrawable != null) {
                                floatView.setImageDrawable(rightDrawable);
                            } else {
                                floatView.setImageResource(MResource.getIdByName(context, "drawable", "wancms_fload_right"));
                            }
                        }
                        break;
                }
                // Returning false leaves the event unconsumed so the click and long-click
                // listeners still fire; a tap therefore opens the panel, a drag does not.
                return false;
            }
        });

        floatView.setOnClickListener(clickListener);
        // Consuming the long click stops a click from following a long press, so holding the icon
        // to drag it does not open the panel.
        floatView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a click on the icon view itself opens the panel.
            if (v.getId() == floatView.getId()) {

                openPanel();
            }
        }

    };

    /**
     * The float window is detached while the panel is shown. The panel's sendMessage callback adds
     * the same layout and params back, and addView on a view that is still attached throws, so
     * that callback must run only after the removal below.
     */
    public void openPanel() {
        HomePanel.show(context, new HamePageMessage() {
            @Override
            public void sendMessage(boolean isFristPage) {
                windowManager.addView(floatLayout, layoutParams);
            }
        });
        windowManager.removeView(floatLayout);
    }
}
