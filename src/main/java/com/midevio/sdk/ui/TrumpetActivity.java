/*
 * Lists the current user's trumpets, lets the user add one or log in with one, and offers two
 * links out. onCreate creates the list, then initViews builds the views and the adapter around
 * that same list, then loadTrumpets fills it from the server. Choosing a row stores its username
 * in BaseGameSDKAppService.userinfo and calls reportTrumpetStatus. On acceptance, the row's
 * login_time, sign and username go to the static loginListener inside a LogincallBack. On
 * rejection, the login screen is shown again. The views and the requests share state through
 * static fields on BaseGameSDKAppService: userinfo, gameid, agentid, appid, isLogin and
 * isCloseQuick.
 */
package com.midevio.sdk.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.BaseGameSDKManager;
import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.LogincallBack;
import com.midevio.sdk.domain.OnLoginListener;
import com.midevio.sdk.domain.ResultCode;
import com.midevio.sdk.domain.TrumpetResult;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.AppUtils;
import com.midevio.sdk.util.Logger;
import com.midevio.sdk.util.MResource;
import com.midevio.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity trumpet列表页面
 */
public class TrumpetActivity extends Activity implements AdapterView.OnItemClickListener {

    public TextView usernameView;
    public TextView fanliTextView;//领取返利
    public TextView activityTextView;//领取活动
    public Button addButton;//添加小号
    public TextView finishView;//返回
    public ListView listView;
    public Context context;

    /**
     * This static field is shared by every instance and is not assigned anywhere in this file. It
     * must be set before a row is chosen, because loginWithTrumpet calls loginSuccess on it
     * without a null check.
     */
    public static OnLoginListener loginListener;
    public static OnLoginListener getLoginListener(){
        return loginListener;
    }

    /**
     * This list object is the one the adapter holds. The server callbacks change its contents in
     * place and then call notifyDataSetChanged; putting a new list in this field would leave the
     * adapter showing the old one.
     */
    public List<TrumpetResult.DataBean> trumpets;
    /**
     * These static accessors read instance fields of the given activity; getTrumpets returns the
     * list as a raw List.
     */
    public static  List getTrumpets(TrumpetActivity trumpetActivity){
        return trumpetActivity.trumpets;
    }
    public TrumpetAdapter adapter;
    public static  TrumpetAdapter getAdapter(TrumpetActivity trumpetActivity){
        return trumpetActivity.adapter;
    }
    public static  Context getContext(TrumpetActivity trumpetActivity){
        return trumpetActivity.context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(MResource.getIdByName(getApplication(),"layout", "wancms_activity_trumpet"));

        context = this;
        // The list must exist before initViews, because the adapter is built around it there.
        trumpets = new ArrayList<>();

        initViews();

        // loadTrumpets is only called here, so its addAll appends to a list that is still empty.
        loadTrumpets();
    }

