/*
 * Shows a full-width announcement dialog for one NewsObj. onCreate inflates the layout and calls
 * initViews, which binds the views and loads the announcement image. If there is no image URL or
 * loading fails, it falls back to a bundled default picture and the site host link. initViews then
 * starts a one-second countdown to the time_left end time. While the countdown runs, tapping the
 * image opens link_url and reports the click; after it ends, a timeout toast appears instead. A
 * checkbox toggles a not-shown-today choice that dismiss saves to shared preferences, and the
 * close button hands the dialog to NewsCloseListener instead of dismissing it.
 */
package com.midevio.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.R;
import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.ImagesMsgClickResult;
import com.midevio.sdk.domain.NewsObj;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.ImageLoader;
import com.midevio.sdk.util.MResource;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsDialog extends AlertDialog implements View.OnClickListener{

    public static final String TAG = NewsDialog.class.getName();

    public Context context;
    public NewsObj news;

    public RelativeLayout newsBackground;
    public TextView noShowToday;
    public TextView countdownText;
    public LinearLayout countdownLayout;
    public ImageView contentImage;
    public ImageView closeButton;
    public ImageView checkboxImage;
    public LinearLayout checkboxLayout;
    public ProgressBar progressBar;

    /**
     * Starts true and is cleared when the end time has already passed at setup or when the timer
     * finishes; onClick reads it to choose between opening the link and showing the timeout toast.
     */
    public boolean countdownActive = true; // 用於控制倒數計時狀態
    /**
     * Assigned only when the end time lies ahead and stays null otherwise, which is why dismiss
     * checks it before cancelling.
     */
    private CountDownTimer countDownTimer;
    public NewsCloseListener listener;
    public Bitmap defaultBitmap;
    /**
     * True while the bundled default image is shown; showDefaultNews sets it and a successful
     * image load clears it.
     */
    public boolean defaultNews;

    // 公告結束時間（毫秒），解析 time_left 後會被覆寫
    public long endTimeMillis = 1770037600000L;

    /**
     * The default bitmap is decoded here so showDefaultNews can use it at once; the view fields
     * stay null until onCreate runs initViews.
     */
    public NewsDialog(Context context, NewsObj news, NewsCloseListener listener) {
        super(context, R.style.MideVioStyleDialog);
        this.context = context;
        this.news = news;
        this.listener = listener;
        defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_default_news);
        defaultNews = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 使用 LayoutInflater 載入佈局檔
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(MResource.getIdByName(context, "layout", "dialog_news_notify"), null);
        setContentView(view);

        Window window = this.getWindow();
        if (window != null) {
            // Copies the current window attributes and changes only the size, so the width fills
            // the screen, the height wraps the content, and the theme's other attributes are kept.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        initViews();
    }

    @Override
    public void dismiss() {
        // The checkbox state lives only in its drawable. Comparing constant states tells whether
        // the checked image ic_news_checkbox_1 is showing, and only then is the choice saved for
        // the current news id. That id may be the default-news id if showDefaultNews ran.
        if (checkboxImage != null && checkboxImage.getDrawable().getConstantState() == getContext().getResources().getDrawable(R.drawable.ic_news_checkbox_1).getConstantState()) {
            recordNoShow(news.id);
        }
        // Stops onTick and onFinish from updating the text view after the dialog is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.dismiss();
    }

    public void initViews() {
        // 根據你的佈局檔綁定各 View
        newsBackground = findViewById(MResource.getIdByName(context, "id", "bg_news_view"));
        noShowToday = findViewById(MResource.getIdByName(context, "id", "tv_news_today_noshow"));
        countdownText = findViewById(MResource.getIdByName(context, "id", "tv_countdown_time"));
        countdownLayout = findViewById(MResource.getIdByName(context, "id", "bg_countdown"));
        contentImage = findViewById(MResource.getIdByName(context, "id", "img_news_content"));
        closeButton = findViewById(MResource.getIdByName(context, "id", "img_news_close"));
        checkboxImage = findViewById(MResource.getIdByName(context, "id", "img_news_checkbox"));
        checkboxLayout = findViewById(MResource.getIdByName(context, "id", "bg_news_checkbox"));
        progressBar = findViewById(MResource.getIdByName(context, "id", "img_news_progress"));

        // An empty URL, a null bitmap and onLoadFailed all fall back to showDefaultNews.
        if (contentImage != null && !TextUtils.isEmpty(news.images_url)) {
            ImageLoader.loadImage(context, news.images_url, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    Log.d(TAG, "ImageLoader.getCachedBitmap onBitmapLoaded");
                    if (bitmap != null) {
                        contentImage.setImageBitmap(bitmap);
                        contentImage.setBackgroundColor(Color.TRANSPARENT);
                        defaultNews = false;
                        // A loaded image makes the background, checkbox and countdown rows visible
                        // and hides the progress bar; showDefaultNews hides the checkbox and
                        // countdown rows instead.
                        newsBackground.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        checkboxLayout.setVisibility(View.VISIBLE);
                        countdownLayout.setVisibility(View.VISIBLE);
                    } else {
                        showDefaultNews();
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    Log.d(TAG, "ImageLoader.getCachedBitmap onLoadFailed");
                    showDefaultNews();
                }
            });
        } else {
            Log.d(TAG, "news.images_url is empty :" + news.images_url);
            showDefaultNews();
        }

        // 設定點擊事件
        contentImage.setOnClickListener(this);
        checkboxImage.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // 禁止點擊彈跳視窗外的區域關閉（透過 Dialog 設定，也可在 Window 設定 flag）
        setCancelable(false);

        // 使用 SimpleDateFormat 解析目標時間字串
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // time_left is read with minute precision in the device's default time zone. Any exception
        // while parsing, including a missing value, sets the end to 0, so the countdown is skipped
        // and the timeout text shows.
        try {
            Date endDate = sdf.parse(news.time_left);
            endTimeMillis = endDate.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            // 發生錯誤時預設為立即結束
            endTimeMillis = 0;
        }

        // 取得目前時間與目標時間的差距
        long now = System.currentTimeMillis();
        // Example: an end 90 minutes ahead gives diff 5,400,000 ms and starts the timer, while an
        // end at or before now disables link opening.
        long diff = endTimeMillis - now;
        if (diff > 0) {
            startCountdown(diff);
        } else {
            countdownText.setText(context.getString(R.string.news_notify_timeout));
            countdownActive = false;
        }
    }

    // 使用 CountDownTimer 進行倒數計時
    public final void startCountdown(long totalMillis) {
        // Fires every 1000 ms with the remaining time; onFinish clears countdownActive, so later
        // image taps only show a toast.
        countDownTimer = new CountDownTimer(totalMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String timeStr = formatCountdown(millisUntilFinished);
                countdownText.setText(timeStr);
            }

            @Override
            public void onFinish() {
                countdownText.setText(context.getString(R.string.news_notify_timeout));
                countdownActive = false;
            }
        }.start();
    }

    // 格式化倒數時間（時：分：秒）
    public final String formatCountdown(long millisUntilFinished) {
        // Example: 3,725,000 ms gives hours 1, minutes 125,000 / 60,000 = 2 and seconds 5,000 /
        // 1,000 = 5, shown as "01 : 02 : 05"; hours are not wrapped at 24.
        int hours = (int) (millisUntilFinished / 3600000);
        int minutes = (int) ((millisUntilFinished % 3600000) / 60000);
        int seconds = (int) ((millisUntilFinished % 60000) / 1000);
        return String.format("%02d : %02d : %02d", hours, minutes, seconds);
    }


    @Override
    public void onClick(View v) {
        // Each branch compares view ids, so one handler serves the image, the checkbox and the
        // close button.
        if(contentImage.getId() == v.getId()) {
            if(countdownActive) {
                // An empty link_url makes the tap do nothing; a non-empty one is opened with
                // ACTION_VIEW and then reported.
                if (!TextUtils.isEmpty(news.link_url)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(news.link_url);
                    intent.setData(content_url);
                    context.startActivity(intent);
                    reportClick();
                }
            } else {
                Toast.makeText(context, context.getString(R.string.news_notify_timeout), Toast.LENGTH_SHORT).show();
            }
        }

        if(checkboxImage.getId() == v.getId()) {
            // Flips between the unchecked and checked images; dismiss later reads the checked
            // image to record the not-shown-today choice.
            if (checkboxImage.getDrawable().getConstantState() ==
                    context.getResources().getDrawable(R.drawable.ic_news_checkbox_0).getConstantState()) {
                checkboxImage.setImageResource(R.drawable.ic_news_checkbox_1);
            } else {
                checkboxImage.setImageResource(R.drawable.ic_news_checkbox_0);
            }
        }

        if(closeButton.getId() == v.getId()) {
            // The dialog does not dismiss itself here, and setCancelable(false) also blocks back
            // presses, so it stays open unless the listener or other code calls dismiss.
            if (listener != null) {
                listener.onClose(this);
            }
        }

    }

    /**
     * Writes to the private news_prefs file today's date (yyyy-MM-dd, default time zone) under
     * last_clear_date and a true flag under news_ plus the id, e.g. news_42; apply saves
     * asynchronously.
     */
    public final void recordNoShow(long newsId){
        SharedPreferences prefs = context.getSharedPreferences("news_prefs", Context.MODE_PRIVATE);
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_clear_date", currentDate);
        editor.putBoolean("news_" + newsId, true);
        editor.apply();
    }

    public final void showDefaultNews() {
        Log.d(TAG , "createDefaultNews");
        contentImage.setImageBitmap(defaultBitmap);
        contentImage.setBackgroundColor(Color.TRANSPARENT);
        // Changes the NewsObj passed to the constructor, so the caller's object keeps the site
        // host link and the default-news id afterwards; reportClick checks that id.
        news.link_url = BaseGameSDKAppService.site_host;
        news.id = 99999527;
        defaultNews = true;
        newsBackground.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // INVISIBLE hides the checkbox and countdown rows but keeps their space, so the default
        // image cannot be marked as not shown today through the UI.
        checkboxLayout.setVisibility(View.INVISIBLE);
        countdownLayout.setVisibility(View.INVISIBLE);
    }

    public final void reportClick() {
        if (news.id == 99999527) {
            Log.d(TAG, "預設公告不做統計");
            return;
        }
        // The outcome is only logged; nothing in the dialog changes on success or failure.
        ApiClient.getInstance(context).reportImagesMsgClick(news.id, new ApiCallback<ImagesMsgClickResult>() {

            @Override
            public void OnFailed(Exception e) {
                Log.i(TAG,"imagesMsgClick failed："+e.getMessage());
            }

            @Override
            public void OnSuccess(final ImagesMsgClickResult resultCode) {

                if (resultCode.code == 1) {
                    Log.i(TAG,"imagesMsgClick success："+ resultCode.getResultStatus());
                } else {
                    Log.i(TAG,"imagesMsgClick failed："+ resultCode.msg);
                }
            }
        });
    }

    /**
     * Called by the close button with this dialog so the caller can decide when to dismiss it.
     */
    public interface NewsCloseListener {
        void onClose(NewsDialog dialog);
    }
}
