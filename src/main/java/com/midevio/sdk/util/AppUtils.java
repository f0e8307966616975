/*
 * Static helpers for the SDK: reading a channel tag from the installed package and manifest
 * meta-data into shared static fields, loading a remote image on a worker thread and masking it to
 * a circle or rounded rectangle, a daily-reset record of shown news, deadline checks, and device,
 * package and process queries. Images flow from loadNetworkImage's background thread into
 * setCircleImage or setRoundedImage, and each of these hands its result back through
 * ImageView.post so the view is touched only on its UI thread. loadMetaData writes into
 * BaseGameSDKAppService and UConstants statics, so readers of those fields see their defaults
 * until it has run.
 */
package com.midevio.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import com.midevio.sdk.BaseGameSDKAppService;
import com.mt.w.ChannelManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppUtils {

    /**
     * Opens the installed package file as a zip and takes the first entry whose name starts with
     * META-INF/gamechannel; the channel is the text between the first and second underscore of
     * that name. An entry named META-INF/gamechannel_abc splits into [META-INF/gamechannel, abc]
     * and gives abc, while META-INF/gamechannel_a_b gives a. With no such entry, no underscore or
     * an I/O error, channel stays empty, split yields a single element and the result is an empty
     * string.
     */
    public static String getChannelFromApk(Context ctx){
        //获取源apk
        String channel = "";
        String apkPath = ctx.getApplicationInfo().sourceDir;
        ZipFile apkZip = null;
        try {
            apkZip = new ZipFile(apkPath);
            Enumeration<?> entries = apkZip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/gamechannel")) {
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file handle whether the scan found a match, ended
            // early or failed.
            if (apkZip != null) {
                try {
                    apkZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String[] parts = channel.split("_");
        if(parts!=null && parts.length>=2){
            return parts[1];
        }else return "";
    }

    /**
     * Looks the name up as a string resource through MResource; an id of 0 means no such resource,
     * and the key itself comes back so callers still get displayable text instead of an exception.
     */
    public static String getStringResource(Context context, String key) {
        int id = MResource.getIdByName(context, "string", key);
        if (id == 0) {
            Logger.msg("Util.getString can not find string resource: " + key);
            return key;
        }
        return context.getResources().getString(id);
    }

    /**
     * Cuts a square whose side is the bitmap's shorter side and masks it to a circle. A tall image
     * keeps its top square, since src starts at x 0 and y 0; a wide one keeps the horizontally
     * centred square, so 200x100 gives radius 50, left 50, right 150 and a 100x100 result. The
     * result goes through the view's message queue, which lets loadNetworkImage call this from its
     * worker thread.
     */
    public static void setCircleImage(final Bitmap bitmap,final ImageView imageView){
        Bitmap scaleBitmapImage = null;
        float left;
        float right;
        float dstWidth;
        float radius;
        int dstHeight;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if(width<height){
            // Integer division: an odd side such as 101 gives radius 50, so the circle is one
            // pixel narrower than the 101-pixel square.
            radius = width/2;
            dstWidth = width;
            left = 0f;
            right = width;
            dstHeight = width;
        }else{
            radius = height/2;
            dstWidth = height;
            left = (width-height)/2;
            right = width-left;
            dstHeight = height;
        }
        scaleBitmapImage = Bitmap.createBitmap( (int)dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaleBitmapImage);
        Paint paint = new Paint();
        Rect src = new Rect((int)left, 0, (int)right, dstHeight);
        Rect dst = new Rect(0, 0, (int)dstWidth, dstHeight);
        RectF rect = new RectF(dst);
        paint.setAntiAlias(true);
        // Starts from fully transparent pixels so everything outside the circle stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(radius, radius, radius, paint);
        // SRC_IN keeps source pixels only where the destination already has alpha, that is inside
        // the circle just drawn; the paint colour itself never shows in the result.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);//将bitmap在位于src的坐标进行处理
        final Bitmap circle = scaleBitmapImage;
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(circle);
            }
        });
    }

    /**
     * Downloads on a new thread with a plain GET and acts only on HTTP 200; any other status, a
     * malformed URL or an I/O error leaves the view unchanged. type 0 sets the decoded bitmap as
     * is, 1 masks it to a circle, 2 rounds its corners; any other value matches no case and
     * nothing is set.
     */
    public static void loadNetworkImage(final String url,final ImageView imageView,final int type){//type 0原始图片，1圆形，2带圆角
        new Thread(){
            @Override
            public void run() {
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                try {
                    URL mUrl = new URL(url);
                    connection = (HttpURLConnection) mUrl.openConnection();
                    connection.setRequestMethod("GET");
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = connection.getInputStream();
                        final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        // A body that decodes to no image has nothing to cut round: it's set as it is.
                        switch (bitmap == null ? 0 : type){
                            case 0:
                                imageView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setImageBitmap(bitmap);
                                    }
                                });
                                break;
                            case 1:
                                setCircleImage(bitmap,imageView);
                                break;
                            case 2:
                                setRoundedImage(bitmap,imageView);
                                break;
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The connection and the stream are both released in finally, whether or not
                    // the request succeeded.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();

    }

    /**
     * Compares Build.MANUFACTURER case-insensitively with one fixed maker name and also accepts
     * any manufacturer string containing that name in lower case, so names with extra words around
     * it match too.
     */
    public static boolean isXiaomi(){
        String xiaomi = "xiaomi";
        String manufacturer = Build.MANUFACTURER;
        if(xiaomi.equalsIgnoreCase(manufacturer) || manufacturer.toLowerCase().contains("xiaomi")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tracks which news items were shown today in the news_prefs file. On the first call of a new
     * local calendar day, or when no date has been stored yet, every key in the file is wiped,
     * today's date is saved and false is returned whatever newsId is. Otherwise the answer is the
     * flag stored under news_ plus the id, for example news_42, defaulting to false.
     */
    public static boolean isNewsShown(Context context, long newsId) {
        SharedPreferences prefs = context.getSharedPreferences("news_prefs", Context.MODE_PRIVATE);
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String lastClearDate = prefs.getString("last_clear_date", "");

        if (!currentDate.equals(lastClearDate)) {
            SharedPreferences.Editor editor = prefs.edit();
            // SharedPreferences applies clear before any put in the same edit, so the date written
            // next survives the wipe.
            editor.clear(); // 清空所有 newsId 记录
            editor.putString("last_clear_date", currentDate); // 更新清空日期
            editor.apply();
            return false;
        }

        return prefs.getBoolean("news_" + newsId, false);
    }

    /**
     * Parses endDate with the pattern yyyy-MM-dd HH:mm in the device's default time zone and
     * reports whether the current moment lies after it, so the deadline counts as passed from the
     * first millisecond after that minute begins. Any exception, including a parse failure or a
     * null argument, lands in the catch and yields true.
     */
    public static boolean isExpired(String endDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date end = sdf.parse(endDate);
            Date now = new Date();
            return now.after(end);
        } catch (Exception e) {
            return true; // 如果解析失败，默认已过期
        }
    }

    /**
     * Copies the app's manifest meta-data into static configuration fields. Integer ids become
     * text by concatenation, and Bundle.getInt returns 0 for an absent key, so a missing
     * MideVio_APPID becomes the string 0. Debug mode is on only when MideVio_DEBUG equals 1. With
     * no meta-data bundle nothing is changed.
     */
    public static void loadMetaData(Context context){
        PackageManager pm = context.getPackageManager();
        try {
            String channelId = AppUtils.getChannelFromApk(context);
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if(bundle!=null){
                com.midevio.sdk.BaseGameSDKAppService.appid="" + bundle.getInt("MideVio_APPID");
                com.midevio.sdk.BaseGameSDKAppService.gameid="" + bundle.getInt("MideVio_GAMEID");
                com.midevio.sdk.BaseGameSDKAppService.agentid = ChannelManager.getInfo(context, bundle.getString("MideVio_AGENT"));
                int isDebug = bundle.getInt("MideVio_DEBUG",0);
                if(isDebug == 1){
                    UConstants.isdebug = true;
                }else UConstants.isdebug = false;
                // Concatenation turns a missing value into the four-letter text null for this id,
                // while the next two fields receive a real null.
                UConstants.QQ_APP_ID = "" + bundle.getString("QQ_APP_ID");
                UConstants.WX_APP_ID = bundle.getString("WX_APP_ID");
                UConstants.WX_APP_SECRET = bundle.getString("WX_APP_SECRET");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same masking as setCircleImage, but keeps the whole image and rounds its corners with a
     * fixed 30-pixel radius, so the curve looks relatively larger on small images: on a 60x60
     * bitmap the corners meet and the result is a circle.
     */
    public static void setRoundedImage(final Bitmap bitmap,final ImageView imageView) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // 创建一个空的 Bitmap，用于存放圆角处理后的图片
        final Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect src = new Rect(0, 0, width, height);  // 原始图片的矩形区域
        Rect dst = new Rect(0, 0, width, height); // 目标矩形区域
        RectF rect = new RectF(dst);             // 圆角矩形区域

        paint.setAntiAlias(true); // 抗锯齿
        canvas.drawARGB(0, 0, 0, 0); // 清空画布
        paint.setColor(0xff424242); // 设置画笔颜色

        float roundPx = 30; // 圆角半径
        canvas.drawRoundRect(rect, roundPx, roundPx, paint); // 绘制圆角矩形

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); // 混合模式为 SRC_IN
        canvas.drawBitmap(bitmap, src, dst, paint); // 将原图片绘制到目标矩形区域

        // Posted to the view's queue for the same reason as in setCircleImage, since this also
        // runs on the download thread.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(output);
            }
        });
    }

    /**
     * getApplicationInfo succeeds only for an installed package and throws NameNotFoundException
     * otherwise, which maps to false. The logged messages are fixed text and don't include
     * packageName.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Logger.msg("微信支付已安装");
            return true; // 已安装
        } catch (PackageManager.NameNotFoundException e) {
            Logger.msg("微信支付插件未安装");
            return false; // 未安装
        }
    }

    /**
     * Scans the running app processes for one whose name equals processName exactly; a partial
     * name never matches.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.processName.equals(processName)) {
                return true; // 进程正在运行
            }
        }
        return false; // 进程未运行
    }
}
