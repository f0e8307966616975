/*
 * Shows a login page from the app's assets in a full-screen, transparent WebView and links the
 * page's JavaScript to the SDK through an object named "AndroidSDK". When the page reports a
 * login, the bridge takes the username and password from its JSON and passes them to login, which
 * builds a request from device data and sends it through ApiClient. On a reply with code 1, the
 * credentials are saved in UserDatabase, the static fields of BaseGameSDKAppService and
 * loginCallback are filled from the reply, and completeLogin starts the service, notifies the
 * static loginListener and closes the activity. Every other server outcome goes to
 * loginListener.loginError, which these paths call without a null check, so the listener must be
 * set before a reply arrives.
 */
package com.midevio.sdk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.db.UserDatabase;
import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.DeviceMsg;
import com.midevio.sdk.domain.LoginErrorMsg;
import com.midevio.sdk.domain.LogincallBack;
import com.midevio.sdk.domain.OnLoginListener;
import com.midevio.sdk.domain.ResultCode;
import com.midevio.sdk.domain.WancmsUserInfo;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.Logger;
import com.midevio.sdk.util.LocalStore;
import com.midevio.sdk.util.MResource;
import com.midevio.sdk.util.StringUtils;
import com.midevio.sdk.util.UConstants;

import org.json.JSONObject;

/**
 * WebView 登入頁，載入 assets 中的 mock_login.html。
 */
public class WebViewLoginActivity extends BaseActivity {
    public static final String logTag = WebViewLoginActivity.class.getName();
    public WebView webView;
    /**
     * Request data built by login; on success this same object becomes
     * BaseGameSDKAppService.userinfo, so later edits through either reference are seen by both.
     */
    public WancmsUserInfo userInfo;
    /**
     * Static, so it is shared by all instances and outlives each one; both server callbacks and
     * completeLogin report through it.
     */
    public static OnLoginListener loginListener;
    /**
     * Filled field by field in login's success path and passed to loginListener by completeLogin.
     */
    public LogincallBack loginCallback = new LogincallBack();

    /**
     * Receives the page's username after fetchUserName has stripped its JSON quotes; gets "" when
     * the script returns null.
     */
    public interface UserNameCallback {
        void onUserName(String userName);
    }

    /**
     * Static helpers that let the anonymous ApiCallback and the bridge reach instance members
     * through an explicit activity reference.
     */
    public static WancmsUserInfo getUserInfo(WebViewLoginActivity activity) {
        return activity.userInfo;
    }

    public static String getLogTag() {
        return logTag;
    }

    public static void performLogin(WebViewLoginActivity activity, String username, String password) {
        activity.login(username, password);
    }

    public static LogincallBack getLoginCallback(WebViewLoginActivity activity) {
        return activity.loginCallback;
    }

