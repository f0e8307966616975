/*
 * Shows an in-game overlay panel by adding views directly to the WindowManager, so no Activity
 * layout is involved. show() builds a fresh instance. Its constructor first sizes the window by
 * orientation and adds the root view (initWindow), then binds the header, rows and toggles
 * (initTopViews and bindViews), and only then starts two network loads that fill the views in
 * their callbacks. Sub-pages are pushed onto childViews and added with the same shared
 * layoutParams, and each sub-page's callback pops the last entry, so the list works as a stack of
 * layers above rootView. The static instance, rootView, windowManager and layoutParams are shared
 * by the static helpers and the instance, and the toggles read and write static flags on
 * BaseGameSDKAppService.
 */
package com.midevio.sdk.sideview;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.BaseGameSDKManager;
import com.midevio.sdk.R;
import com.midevio.sdk.dialog.ChangePasswordDialog;
import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.GongLueResult;
import com.midevio.sdk.domain.HamePageMessage;
import com.midevio.sdk.domain.LogoutcallBack;
import com.midevio.sdk.domain.MainfragmentResult;
import com.midevio.sdk.domain.SDKSettingObj;
import com.midevio.sdk.floatwindow.FloatView;
import com.midevio.sdk.floatwindow.FloatWebActivity;
import com.midevio.sdk.floatwindow.KeFuWebActivity;
import com.midevio.sdk.ui.ConfirmCloseDialog;
import com.midevio.sdk.ui.LoginActivity;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.AppUtils;
import com.midevio.sdk.util.ImageLoader;
import com.midevio.sdk.util.Logger;
import com.midevio.sdk.util.MResource;
import com.midevio.sdk.util.Md5Util;
import com.midevio.sdk.util.StringUtils;
import com.midevio.sdk.util.UConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One onClick dispatches most panel buttons by view id. The two RefreshListener interfaces let the
 * web activities started from here call onRefresh to reload the main data.
 */
public class HomePanel implements View.OnClickListener, FloatWebActivity.RefreshListener, KeFuWebActivity.RefreshListener {
    public TextView fanliText;
    public Context context;
    public LinearLayout topBtnBg;
    public LinearLayout pwMsgBg;
    public LinearLayout ptbActivityBg;
    public LinearLayout gongLueBg;
    /**
     * Stack of layers added above rootView, newest last; every sub-page close callback removes the
     * last element from both the window and this list.
     */
    public List<LinearLayout> childViews = new ArrayList<>();
    /**
     * Most recent panel built by show(); the back button and removeAllViews set it to null, and
     * the static helpers dereference it without a null check.
     */
    public static HomePanel instance;
    /**
     * Static, so each new panel's initWindow replaces it with a newly inflated root.
     */
    public static LinearLayout rootView;
    public HamePageMessage message;
    /**
     * Shared by every layer of the panel; a gravity change made by the direction switch also
     * applies to layers added afterwards with these params.
     */
    public static WindowManager windowManager;
    public static WindowManager.LayoutParams layoutParams;
    /**
     * Written only in initWindow, and only for landscape or portrait, so any other orientation
     * value leaves the previous setting in place.
     */
    public static boolean isPortrait = true;
    public Handler handler = new Handler();
    /**
     * Tracks whether the rebate text is currently shown at full height; flipped only by the expand
     * button branch of onClick.
     */
    public boolean isFanliExpanded = false;
    public TextView userNameText;
    public ImageView coinIcon;
    public View coinBg;
    public TextView ttbText;
    public ImageView realNameIcon;
    /**
     * Static, so a verified state carries over to the next HomePanel; this class only ever sets it
     * to true.
     */
    public static boolean isRealName;
    /**
     * Comes from the main data ("1" means bound) and decides whether the change-password dialog
     * opens or a toast is shown.
     */
    public boolean isBindMobile = false;
    public RelativeLayout siteLayout;
    public RelativeLayout mainLayout3;
    public RelativeLayout mainLayout4;
    public RelativeLayout serviceLayout;
    public ImageView backButton;
    public ImageView floatSwitch;
    public ImageView quickLoginSwitch;
    public ImageView directionSwitch;
    public RelativeLayout sumLayout;
    public TextView topVerText;
    public TextView verText;
    public TextView agreementText;
    public TextView closeText;
    /**
     * Null until loadMainData succeeds; the activity row click checks it before reading the post
     * URL.
     */
    public MainfragmentResult mainData;
    public TextView activityText;
    /**
     * Created near the end of bindViews and filled by loadGuideData; the guide row clicks read
     * indexes 0 to 2 from it.
     */
    public List<GongLueResult.ListsBean> guideList;
    public TextView li3Tag;
    public TextView gonglue3;
    public LinearLayout li3Layout;
    public TextView li2Tag;
    public TextView gonglue2;
    public LinearLayout li2Layout;
    public TextView li1Tag;
    public TextView gonglue1;
    public LinearLayout li1Layout;
    public ImageView bgImage;
    public TextView idCardText;
    public Configuration mConfiguration;
    public int mOrientation;
    public LayoutInflater inflater;
    public LinearLayout messageLayout;
    public LinearLayout trumpetLayout;
    public LinearLayout changePasswordLayout;
    public TextView copyUserText;
    public RelativeLayout activityLayout;
    public RelativeLayout djqMoreLayout;
    public LinearLayout serviceBg;
    public TextView gongLueMoreText;
    /**
     * A listener that does nothing, for views that should take clicks without reacting to them.
     */
    public View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * Builds a new panel and makes it the static instance; the constructor adds its root view to
     * the window before this returns.
     */
    public static HomePanel show(Context context, HamePageMessage message) {
        if (instance != null) {
            instance = null;
        }
        instance = new HomePanel(context, message);
        return instance;
    }