    public final void initViews() {

        usernameView = findViewById(MResource.getIdByName(getApplication(),
                "id", "trumpet_username"));
        // userinfo must already be filled in, otherwise this line throws before any listener is
        // attached.
        usernameView.setText(BaseGameSDKAppService.userinfo.username);
        fanliTextView = findViewById(MResource.getIdByName(getApplication(),
                "id", "trumpet_fanli_text"));
        activityTextView = findViewById(MResource.getIdByName(getApplication(),
                "id", "trumpet_activity_text"));
        addButton = findViewById(MResource.getIdByName(getApplication(),
                "id", "trumpet_add"));
        finishView = findViewById(MResource.getIdByName(getApplication(),
                "id", "trumpet_finish"));
        // Back does not just close the screen. It sets isCloseQuick, reopens login on the
        // manager's stored activity with the same static listener, and then finishes.
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BaseGameSDKAppService.isCloseQuick = true;

                BaseGameSDKManager.getInstance(null).
                        showLogin(BaseGameSDKManager.getInstance(null)
                                .activity , getLoginListener());
                finish();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "取消" button has a null listener, so it only closes the input dialog.
                final EditText editText = new EditText(TrumpetActivity.this);
                AlertDialog.Builder inputDialog =
                        new AlertDialog.Builder(TrumpetActivity.this);
                inputDialog.setTitle(
                        AppUtils.getStringResource(getContext(TrumpetActivity.this),
                                "trumpet_text5"))
                        .setView(editText);
                inputDialog.setNegativeButton("取消", null);
                inputDialog.setPositiveButton(
                        AppUtils.getStringResource(getContext(TrumpetActivity.this),
                                "sdk_sure"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String nickname = editText.getText().toString().trim();
                                // The input is trimmed first. Empty text shows trumpet_text6, one
                                // to seven characters goes to addTrumpet, and eight or more shows
                                // trumpet_text7. For example, "abc" (3) is sent and "abcdefgh" (8)
                                // is refused. Length counts UTF-16 chars.
                                if (nickname.equals(""))
                                {
                                    Toast.makeText(getApplication(),
                                            AppUtils.getStringResource(getContext(TrumpetActivity.this),
                                                    "trumpet_text6"),
                                            Toast.LENGTH_SHORT).show();
                                } else if (nickname.length() < 8) {
                                    addTrumpet(nickname);
                                } else {
                                    Toast.makeText(getApplication(),
                                            AppUtils.getStringResource(getContext(TrumpetActivity.this),
                                                    "trumpet_text7"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).create().show();
            }
        });

        listView = findViewById(MResource.getIdByName(getApplication(),
                "id", "trumpet_listview"));

        // The adapter is given the activity's own list, which is why later in-place changes show
        // up after notifyDataSetChanged.
        adapter = new TrumpetAdapter(this, trumpets);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        fanliTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // If the external package is installed, any running process with that name is
                // passed to killProcess. The package is then launched with an actionId extra.
                // Otherwise a VIEW intent opens the web page.
                if (AppUtils.isPackageInstalled(TrumpetActivity.this,
                        "com.yyxqp.gamebox"))
                {
                    if (AppUtils.isProcessRunning(TrumpetActivity.this,
                            "com.yyxqp.gamebox")) {
                        //杀进程
                        ActivityManager activityManager =
                                (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        for (ActivityManager.RunningAppProcessInfo appProcess :
                                activityManager.getRunningAppProcesses()) {

                            if (appProcess.processName.equals("com.yyxqp.gamebox")) {
                                android.os.Process.killProcess(appProcess.pid);
                            }
                        }
                    }
                    PackageManager packageManager = getPackageManager();
                    intent = packageManager.getLaunchIntentForPackage("com.yyxqp.gamebox");
                    Bundle bundle = new Bundle();
                    // This value, 6, is the only difference from the activity handler below, which
                    // sends 7.
                    bundle.putInt("actionId", 6);//actionId, 6->返利，7->活动
                    intent.putExtras(bundle);
                } else {
                    intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // agentid is appended directly after the last query value with no separator,
                    // so an agentid of "12" makes the query end in utm_medium=sdk12.
                    Uri content_url = Uri.parse(
                            "https://www.game-portal.example/?utm_source=game&utm_medium=sdk"
                                    + BaseGameSDKAppService.agentid);
                    intent.setData(content_url);
                }
                startActivity(intent);
            }
        });

        activityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                if (AppUtils.isPackageInstalled(TrumpetActivity.this,
                        "com.yyxqp.gamebox"))
                {
                    if (AppUtils.isProcessRunning(TrumpetActivity.this,
                            "com.yyxqp.gamebox")) {
                        //杀进程
                        ActivityManager activityManager =
                                (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        for (ActivityManager.RunningAppProcessInfo appProcess :
                                activityManager.getRunningAppProcesses()) {

                            if (appProcess.processName.equals("com.yyxqp.gamebox")) {
                                android.os.Process.killProcess(appProcess.pid);
                            }
                        }
                    }
                    PackageManager packageManager = getPackageManager();
                    intent = packageManager.getLaunchIntentForPackage("com.yyxqp.gamebox");
                    Bundle bundle = new Bundle();
                    bundle.putInt("actionId", 7);//actionId, 6->返利，7->活动
                    intent.putExtras(bundle);
                } else {
                    intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(
                            "https://www.game-portal.example/?utm_source=game&utm_medium=sdk"
                                    + BaseGameSDKAppService.agentid);
                    intent.setData(content_url);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The chosen username is stored in shared state before the report call, which receives
        // only a callback. A rejection clears it again.
        BaseGameSDKAppService.userinfo.trumpetusername = trumpets.get(position).getUsername();
        loginWithTrumpet(position);
    }

    /**
     * 使用小号登录
     * （登录回调）
     */


    public void loginWithTrumpet(final int position) {
        // position is final so that the callback can read the same index in trumpets when the
        // response arrives; the row is read at that later time.
        ApiClient.getInstance(this).reportTrumpetStatus(new ApiCallback<String>() {
            @Override
            public void OnFailed(Exception e) {
                Logger.msg("sendMessage OnFailed : " + e.getMessage());
            }

            @Override
            public void OnSuccess(String response) {
                // An empty response or a JSON parse error is only logged, and the activity stays
                // open with the list.
                if (!StringUtils.isEmpty(response)) {
                    try {

                        JSONObject jsonObject = new JSONObject(response);

                        // An "a" value below 1 is treated as a rejection. The selected
                        // trumpetusername set in onItemClick is cleared, "b" is shown, and the
                        // login screen reopens with the same listener.
                        if (jsonObject.getInt("a") < 1) {
                            Toast.makeText(TrumpetActivity.this,
                                    jsonObject.getString("b"), Toast.LENGTH_SHORT).show();
                            BaseGameSDKAppService.userinfo.trumpetusername="";
                            // finish only schedules the close, so the lines after it still run and
                            // reopen login from this activity.
                            finish();
                            BaseGameSDKAppService.isCloseQuick = true;
                            BaseGameSDKManager.getInstance(TrumpetActivity.this).showLogin(TrumpetActivity.this ,
                                    getLoginListener());
                        } else {

                            // On acceptance, isLogin is set and BaseGameSDKAppService is started
                            // with a "login_success" extra. The callback is then filled from the
                            // chosen row.
                            LogincallBack logincallBack=new LogincallBack();

                            BaseGameSDKAppService.isLogin=true;
                            Intent intent=new Intent(TrumpetActivity.this,BaseGameSDKAppService.class);
                            intent.putExtra("login_success","login_success");
                            startService(intent);
                            // login_time is parsed with Long.parseLong. A non-numeric value throws
                            // NumberFormatException, which the JSONException handler does not
                            // catch.
                            logincallBack.logintime=Long.parseLong(trumpets.get(position).getLogin_time());
                            logincallBack.sign=trumpets.get(position).getSign();
                            logincallBack.username=trumpets.get(position).getUsername();
                            logincallBack.RealNameType=BaseGameSDKAppService.RealNameType;
                            getLoginListener().loginSuccess(logincallBack);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.msg("sendMessage errpr : " + e.getMessage());
                    }
                }else {
                    Logger.msg("sendMessage errpr : result is empty");
                }
            }
        });
    }

    /**
     * 添加小号
     */
    public void addTrumpet(String nickname) {
        // The request body uses single-letter keys. A JSONException while building it is only
        // printed, and the request is still sent with the fields that were set.
        JSONObject postStr = new JSONObject();
        try {
            postStr.put("z", BaseGameSDKAppService.userinfo.username);
            postStr.put("c", BaseGameSDKAppService.gameid);
            postStr.put("e", BaseGameSDKAppService.agentid);
            postStr.put("f", BaseGameSDKAppService.appid);
            postStr.put("x", nickname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance(TrumpetActivity.this).addTrumpet(postStr.toString(),
                new ApiCallback<ResultCode>() {
            @Override
            public void OnFailed(Exception e) {
                Logger.msg("添加小号 addtrumpet OnFailed : " + e.getMessage());
            }

            @Override
            public void OnSuccess(ResultCode resultCode) {
                if (resultCode != null) {
                    // A null code ends the callback silently; a datas field that is itself null
                    // would throw here.
                    if (resultCode.datas.getCode() == null) {
                        return;
                    }
                    // Code "1" means success. The response's mdatas becomes the whole list, and
                    // the contents are replaced rather than appended. Any other code shows the
                    // server's msg.
                    if (resultCode.datas.getCode().equals("1")) {
                        Toast.makeText(getApplication(), AppUtils
                                        .getStringResource(getContext(TrumpetActivity.this),
                                                "trumpet_text8"),
                                Toast.LENGTH_SHORT).show();
                        // The list is cleared and refilled rather than replaced, so the adapter
                        // keeps pointing at the same list object.
                        trumpets.clear();
                        trumpets.addAll(resultCode.mdatas);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getApplication(),
                                resultCode.datas.getMsg(), Toast.LENGTH_SHORT).show();
                        Logger.msg("添加小号 addtrumpet resultCodea.datas.getMsg():"
                                + resultCode.datas.getMsg());
                    }
                }else {
                    Logger.msg("添加小号 addtrumpet resultCode == null");
                }
            }
        });
    }


    /**
     * 获取小号列表
     */
    public void loadTrumpets() {

        // This is the same payload as addTrumpet without the "x" nickname.
        JSONObject postStr = new JSONObject();
        try {
            postStr.put("z", BaseGameSDKAppService.userinfo.username);
            postStr.put("c", BaseGameSDKAppService.gameid);
            postStr.put("e", BaseGameSDKAppService.agentid);
            postStr.put("f", BaseGameSDKAppService.appid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance(this).loginTrumpet(postStr.toString(),
                new ApiCallback<ResultCode>() {
            @Override
            public void OnFailed(Exception e) {
                Logger.msg("gettrumpet OnFailed : " + e.getMessage());
            }

            @Override
            public void OnSuccess(ResultCode resultCode) {
                if (resultCode != null) {
                    // The code is logged before the null check, so datas must be non-null even
                    // when no code is present.
                    Logger.msg("mDatas---------" + resultCode.datas.getCode());
                    if (resultCode.datas.getCode() == null) {
                        Logger.msg("gettrumpet resultCodea.datas.getCode() == null");
                        return;
                    }

                    if (resultCode.datas.getCode().equals("1")) {
                        // This appends, so a second call on the same activity would list every
                        // trumpet twice; here it runs once, from onCreate.
                        trumpets.addAll(resultCode.mdatas);
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    Logger.msg("gettrumpet resultCode == null");
                }
            }
        });
    }

    /**
     * 小号adapter
     * */
    public class TrumpetAdapter extends BaseAdapter{
        /**
         * items refers to the activity's trumpets list, so getCount reflects its current size.
         */
        public List<TrumpetResult.DataBean> items;
        public Context context;


        public TrumpetAdapter(Context context, List<TrumpetResult.DataBean> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position as an Integer, not the DataBean; callers that need the
            // row data read trumpets directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The row layout is inflated only when no recycled view is given. Its TextView is
            // cached in the view's tag so that reused rows skip the lookup.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(getApplication(),"layout","ttw_trumpet_list"),null);
                holder = new ViewHolder();
                holder.usernameView = convertView.findViewById
                        (MResource.getIdByName(getApplication(),"id","lv_trumpet_username"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows show the nickname, while choosing a row logs in with that entry's username.
            holder.usernameView.setText(items.get(position).getNickname());
            return convertView;
        }

        public class ViewHolder {
            public TextView usernameView;
        }
    }
}
