/*
 * An Android started service that also holds SDK-wide static state (ids, user info, balances,
 * payment and timer flags), which other code reads and writes. onStartCommand reads a command
 * string from the "login_success" extra. "payResult" starts a pool thread that polls getPayStatus
 * every 2 seconds until a reply with code 1 sets PayResult to 1 and clears PaySure.
 * "login_success" refreshes ttb and, when isrunnumber is 0, starts a timer loop that calls
 * syncTime about every two minutes; a -2 reply posts message 2 to the static handler, which shows
 * a StopDialog on the static context and ends the loop. onDestroy decrements isrunnumber and
 * clears both loop flags so that a later command can start fresh loops.
 */
package com.midevio.sdk;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.DeviceMsg;
import com.midevio.sdk.domain.ExchangeObj;
import com.midevio.sdk.domain.NewsObj;
import com.midevio.sdk.domain.ResultCode;
import com.midevio.sdk.domain.WancmsUserInfo;
import com.midevio.sdk.ui.StopDialog;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.Logger;
import com.midevio.sdk.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseGameSDKAppService extends Service {

    public static boolean isCloseQuick = false;//是否关闭快速登陆悬浮窗
    /**
     * Used by the handler to build StopDialog and by the timer loop's syncTime call, so it must be
     * set before a login command reaches the timer loop.
     */
    public static Context context;
    public static String language;//语言设置
    public static String gameid;
    public static String servername = "";
    public static String serverid;
    public static String rolename = "";
    public static String agentid;
    public static String appid;
    public static String notice;
    public static WancmsUserInfo userinfo;
    public static boolean isQuickLogin = true;
    public static String logo_img = "";
    public static String signout_logo = "";

    public static String service_qq;
    public static String service_tel;

    public static boolean sms_flag = true;
    public static boolean isopenfloat = true;   //是否开启浮窗
    public static boolean isleft = true;        //浮窗初始位置

    public static boolean alwaysShowLogin = true;

    public static ExchangeObj exchangeObj;
    public static int RealNameType = 0; //实名校验方式
    public static DeviceMsg dm;
    public static int RealNameDialogType = 0;
    public static boolean isLogin = false;

    public static List<NewsObj> news = new ArrayList<NewsObj>();

    public static String round_img = "";
    public static String site_host = "http://portal.example/";

    public static int ttb = 0;
    public static int ttbrate = 0;
    /**
     * Set to 1 when a payment poll returns code 1; nothing in this class resets it.
     */
    public static int PayResult = 0;
    /**
     * Keeps the payment polling loop running; it is cleared by a code 1 reply or by onDestroy.
     */
    public static boolean PaySure = false;
    public static int isgift = 1;

    /**
     * Keeps the timer loop running; false ends the loop after its current 10 second sleep.
     */
    public static boolean isreadsend = false;
    public static double timestart, timenow, timeend;
    public static double ptDjq;
    public static double djq;
    /**
     * Number of running timer loops, counted by the login branch; a new loop starts only while it
     * is 0.
     */
    public static int isrunnumber;

    public static double pay_ratio;   //积分比例

    /**
     * Per instance: once a -2 sync reply sets it, this instance starts no further timer loop.
     */
    private boolean isStop = false;

    private static final String TAG = BaseGameSDKAppService.class.getName();

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that loads
     * this class; only message 2 is acted on, and other messages are ignored.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    StopDialog stopDialog = new StopDialog(context
                    );
                    stopDialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
                    Window dialogWindow = stopDialog.getWindow();
                    // Clearing this flag lets the dialog's window interact with the input method.
                    dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    stopDialog.setCancelable(false);//防止逃避
                    stopDialog.show();
                    break;
            }
        }
    };

    //判断service是否启动
    public static boolean isServiceRunning(Context context) {
        // Scans every running service for one whose class name exactly equals this base class's
        // name; a null or empty list gives false.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (runningServiceInfos == null || runningServiceInfos.size() == 0) {
            return false;
        }
        for (int i = 0; i < runningServiceInfos.size(); i++) {
            if (runningServiceInfos.get(i).service.getClassName().equals(BaseGameSDKAppService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    //启动服务
    public static void startService(Context context) {
        // Starts the service only when it is not already listed. This intent carries no
        // login_success extra, so that start runs neither command branch and just returns
        // START_STICKY.
        if (!isServiceRunning(context)) {
            Intent intent = new Intent(context, BaseGameSDKAppService.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(intent);  //启动常驻服务
            isreadsend = false;
        } else {
            Logger.msg("startService:::wancms服务在运行");
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Pairs with the increment in the login branch (a service started only for payment polling
        // took none). Returning to 0 lets a later login start a new timer loop.
        isrunnumber = Math.max(0, isrunnumber - 1);
        // Clearing both flags ends the timer loop and the payment loop after their current sleep.
        isreadsend = false;
        PaySure = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.msg("wancms服务：：：：：onStartCommand");

        String isLogin = "";
        // A sticky restart delivers a null intent, which leaves the command empty so neither
        // branch runs.
        if (intent != null) {
            try {
                // This may yield null; the literal-first equals checks below treat null like an
                // unknown command.
                isLogin = intent.getStringExtra("login_success");
            } catch (Exception e) {
                e.printStackTrace();
                isLogin = "";
            }
        }
        if ("payResult".equals(isLogin)) {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    PaySure = true;
                    try {
                        Thread.sleep(2000);
                        while (PaySure) {
                            Log.i("aaapay", "123");
                            // Each request is asynchronous, and a new one is sent every 2 seconds
                            // whether or not the last has answered, so replies may overlap; the
                            // loop stops once PaySure reads false.
                            ApiClient.getInstance(BaseGameSDKAppService.this).getPayStatus(new ApiCallback<ResultCode>() {
                                @Override
                                public void OnFailed(Exception e) {
                                    Logger.msg("GetPayWay OnFailed : " + e.getMessage());
                                }

                                @Override
                                public void OnSuccess(ResultCode payway) {

                                    if (payway != null) {
                                        if (payway.code == 1) {
                                            PayResult = 1;
                                            PaySure = false;
                                        }
                                    } else {
                                        Logger.msg("GetPayWay ResultCode == null");
                                    }
                                }
                            });
                            Thread.sleep(2000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        while (PaySure) {
                            Log.i("aaapay", "123");
                            ApiClient.getInstance(BaseGameSDKAppService.this).getPayStatus(new ApiCallback<ResultCode>() {
                                @Override
                                public void OnFailed(Exception e) {
                                    Logger.msg("GetPayWay OnFailed : " + e.getMessage());
                                }

                                @Override
                                public void OnSuccess(ResultCode payway) {

                                    if (payway != null) {
                                        if (payway.code == 1) {
                                            PayResult = 1;
                                            PaySure = false;
                                        }
                                    } else {
                                        Logger.msg("GetPayWay ResultCode == null");
                                    }
                                }
                            });
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            });

        }
        if ("login_success".equals(isLogin)) {
            Logger.msg("succ  ==  login_success");
            // Request body: "z" is appid, and "b" is the username, or "" when userinfo is
            // null.
            JSONObject balanceJson = new JSONObject();
            try {

                balanceJson.put("z", appid);
                balanceJson.put("b", userinfo != null ? userinfo.username : "");
            } catch (JSONException e) {
                // The JSONException is rethrown as a RuntimeException, so nothing after it in this
                // command runs.
                throw new RuntimeException(e);
            }
            // A reply replaces ttb; a failure is only logged and leaves the old value.
            ApiClient.getInstance(BaseGameSDKAppService.this).getTtbBalance(balanceJson.toString(), new ApiCallback<Integer>() {
                @Override
                public void OnFailed(Exception e) {
                    Logger.msg("getTTB OnFailed : " + e.getMessage());
                }

                @Override
                public void OnSuccess(Integer integer) {
                    ttb = integer;
                }
            });
            // Example: the first login sees isrunnumber 0, raises it to 1 and starts the loop,
            // while a second login during that loop only refreshes ttb. The count falls again only
            // in onDestroy, even after a -2 reply.
            if (BaseGameSDKAppService.isrunnumber == 0 && !isStop) {
                BaseGameSDKAppService.isrunnumber += 1;
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        isreadsend = true;
                        timestart = System.currentTimeMillis();
                        timenow = timestart;
                        while (isreadsend) {
                            timenow = System.currentTimeMillis();
                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Log.i("aaa2", timenow + "");
                            // timenow is sampled before each 10 second sleep, so the check lags by
                            // one sleep. From the start, syncTime first fires after about 140 s
                            // (with timenow at +130 s); timestart then moves to that sample, which
                            // gives about one call every 130 s.
                            if ((timenow - timestart) > (1000 * 120)) {
                                Log.i("aaa2", timenow + "");
                                timestart = timenow;
                                ApiClient.getInstance(context).syncTime(new ApiCallback<ResultCode>() {
                                    @Override
                                    public void OnFailed(Exception e) {
                                        Logger.msg("sendtime errpr: " + e.getMessage());

                                    }

                                    @Override
                                    public void OnSuccess(ResultCode resultCode) {
                                        if (resultCode != null) {
                                            // A -2 reply stops play: the dialog is posted through
                                            // the handler so it is shown on the handler's thread,
                                            // and both this loop and this instance stop syncing.
                                            if (resultCode.code == -2) {

                                                Message m = new Message();
                                                m.what = 2;
                                                handler.sendMessage(m);
                                                isStop = true;
                                                isreadsend = false;
                                            }
                                        } else {
                                            Logger.msg("sendtime ResultCode == null");
                                        }
                                    }
                                });
                            }
                        }

                    }
                });
            }
        }
        // Asks the system to recreate the service with a null intent after the service is killed.
        return START_STICKY;
    }
}