    /**
     * Lets other views push a layer with the shared params; show() must have run first, because
     * instance and windowManager are static and set there.
     */
    public static void addLayout(LinearLayout view) {
        instance.childViews.add(view);
        windowManager.addView(view, layoutParams);
    }


    /**
     * Removes the layers in the order they were pushed, then the root, and clears the static
     * instance.
     */
    public void removeAllViews() {
        for (int i = 0; i < childViews.size(); i++) {
            windowManager.removeView(childViews.get(i));
        }
        windowManager.removeView(rootView);
        instance = null;
    }

    /**
     * Pops the topmost layer from the window and the stack; on an empty stack the index is -1 and
     * List.get throws IndexOutOfBoundsException.
     */
    public static void removeLastView() {
        windowManager.removeView(instance.childViews.get(instance.childViews.size() - 1));
        instance.childViews.remove(instance.childViews.size() - 1);
    }

    /**
     * The order matters: initWindow creates and attaches rootView, and initTopViews then looks up
     * views inside it.
     */
    public HomePanel(Context context, HamePageMessage message) {
        this.message = message;
        this.context = context;
        initWindow();
        initTopViews();
    }


    /**
     * Uses an attached-dialog window type. FLAG_NOT_TOUCH_MODAL lets touches outside the panel
     * reach the windows behind it.
     */
    public final void initWindow() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // Raw display size, used below to derive the panel's width or height.
        int w = windowManager.getDefaultDisplay().getWidth();
        // 获取屏幕高度
        int h = windowManager.getDefaultDisplay().getHeight();

        mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
        mOrientation = mConfiguration.orientation; //获取屏幕方向
        // In landscape the panel takes half the width at full height on the left, e.g. a
        // 2400-pixel-wide display gives 1200. In portrait it sits at the bottom at 5/6 of the
        // height, e.g. 2400 high gives 2000.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.width = w / 2; //设置View的显示宽度
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT; //设置View的显示高度
            isPortrait = false;
        } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.height = h * 5 / 6;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            isPortrait = true;
        }

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent ignores the root's XML layout attributes, so the window
        // params alone decide the panel's size.
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "home_page"), null);
        // The root is attached at once, so the panel is visible before either network load
        // returns; bindViews relies on this when it calls updateViewLayout.
        windowManager.addView(rootView, layoutParams);
    }

    public final void initTopViews() {
        sumLayout = rootView.findViewById(MResource.getIdByName(context, "id", "sum_lin"));
        backButton = rootView.findViewById(MResource.getIdByName(context, "id", "back"));
        closeText = rootView.findViewById(MResource.getIdByName(context, "id", "close"));
        agreementText = rootView.findViewById(MResource.getIdByName(context, "id", "agreement"));
        // Close delegates to the back button, so both take the same path.
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButton.performClick();
            }
        });
        // Opens the agreement page in FloatWebActivity, using the API base URL plus a fixed path.
        // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity.
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FloatWebActivity.class);
                intent.putExtra("title", AppUtils.getStringResource(context, "login_user_yinsi"));
                String baseUrl = ApiClient.getInstance(context).getBaseUrl();
                String url = baseUrl + "/sdkapicoupon/Agreement/xieyi";
                intent.putExtra("url", url);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        // Disabling the button first stops a second tap from calling removeView on a root that is
        // already detached, which would throw. Only the root is removed here, not the entries in
        // childViews, and sendMessage(false) tells the creator that the panel closed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButton.setClickable(false);
                windowManager.removeView(rootView);
                instance = null;
                message.sendMessage(false);
            }
        });

        userNameText = rootView.findViewById(MResource.getIdByName(context, "id", "main_user"));
        siteLayout = rootView.findViewById(MResource.getIdByName(context, "id", "wancms_re2"));
        mainLayout3 = rootView.findViewById(MResource.getIdByName(context, "id", "wancms_re3"));
        mainLayout4 = rootView.findViewById(MResource.getIdByName(context, "id", "wancms_re4"));
        serviceLayout = rootView.findViewById(MResource.getIdByName(context, "id", "wancms_re5"));

        siteLayout.setOnClickListener(this);
        mainLayout3.setOnClickListener(this);
        mainLayout4.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        // bindViews must run before the loads, because their callbacks write into views bound
        // there and into guideList, which is created there.
        bindViews();
        loadMainData();
        loadGuideData();

    }

    /**
     * Also runs from onRefresh. A response counts only when field A equals "1"; otherwise it
     * returns and leaves the views unchanged. When accepted, it fills the name, avatar, balance,
     * rebate text, verification state, phone-binding flag and activity text.
     */
    public void loadMainData() {
        ApiClient.getInstance(context).getMainData(new ApiCallback<MainfragmentResult>() {
            @Override
            public void OnSuccess(MainfragmentResult result) {
                // The callback may arrive after the panel is gone, so it checks context before
                // touching any view.
                if (context == null) return;
                if (result == null || StringUtils.isEmpty(result.getA()) || !(result.getA().equals("1"))) {
                    return;
                }
                Logger.msg("getMainDatas A:" + result.getA() + " / B:" + result.getB() + " / C:" + result.getC().getGinfo().getGamename());
                Log.d("jsDebug", "getMainDatas:" + result.toString());
                mainData = result;

                userNameText.setText(AppUtils.getStringResource(context, "window_home_text22") + result.getC().getUinfo().getNicename());

                // The avatar replaces the coin icon only when its URL is non-empty; otherwise the
                // round image from loadRoundImage stays.
                if (mainData.getC().getUinfo().getAvatar() != null && !mainData.getC().getUinfo().getAvatar().equals("")) {
                    AppUtils.loadNetworkImage(mainData.getC().getUinfo().getAvatar(), coinIcon, 1);
                }
                ttbText.setText(AppUtils.getStringResource(context, "sdk_charge_text13") + ":" + mainData.getC().getUinfo().getMoney());
                fanliText.setText(mainData.getC().getGinfo().getFanli());
                // Rebate text shorter than four lines needs no expand control; onClick uses the
                // same four-line threshold when toggling.
                if (fanliText.getLineCount() < 4) {
                    expandButton.setVisibility(View.GONE);
                }
                // "1" marks the user as verified, which switches the icon and label and sets the
                // static flag that makes the verification clicks do nothing.
                if (mainData.getC().getUinfo().getId_card().equals("1")) {
                    realNameIcon.setImageResource(MResource.getIdByName(context, "drawable", "main_authentication_img2"));
                    isRealName = true;
                    idCardText.setText(AppUtils.getStringResource(context, "window_home_text21"));
                }
                isBindMobile = mainData.getC().getUinfo().getMobile().equals("1");
                activityText.setText(mainData.getC().getPost().getT_desc());
            }

            @Override
            public void OnFailed(Exception e) {
                Logger.msg("GetMainDatas OnFailed : " + e.getMessage());
            }
        });
    }


    /**
     * Fetches the guide list with fixed arguments, appends it to guideList and shows at most three
     * rows. Because guideList starts empty, result indexes 0 to 2 match the guideList indexes the
     * row clicks use.
     */
    public void loadGuideData() {
        ApiClient.getInstance(context).getStrategyList("3", "1", new ApiCallback<GongLueResult>() {
            @Override
            public void OnSuccess(GongLueResult result) {
                if (context == null) return;
                if (result == null || result.getLists() == null || result.getLists().size() <= 0) {
                    return;
                }
                guideList.addAll(result.getLists());
                // Caps the row count at three, e.g. 5 items give count 3 and 2 items give count 2.
                int count = guideList.size() > 3 ? 3 : guideList.size();
                // Fills the guide rows from the last shown one down to the first
                switch (count) {
                    // The cases have no break, so entering at count falls through to the lower
                    // cases. Count 3 fills rows 3, 2 and 1; count 2 fills rows 2 and 1.
                    case 3:
                        // A tag that equals one of two localized strings gets a red or a blue
                        // background; any other tag keeps the layout's default background.
                        if (result.getLists().get(2).getTag().equals(AppUtils.getStringResource(context, "window_home_text23"))) {
                            li3Tag.setBackgroundResource(MResource.getIdByName(context, "drawable", "wancms_red_bg"));
                        } else if (result.getLists().get(2).getTag().equals(AppUtils.getStringResource(context, "window_home_text24"))) {
                            li3Tag.setBackgroundResource(MResource.getIdByName(context, "drawable", "wancms_blue"));
                        }
                        gonglue3.setText(result.getLists().get(2).getPost_title());
                        li3Tag.setText(result.getLists().get(2).getTag());
                        li3Layout.setVisibility(View.VISIBLE);
                    case 2:
                        if (result.getLists().get(1).getTag().equals(AppUtils.getStringResource(context, "window_home_text23"))) {
                            li2Tag.setBackgroundResource(MResource.getIdByName(context, "drawable", "wancms_red_bg"));
                        } else if (result.getLists().get(1).getTag().equals(AppUtils.getStringResource(context, "window_home_text24"))) {
                            li2Tag.setBackgroundResource(MResource.getIdByName(context, "drawable", "wancms_blue"));
                        }
                        li2Tag.setText(result.getLists().get(1).getTag());
                        gonglue2.setText(result.getLists().get(1).getPost_title());
                        li2Layout.setVisibility(View.VISIBLE);
                    case 1:
                        if (result.getLists().get(0).getTag().equals(AppUtils.getStringResource(context, "window_home_text23"))) {
                            li1Tag.setBackgroundResource(MResource.getIdByName(context, "drawable", "wancms_red_bg"));
                        } else if (result.getLists().get(0).getTag().equals(AppUtils.getStringResource(context, "window_home_text24"))) {
                            li1Tag.setBackgroundResource(MResource.getIdByName(context, "drawable", "wancms_blue"));
                        }
                        gonglue1.setText(result.getLists().get(0).getPost_title());
                        li1Tag.setText(result.getLists().get(0).getTag());
                        li1Layout.setVisibility(View.VISIBLE);
                    case 0:
                    default:
                        break;
                }
            }

            @Override
            public void OnFailed(Exception e) {
                Logger.msg("GetGonglueDatas OnFailed : " + e.getMessage());
            }
        });

    }


    /**
     * Binds the body views, builds the long-press build string, applies the saved side and toggle
     * states, and loads the coin icon. It also creates guideList, which loadGuideData needs.
     */
    public void bindViews() {
        gonglue1 = rootView.findViewById(MResource.getIdByName(context, "id", "main_gonglue1"));
        gonglue2 = rootView.findViewById(MResource.getIdByName(context, "id", "main_gonglue2"));
        gonglue3 = rootView.findViewById(MResource.getIdByName(context, "id", "main_gonglue3"));
        li1Tag = rootView.findViewById(MResource.getIdByName(context, "id", "main_li1_tag"));
        li2Tag = rootView.findViewById(MResource.getIdByName(context, "id", "main_li2_tag"));
        li3Tag = rootView.findViewById(MResource.getIdByName(context, "id", "main_li3_tag"));
        li1Layout = rootView.findViewById(MResource.getIdByName(context, "id", "main_li_1"));
        li2Layout = rootView.findViewById(MResource.getIdByName(context, "id", "main_li_2"));
        li3Layout = rootView.findViewById(MResource.getIdByName(context, "id", "main_li_3"));
        li1Layout.setOnClickListener(this);
        li2Layout.setOnClickListener(this);
        li3Layout.setOnClickListener(this);
        expandArrow = rootView.findViewById(MResource.getIdByName(context, "id", "main_jiantou"));
        expandButton = rootView.findViewById(MResource.getIdByName(context, "id", "main_fanli_button"));
        expandButton.setOnClickListener(this);
        fanliText1 = rootView.findViewById(MResource.getIdByName(context, "id", "main_fanli_text1"));
        fanliText1.setOnClickListener(this);
        fanliText = rootView.findViewById(MResource.getIdByName(context, "id", "main_fanli"));
        activityText = rootView.findViewById(MResource.getIdByName(context, "id", "main_activity"));
        bgImage = rootView.findViewById(MResource.getIdByName(context, "id", "iv_bg"));
        logoutText = rootView.findViewById(MResource.getIdByName(context, "id", "switch_text"));
        logoutText.setOnClickListener(this);
        String baseUrl = ApiClient.getInstance(context).getBaseUrl();
        String suff = "" + baseUrl;
        suff = suff.replace("http://", "").replace("https://", "");
        baseUrl = suff;
        String[] hostParts = baseUrl.split("\\.");

        // Short host tag: the first two letters (or the only one) of each host part
        suff = "";
        if (hostParts.length > 0) {
            for (int i = 0; i < hostParts.length; i++) {
                String hostPart = hostParts[i];
                // Empty parts, such as those from a doubled dot, are skipped. If the first part is
                // empty, the next part gets a "." prefix instead of ":".
                if (!TextUtils.isEmpty(hostPart)) {
                    if (i == 0) {
                        suff += ":" + hostPart.substring(0, Math.min(2, hostPart.length()));
                    } else {
                        suff += "." + hostPart.substring(0, Math.min(2, hostPart.length()));
                    }
                }
            }
        }
        // Joins the agent, game and app ids, a fixed build marker and the host tag on two lines;
        // it is shown only as a toast on a long press of the version text.
        String buildInfo = "ag." + BaseGameSDKAppService.agentid + ":" + "ga." + BaseGameSDKAppService.gameid + ":" + "ap." + BaseGameSDKAppService.appid +
                "\nr2026051202" + suff + ":js_Zh";
        topVerText = rootView.findViewById(MResource.getIdByName(context, "id", "top_ver_text"));
        verText = rootView.findViewById(MResource.getIdByName(context, "id", "ver_text"));
        topVerText.setText(UConstants.getSdkVersion());
        verText.setText(UConstants.getSdkVersion());
        // buildInfo always contains its literal prefixes, so this check always passes and the
        // listener is always set.
        if (!TextUtils.isEmpty(buildInfo)) {
            verText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(context, buildInfo, Toast.LENGTH_LONG).show();
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }

        copyUserText = rootView.findViewById(MResource.getIdByName(context, "id", "copy_user"));
        copyUserText.setOnClickListener(this);
        activityLayout = rootView.findViewById(MResource.getIdByName(context, "id", "mian_re_huodong"));
        activityLayout.setOnClickListener(this);

        gongLueMoreText = rootView.findViewById(MResource.getIdByName(context, "id", "main_gonglue_more"));
        gongLueMoreText.setOnClickListener(this);

        djqMoreLayout = rootView.findViewById(MResource.getIdByName(context, "id", "main_djq_more"));
        djqMoreLayout.setOnClickListener(this);
        // The coupon row is hidden unless the language is "zh", and also hidden for country "TW".
        // So zh-CN shows it, while zh-TW and en-US hide it.
        Configuration config = context.getResources().getConfiguration();
        Locale locale = config.locale;
        String language = locale.getLanguage();//语言
        String country = locale.getCountry();//国家

        if (!language.equals("zh")) {
            djqMoreLayout.setVisibility(View.GONE);
        }

        if (country != null) {
            if (country.equals("TW")) {
                djqMoreLayout.setVisibility(View.GONE);
            }
        }


        messageLayout = rootView.findViewById(MResource.getIdByName(context, "id", "message_lin"));
        messageLayout.setOnClickListener(this);
        trumpetLayout = rootView.findViewById(MResource.getIdByName(context, "id", "trumpet_lin"));
        trumpetLayout.setOnClickListener(this);
        changePasswordLayout = rootView.findViewById(MResource.getIdByName(context, "id", "change_password_lin"));
        changePasswordLayout.setOnClickListener(this);

        directionSwitch = rootView.findViewById(MResource.getIdByName(context, "id", "show_direction"));
        // The side switch row is made visible only in landscape. The block below still runs in
        // every orientation.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            rootView.findViewById(MResource.getIdByName(context, "id", "lin_show_direction")).setVisibility(View.VISIBLE);
        // Applies the saved side. This replaces the gravity set in initWindow, including the
        // portrait BOTTOM gravity. updateViewLayout works here only because the root was already
        // attached in initWindow.
        if (BaseGameSDKAppService.isleft) {
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            windowManager.updateViewLayout(rootView, layoutParams);
            directionSwitch.setImageResource(MResource.getIdByName(context, "drawable", "wancms_safe_open"));
            directionSwitch.setColorFilter(ContextCompat.getColor(context, R.color.app_main_color), PorterDuff.Mode.SRC_ATOP);
        } else {
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            windowManager.updateViewLayout(rootView, layoutParams);
            directionSwitch.setImageResource(MResource.getIdByName(context, "drawable", "wancms_safe_close"));
            directionSwitch.clearColorFilter();
        }


        // Flips the static side flag and moves the root to match. The change is made on the shared
        // params, so layers added later also open on the new side.
        directionSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseGameSDKAppService.isleft) {
                    BaseGameSDKAppService.isleft = false;
                    layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    windowManager.updateViewLayout(rootView, layoutParams);
                    directionSwitch.setImageResource(MResource.getIdByName(context, "drawable", "wancms_safe_close"));
                    directionSwitch.clearColorFilter();
                } else {
                    BaseGameSDKAppService.isleft = true;
                    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    windowManager.updateViewLayout(rootView, layoutParams);
                    directionSwitch.setImageResource(MResource.getIdByName(context, "drawable", "wancms_safe_open"));
                    directionSwitch.setColorFilter(ContextCompat.getColor(context, R.color.app_main_color), PorterDuff.Mode.SRC_ATOP);
                }
            }
        });

        // The switch shows the static float flag: the accent tint when it is on, no tint when it
        // is off.
        floatSwitch = rootView.findViewById(MResource.getIdByName(context, "id", "float_open_close"));
        if (BaseGameSDKAppService.isopenfloat) {
            floatSwitch.setImageResource(MResource.getIdByName(context, "drawable", "wancms_safe_open"));
            floatSwitch.setColorFilter(ContextCompat.getColor(context, R.color.app_main_color), PorterDuff.Mode.SRC_ATOP);
        } else {
            floatSwitch.setImageResource(MResource.getIdByName(context, "drawable", "wancms_safe_close"));
            floatSwitch.clearColorFilter();
        }

        floatSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the float off asks for confirmation first. The flag, the icon and
                // FloatView.closeFloat change only in the dialog's callback, so dismissing the
                // dialog any other way leaves them as they are. Turning it on only sets the flag
                // and the icon.
                if (BaseGameSDKAppService.isopenfloat) {
                    AlertDialog dialog = new ConfirmCloseDialog(context, new OnFloatCloseListener() {
                        @Override
                        public void onFloatClosed() {
                            BaseGameSDKAppService.isopenfloat = false;
                            floatSwitch.setImageResource(MResource.getIdByName(context, "drawable", "wancms_safe_close"));
                            floatSwitch.clearColorFilter();
                            FloatView.closeFloat();
                        }
                    });
                    dialog.show();
                    // Clearing these flags after show() lets the dialog window take focus and
                    // keyboard input.
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                } else {
                    BaseGameSDKAppService.isopenfloat = true;
                    floatSwitch.setImageResource(MResource.getIdByName(context, "drawable", "wancms_safe_open"));
                    floatSwitch.setColorFilter(ContextCompat.getColor(context, R.color.app_main_color), PorterDuff.Mode.SRC_ATOP);
                }
            }
        });

        quickLoginSwitch = rootView.findViewById(MResource.getIdByName(context, "id", "quick_open_close"));
        if (BaseGameSDKAppService.isQuickLogin) {
            quickLoginSwitch.setImageResource(MResource.getIdByName(context, "drawable", "wancms_safe_open"));
            quickLoginSwitch.setColorFilter(ContextCompat.getColor(context, R.color.app_main_color), PorterDuff.Mode.SRC_ATOP);
        } else {
            quickLoginSwitch.setImageResource(MResource.getIdByName(context, "drawable", "wancms_safe_close"));
            quickLoginSwitch.clearColorFilter();
        }

        quickLoginSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The static flag is the source of truth; after each flip it is copied to the
                // "user_setting" preferences under "isquicklogin". commit() writes it
                // synchronously.
                SharedPreferences settings = context.getSharedPreferences("user_setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                if (BaseGameSDKAppService.isQuickLogin) {
                    BaseGameSDKAppService.isQuickLogin = false;
                    quickLoginSwitch.setImageResource(MResource.getIdByName(context, "drawable", "wancms_safe_close"));
                    quickLoginSwitch.clearColorFilter();
                } else {
                    BaseGameSDKAppService.isQuickLogin = true;
                    quickLoginSwitch.setImageResource(MResource.getIdByName(context, "drawable", "wancms_safe_open"));
                    quickLoginSwitch.setColorFilter(ContextCompat.getColor(context, R.color.app_main_color), PorterDuff.Mode.SRC_ATOP);
                }
                editor.putBoolean("isquicklogin", BaseGameSDKAppService.isQuickLogin);
                editor.commit();

            }
        });
        topBtnBg = rootView.findViewById(MResource.getIdByName(context, "id", "main_topbtn_bg"));
        pwMsgBg = rootView.findViewById(MResource.getIdByName(context, "id", "pw_msg_bg"));
        ptbActivityBg = rootView.findViewById(MResource.getIdByName(context, "id", "ptb_activity_bg"));
        gongLueBg = rootView.findViewById(MResource.getIdByName(context, "id", "gong_lu_bg"));

        userNameText = rootView.findViewById(MResource.getIdByName(context, "id", "main_user"));
        coinIcon = rootView.findViewById(MResource.getIdByName(context, "id", "main_coin"));
        coinBg = rootView.findViewById(MResource.getIdByName(context, "id", "bg_main_coin"));
        ttbText = rootView.findViewById(MResource.getIdByName(context, "id", "main_ttb"));
        ttbText.setOnClickListener(this);
        // With a round image URL already known, the icon loads now. Otherwise the SDK settings are
        // fetched first, and loadRoundImage runs on success and on failure alike, so the fallback
        // icon still appears when the request fails.
        if (!TextUtils.isEmpty(BaseGameSDKAppService.round_img))
            loadRoundImage();
        else {
            BaseGameSDKManager.getInstance(context).getSDKSetting(new ApiCallback<SDKSettingObj>() {
                @Override
                public void OnSuccess(SDKSettingObj result) {
                    loadRoundImage();
                }

                @Override
                public void OnFailed(Exception e) {
                    loadRoundImage();
                }
            });
        }
        realNameIcon = rootView.findViewById(MResource.getIdByName(context, "id", "main_renzheng"));
        // Opens the ID verification layer unless the user is already verified. The callback marks
        // the user verified only when msg is true, and in either case pops the top layer, which is
        // assumed to be the verification view.
        realNameIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRealName) return;
                childViews.add(IDCardVerifyView.show(context, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean msg) {
                        if (msg) {
                            realNameIcon.setImageResource(MResource.getIdByName(context, "drawable", "main_authentication_img2"));
                            idCardText.setText(AppUtils.getStringResource(context, "window_home_text21"));
                            isRealName = true;
                        }
                        windowManager.removeView(childViews.get(childViews.size() - 1));
                        childViews.remove(childViews.size() - 1);
                    }
                }));
                // The layer is pushed onto childViews first, so the last element is the new view
                // added here.
                windowManager.addView(childViews.get(childViews.size() - 1), layoutParams);
            }
        });
        // The real-name row opens the same verification flow as the icon.
        rootView.findViewById(MResource.getIdByName(context, "id", "real_name_lin")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRealName) return;
                childViews.add(IDCardVerifyView.show(context, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean msg) {
                        if (msg) {
                            realNameIcon.setImageResource(MResource.getIdByName(context, "drawable", "main_authentication_img2"));
                            idCardText.setText(AppUtils.getStringResource(context, "window_home_text21"));
                            isRealName = true;
                        }
                        windowManager.removeView(childViews.get(childViews.size() - 1));
                        childViews.remove(childViews.size() - 1);
                    }
                }));
                windowManager.addView(childViews.get(childViews.size() - 1), layoutParams);
            }
        });
        // Bound after the listeners above; it is used only in their callbacks and in loadMainData,
        // which runs after bindViews returns.
        idCardText = rootView.findViewById(MResource.getIdByName(context, "id", "id_card_text"));
        serviceBg = rootView.findViewById(MResource.getIdByName(context, "id", "service_bg"));
        serviceBg.setOnClickListener(this);
        guideList = new ArrayList<>();
        coinIcon.setOnClickListener(this);
    }

    /**
     * Every path ends with coinBg visible. A null bitmap, a load failure and an empty URL each
     * fall back to the bundled drawable. If the avatar from loadMainData is set first, a later
     * image load here overwrites it.
     */
    public final void loadRoundImage() {
        String roundImg = BaseGameSDKAppService.round_img;
        if (!TextUtils.isEmpty(roundImg))
            ImageLoader.loadImage(context, roundImg, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    if (bitmap != null)
                        coinIcon.setImageBitmap(bitmap);
                    else
                        coinIcon.setImageResource(MResource.getIdByName(context, "drawable", "wancms_fload"));
                    coinBg.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    coinIcon.setImageResource(MResource.getIdByName(context, "drawable", "wancms_fload"));
                    coinBg.setVisibility(View.VISIBLE);
                }
            });
        else {
            coinIcon.setImageResource(MResource.getIdByName(context, "drawable", "wancms_fload"));
            coinBg.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Each branch compares the clicked id with one bound view, so one click triggers only the
     * branch whose view matches.
     */
    @Override
    public void onClick(View v) {
        String siteHost = "";
        // With no site host known, the click uses a fixed default. It also requests the SDK
        // settings without a callback, so this click still opens the default.
        if (!TextUtils.isEmpty(BaseGameSDKAppService.site_host)) {
            siteHost = BaseGameSDKAppService.site_host;
        } else {
            siteHost = "http://site.example/";
            BaseGameSDKManager.getInstance(context).getSDKSetting();
        }
        
        // The guide rows push a WebPageView for the guideList entry at the matching index. Its
        // close callback pops the top layer, the same push and pop pattern as the other sub-pages.
        if (v.getId() == li1Layout.getId()) {
            childViews.add(WebPageView.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean msg) {
                    windowManager.removeView(childViews.get(childViews.size() - 1));
                    childViews.remove(childViews.size() - 1);
                }
            }, guideList.get(0).getUrl(), AppUtils.getStringResource(context, "window_home_text18")));
            windowManager.addView(childViews.get(childViews.size() - 1), layoutParams);
        }

        if (v.getId() == li2Layout.getId()) {
            childViews.add(WebPageView.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean msg) {
                    windowManager.removeView(childViews.get(childViews.size() - 1));
                    childViews.remove(childViews.size() - 1);
                }
            }, guideList.get(1).getUrl(), AppUtils.getStringResource(context, "window_home_text18")));
            windowManager.addView(childViews.get(childViews.size() - 1), layoutParams);
        }

        if (v.getId() == li3Layout.getId()) {
            childViews.add(WebPageView.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean msg) {
                    windowManager.removeView(childViews.get(childViews.size() - 1));
                    childViews.remove(childViews.size() - 1);
                }
            }, guideList.get(2).getUrl(), AppUtils.getStringResource(context, "window_home_text18")));
            windowManager.addView(childViews.get(childViews.size() - 1), layoutParams);
        }
        // Opens the site host in whatever app handles ACTION_VIEW for that URI.
        if (v.getId() == siteLayout.getId()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(siteHost);
            intent.setData(content_url);
            context.startActivity(intent);
        }

        // Expands only when the text is collapsed and has at least four lines; every other click
        // collapses back to four lines. For example, three-line text always takes the collapse
        // branch and stays at a maximum of four lines.
        if (v.getId() == expandButton.getId()) {
            if (!isFanliExpanded && fanliText.getLineCount() >= 4) {
                fanliText.setMaxLines(100);
                isFanliExpanded = true;
                expandButton.setText(AppUtils.getStringResource(context, "window_home_text25"));
                expandArrow.setImageResource(MResource.getIdByName(context, "drawable", "wancms_jiantou_top"));
            } else {
                fanliText.setMaxLines(4);
                isFanliExpanded = false;
                expandButton.setText(AppUtils.getStringResource(context, "window_home_text17"));
                expandArrow.setImageResource(MResource.getIdByName(context, "drawable", "wancms_jiantou_button"));
            }
        }

        // Changing the password requires a bound phone, taken from the main data. The dialog's
        // focus flags are cleared after show(), as with the float dialog, so it can take text
        // input.
        if (v.getId() == changePasswordLayout.getId()) {
            if (isBindMobile) {
                AlertDialog dialog = new ChangePasswordDialog(context);
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            } else {
                Toast.makeText(context, AppUtils.getStringResource(context, "window_home_text26"), Toast.LENGTH_SHORT).show();
            }

        }

        // Copies the logged-in username as plain text to the clipboard.
        if (v.getId() == copyUserText.getId()) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("text", BaseGameSDKAppService.userinfo.username));
            Toast.makeText(context,AppUtils.getStringResource(context, "window_home_text27"), Toast.LENGTH_SHORT).show();
        }

        // Re3PageView and Re4PageView open as layers using the same push and pop pattern.
        if (v.getId() == mainLayout3.getId()) {
            childViews.add(Re3PageView.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean msg) {
                    windowManager.removeView(childViews.get(childViews.size() - 1));
                    childViews.remove(childViews.size() - 1);
                }
            }));
            windowManager.addView(childViews.get(childViews.size() - 1), layoutParams);
        }
        if (v.getId() == mainLayout4.getId()) {
            childViews.add(Re4PageView.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean msg) {
                    windowManager.removeView(childViews.get(childViews.size() - 1));
                    childViews.remove(childViews.size() - 1);
                }
            }));
            windowManager.addView(childViews.get(childViews.size() - 1), layoutParams);
        }

        // The two service views share this branch. The shared window params go along as a
        // Parcelable extra. Registering this panel as the refresh listener lets the service
        // activity trigger onRefresh, which reloads the main data.
        if (v.getId() == serviceLayout.getId() || v.getId() == serviceBg.getId()) {
            Intent intent = new Intent(context, KeFuWebActivity.class);
            intent.putExtra("window_params", layoutParams);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            KeFuWebActivity.setRefreshListener(this);
            context.startActivity(intent);
        }

        // The guide list, coupon list, trumpet and message pages all open as layers with the same
        // push and pop pattern.
        if (v.getId() == gongLueMoreText.getId()) {
            childViews.add(GuideListView.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean msg) {
                    windowManager.removeView(childViews.get(childViews.size() - 1));
                    childViews.remove(childViews.size() - 1);
                }
            }));
            windowManager.addView(childViews.get(childViews.size() - 1), layoutParams);
        }

        if (v.getId() == djqMoreLayout.getId()) {
            childViews.add(DjqListView.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean msg) {
                    windowManager.removeView(childViews.get(childViews.size() - 1));
                    childViews.remove(childViews.size() - 1);
                }
            }));
            windowManager.addView(childViews.get(childViews.size() - 1), layoutParams);
        }

        if (v.getId() == trumpetLayout.getId()) {
            childViews.add(TrumpetView.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean msg) {
                    windowManager.removeView(childViews.get(childViews.size() - 1));
                    childViews.remove(childViews.size() - 1);
                }
            }));
            windowManager.addView(childViews.get(childViews.size() - 1), layoutParams);
        }
        if (v.getId() == messageLayout.getId()) {
            childViews.add(MessageView.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean msg) {
                    windowManager.removeView(childViews.get(childViews.size() - 1));
                    childViews.remove(childViews.size() - 1);
                }
            }));
            windowManager.addView(childViews.get(childViews.size() - 1), layoutParams);
        }

        // The logout listener is called once, on the UI thread, with the current username, and
        // then cleared so it cannot fire again. This cast requires context to be an Activity. The
        // branch then resets the login fields and hides the float view, but leaves the panel on
        // screen.
        if (v.getId() == logoutText.getId()) {
            if (FloatView.logoutListener != null) {
                LogoutcallBack logoutcallBack = new LogoutcallBack();
                logoutcallBack.username = BaseGameSDKAppService.userinfo.username;
                ((Activity) context).runOnUiThread(() -> {
                    FloatView.logoutListener.logoutSuccess(logoutcallBack);
                });
                FloatView.logoutListener = null;
            }
            BaseGameSDKAppService.isLogin = false;
            BaseGameSDKAppService.rolename = "";
            BaseGameSDKAppService.servername = "";
            FloatView.hideFloat();
            BaseGameSDKAppService.isCloseQuick = true;
            // Only when the alwaysShowLogin setting is on does the login screen reopen, shown on
            // the manager's stored activity.
            if (BaseGameSDKAppService.alwaysShowLogin)
                BaseGameSDKManager.getInstance(null).showLogin(BaseGameSDKManager.getInstance(null).activity, LoginActivity.loginListener);
        }

        // The activity page opens only once the main data has loaded, since its URL comes from
        // mainData.
        if (v.getId() == activityLayout.getId() && mainData != null) {
            childViews.add(WebPageView.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean msg) {
                    windowManager.removeView(childViews.get(childViews.size() - 1));
                    childViews.remove(childViews.size() - 1);
                }
            }, mainData.getC().getPost().getUrl(), AppUtils.getStringResource(context, "window_home_text28")));
            windowManager.addView(childViews.get(childViews.size() - 1), layoutParams);
        }

        // If the companion app package is installed, any running process of it is killed before
        // its launch intent is started with actionId 6. Otherwise a web page is opened with the
        // agent id appended to its query.
        if (v.getId() == fanliText1.getId()) {
            Intent intent = null;
            if (AppUtils.isPackageInstalled(context, "com.yyxqp.gamebox")) {
                if (AppUtils.isProcessRunning(context, "com.yyxqp.gamebox")) {
                    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfoList) {
                        if (appProcess.processName.equals("com.yyxqp.gamebox")) {
                            android.os.Process.killProcess(appProcess.pid);
                        }
                    }
                }
                intent = context.getPackageManager().getLaunchIntentForPackage("com.yyxqp.gamebox");
                Bundle bundle = new Bundle();
                bundle.putInt("actionId", 6);
                intent.putExtras(bundle);
            } else {
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("https://www.gamebox.example/?utm_source=game&utm_medium=sdk" + BaseGameSDKAppService.agentid);
                intent.setData(content_url);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // Opens the user page in FloatWebActivity with the signed query from buildUrl plus
        // "&type=email". This panel is registered as the refresh listener so it can reload after
        // the page closes.
        if (v.getId() == coinIcon.getId()) {
            Intent intent = new Intent(context, FloatWebActivity.class);
            String baseUrl = ApiClient.getInstance(context).getBaseUrl();
            String url = baseUrl + "/appview/User/sdkuser";
            url = buildUrl(url);
            url = url + "&type=email";
            intent.putExtra("url", url);
            intent.putExtra("title", AppUtils.getStringResource(context, "window_home_text29"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            FloatWebActivity.setRefreshListener(this);
            context.startActivity(intent);
        }
    }

    /**
     * Called by ConfirmCloseDialog once the user confirms turning the float off.
     */
    public interface OnFloatCloseListener {
        void onFloatClosed();
    }

    // Appends the signed user query (login time in seconds, md5 sign) to the given url
    public String buildUrl(String baseUrl) {
        // The appkey goes only into the hashed string and is never added to the query.
        String appkey = "APP_KEY_PLACEHOLDER";
        long now_time = System.currentTimeMillis();
        String ts = "" + now_time;
        // Drops the last three digits to turn milliseconds into seconds, e.g. "12345678" becomes
        // "12345".
        String logintime = ts.substring(0, ts.length() - 3);
        String sign;
        // The signature is the MD5 of the username, the appkey and the login time in this fixed
        // order.
        String cts = "username=" + BaseGameSDKAppService.userinfo.username + "&appkey=" + appkey + "&logintime=" + logintime;
        sign = Md5Util.md5(cts);
        // Starts the query with "?", so the URL passed in must have no query yet; callers add
        // further parameters with "&" after this returns.
        baseUrl += "?gameid=" + BaseGameSDKAppService.gameid + "&username=" + BaseGameSDKAppService.userinfo.username + "&logintime=" + logintime;
        baseUrl += "&sign=" + sign;
        baseUrl += "&version=JSG&language=Zh";

        return baseUrl;
    }

    /**
     * These are bound in bindViews and stay null until it runs; loadMainData and onClick use them
     * only after that point.
     */
    public TextView fanliText1;
    public ImageView expandArrow;
    public TextView expandButton;
    public TextView logoutText;

    /**
     * Called back by FloatWebActivity or KeFuWebActivity. It reloads only the main data; the guide
     * rows are not reloaded.
     */
    @Override
    public void onRefresh() {
        android.util.Log.d(TAG, "收到刷新廣播 ");
        loadMainData();
    }

    public static final String TAG = HomePanel.class.getName();
}