    public static void finishLogin(WebViewLoginActivity activity) {
        activity.completeLogin();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together with the transparent WebView background set in setupWebView, only the page's
        // own content is drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Replaces the shared DeviceMsg; login later reads its imeil and deviceinfo, so this has
        // to run before any login attempt.
        BaseGameSDKAppService.dm = new DeviceMsg();
        setupWebView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /** 從 JS 端讀取 mock 登入網頁的 username */
    public void fetchUserName(UserNameCallback callback) {
        // With no WebView the script is not run and the callback is never called.
        if (webView == null) return;
        String js = "getUserName()";
        // evaluateJavascript must be called on the UI thread and hands back the result
        // JSON-encoded, so a string arrives wrapped in double quotes and an undefined or null
        // result arrives as "null".
        webView.evaluateJavascript(js, value -> {
            String userName = stripQuotes(value);
            if (callback != null) callback.onUserName(userName);
        });
    }


    /**
     * Turns a JSON-encoded script result into plain text: null or "null" give "", "\"alice\""
     * gives alice, and an unquoted value such as 42 passes through unchanged; escape sequences
     * inside the quotes are left as they are.
     */
    public final String stripQuotes(String value) {
        if (value == null || "null".equals(value)) return "";
        if (value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public final void login(final String username, final String password) {
        this.userInfo = new WancmsUserInfo();
        // A non-empty imei stored in LocalStore wins; an empty stored value falls back to the
        // DeviceMsg created in onCreate.
        this.userInfo.imeil = LocalStore.getInstance(this).getString("imei").equals("") ? BaseGameSDKAppService.dm.imeil : LocalStore.getInstance(this).getString("imei");
        this.userInfo.deviceinfo = BaseGameSDKAppService.dm.deviceinfo;
        this.userInfo.agent = BaseGameSDKAppService.agentid;
        this.userInfo.username = username;
        this.userInfo.password = password;
        JSONObject jsobj = this.userInfo.buildJson(this);
        ApiClient.getInstance(this).login(jsobj.toString(), new ApiCallback<ResultCode>() {
            @Override
            public void OnSuccess(ResultCode resultCode) {
                // The reply can come after the activity is destroyed; then nothing is stored, set
                // or reported.
                if (WebViewLoginActivity.this.isDestroyed()) return;
                // Only code 1 counts as success; any other code, or no reply at all, takes the
                // error branch.
                if (resultCode != null && resultCode.code == 1) {
                    // The stored username and password come from the server reply, not from what
                    // the page sent; an existing entry under that name is removed first.
                    if (UserDatabase.getInstance(WebViewLoginActivity.this).contains(resultCode.username)) {
                        UserDatabase.getInstance(WebViewLoginActivity.this).delete(resultCode.username);
                    }
                    UserDatabase.getInstance(WebViewLoginActivity.this).save(resultCode.username, resultCode.password);
                    // Shares the request object built above, then overwrites its username with the
                    // form the server returned.
                    BaseGameSDKAppService.userinfo = WebViewLoginActivity.getUserInfo(WebViewLoginActivity.this);
                    BaseGameSDKAppService.userinfo.username = resultCode.username;
                    BaseGameSDKAppService.serverid = resultCode.severid;
                    // nrz and frz arrive as strings and are parsed here; a non-numeric value
                    // throws NumberFormatException inside the callback.
                    BaseGameSDKAppService.RealNameType = Integer.valueOf(resultCode.nrz);
                    BaseGameSDKAppService.RealNameDialogType = Integer.valueOf(resultCode.frz);
                    WebViewLoginActivity.getLoginCallback(WebViewLoginActivity.this).logintime = resultCode.logintime;
                    WebViewLoginActivity.getLoginCallback(WebViewLoginActivity.this).sign = resultCode.sign;
                    WebViewLoginActivity.getLoginCallback(WebViewLoginActivity.this).username = resultCode.username;
                    WebViewLoginActivity.getLoginCallback(WebViewLoginActivity.this).RealNameType = BaseGameSDKAppService.RealNameType;
                    // Only when nrz is "2" is lmit parsed into timeend; for any other value
                    // timeend keeps whatever it held before.
                    if (resultCode.nrz.equals("2")) {
                        BaseGameSDKAppService.timeend = Double.valueOf(resultCode.lmit);
                    }
                    // Must come after every field above is set, because completeLogin hands
                    // loginCallback straight to the listener.
                    WebViewLoginActivity.finishLogin(WebViewLoginActivity.this);
                } else {
                    // With no reply or an empty msg the code stays 0 and the text falls back to
                    // the toast_request_error string; otherwise the server's own code and msg are
                    // passed on.
                    int loginErrorCode = 0;
                    String msg = "";
                    if (resultCode == null || StringUtils.isEmpty(resultCode.msg)) {
                        msg = WebViewLoginActivity.this.getText(MResource.getIdByName(WebViewLoginActivity.this, "string", "toast_request_error")).toString();
                    } else {
                        loginErrorCode = resultCode.code;
                        msg = resultCode.msg;
                    }
                    LoginErrorMsg errorMsg = new LoginErrorMsg(loginErrorCode, msg);
                    WebViewLoginActivity.loginListener.loginError(errorMsg);
                    Logger.msg("登录失败 errorMsg：" + errorMsg.msg);
                }
            }

            @Override
            public void OnFailed(Exception e) {
                String msg = "";
                if (e == null || StringUtils.isEmpty(e.getMessage())) {
                    msg = WebViewLoginActivity.this.getText(MResource.getIdByName(WebViewLoginActivity.this, "string", "toast_request_error")).toString();
                } else {
                    msg = e.getMessage();
                }
                LoginErrorMsg errorMsg = new LoginErrorMsg(0, msg);
                WebViewLoginActivity.loginListener.loginError(errorMsg);
                Logger.msg("登录失败 errorMsg：" + errorMsg.msg);
            }
        });
    }

    public final void completeLogin() {
        // isLogin is set before the service is started with the login_success extra, then the
        // listener gets the filled callback and the activity closes.
        BaseGameSDKAppService.isLogin = true;
        Intent intent = new Intent(this, BaseGameSDKAppService.class);
        intent.putExtra("login_success", "login_success");
        startService(intent);
        loginListener.loginSuccess(loginCallback);
        finish();
    }

    public final void setupWebView() {
        // The WebView is created in code and used as the whole content view, so no layout resource
        // is involved.
        webView = new WebView(this);
        setContentView(webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for both the bridge and evaluateJavascript; DOM storage lets the
        // page use localStorage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDisplayZoomControls(false);
        // Page scripts reach JsBridge as window.AndroidSDK; only methods marked
        // @JavascriptInterface are callable from there.
        webView.addJavascriptInterface(new JsBridge(), "AndroidSDK");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        String loginUrl = "file:///android_asset/mock_login.html";
        if (UConstants.isdebug) {
            Log.d(logTag, "loginUrl:" + loginUrl);
        }
        webView.loadUrl(loginUrl);
    }

    /** 提供給網頁 JS 呼叫的介面 */
    public class JsBridge {
        /**
         * Bridge methods run on a WebView background thread, so each one that touches the activity
         * moves its work onto the UI thread. onLoginSuccess expects JSON with username and
         * password fields, e.g. {"username":"u1","password":"p1"}; only those two are taken, and
         * success is decided by the server reply in login.
         */
        @JavascriptInterface
        public void onLoginSuccess(final String userInfoJson) {
            runOnUiThread(() -> {
                Gson gson = new Gson();
                ResultCode resultCode = gson.fromJson(userInfoJson, ResultCode.class);
                WebViewLoginActivity.performLogin(WebViewLoginActivity.this, resultCode.username, resultCode.password);
            });
        }
        /**
         * Page-side cancel: closes the activity without notifying loginListener.
         */
        @JavascriptInterface
        public void onLoginDismiss() {
            runOnUiThread(() -> finish());
        }

        /**
         * errorCode must be a decimal integer string such as "-1", or parseInt throws; code and
         * message are set by the constructor and again on the fields.
         */
        @JavascriptInterface
        public void onLoginError(final String errorCode, final String errorMsg) {
            runOnUiThread(() -> {
                // Unlike the server paths, a page error is dropped when no listener is set.
                if (loginListener != null) {
                    LoginErrorMsg msg = new LoginErrorMsg(Integer.parseInt(errorCode), errorMsg);
                    msg.code = Integer.parseInt(errorCode);
                    msg.msg = errorMsg;
                    loginListener.loginError(msg);

                }
            });
        }
        /**
         * Builds a JSON object string by concatenation, e.g.
         * {"gameid":"10","agentid":"a1","language":"en","isQuickLogin":true}; isQuickLogin is
         * written unquoted. It only reads static fields, so it returns directly on the bridge
         * thread.
         */
        @JavascriptInterface
        public String getInitData() {
            return "{"
                    + "\"gameid\":\"" + BaseGameSDKAppService.gameid + "\","
                    + "\"agentid\":\"" + BaseGameSDKAppService.agentid + "\","
                    + "\"language\":\"" + BaseGameSDKAppService.language + "\","
                    + "\"isQuickLogin\":" + BaseGameSDKAppService.isQuickLogin
                    + "}";
        }
        /**
         * Round trip: the page calls this, the activity runs getUserName() in the page on the UI
         * thread and shows the answer in the log and a short toast.
         */
        @JavascriptInterface
        public void onRequestWebData( ) {
            runOnUiThread(() -> {
                fetchUserName(userName -> {
                    Log.d(logTag, "從 Web 取得 username = " + userName);
                    Toast.makeText(WebViewLoginActivity.this, "Web username: " + userName, Toast.LENGTH_SHORT).show();
                });
            });
        }
    }

}
