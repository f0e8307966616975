/*
 * Hosts the game's H5 pages in a WebView and connects them to the SDK. Every constructor calls
 * init, which enables scripts, installs the page client and exposes an AndroidGameSDKBridge to
 * page scripts; bridge events pass through an OnGameSDKJavaScriptEventListener to the public hook
 * methods, which only log and can be overridden by a subclass. onResume shows the SDK float view
 * after a one-second delay, and destroy tells the page the app is ending, clears the view,
 * recycles the SDK session when logged in and drops its references.
 */
package com.midevio.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.BaseGameSDKManager;
import com.midevio.sdk.domain.LoginErrorMsg;
import com.midevio.sdk.domain.LogincallBack;
import com.midevio.sdk.domain.LogoutErrorMsg;
import com.midevio.sdk.domain.LogoutcallBack;
import com.midevio.sdk.domain.OnGameSDKJavaScriptEventListener;
import com.midevio.sdk.domain.OnRecycleListener;
import com.midevio.sdk.domain.PaymentCallbackInfo;
import com.midevio.sdk.domain.PaymentErrorMsg;

/**
 * 游戏SDK的WebView基类，用于加载新闻和其他游戏相关内容
 * 开发者可以继承此类自定义WebView行为，或直接使用此类加载游戏内容
 */
public class BaseGameSDKWebView extends WebView {

    private static final String TAG = "BaseGameSDKWebView";
    /**
     * Global name under which page scripts reach the bridge, as window.AndroidGameSDK; destroy
     * removes the interface by the same name.
     */
    private static final String JS_INTERFACE_NAME = "AndroidGameSDK";

    public Context context;
    /**
     * Main-looper handler used only to delay showFloatView; destroy sets it to null.
     */
    private Handler mainHandler;

    /**
     * Process-wide manager from BaseGameSDKManager.getInstance. destroy nulls it, and each method
     * here that uses it checks for null first, so showFloatView, restartSDKService and
     * showSignOutDialog do nothing after destroy.
     */
    public BaseGameSDKManager gameSDKManager;
    /**
     * Created in init; its events reach this view's hooks, and its onLogoutListener is handed to
     * the float view.
     */
    private AndroidGameSDKBridge jsInterface;

    public BaseGameSDKWebView(Context context) {
        super(context);
        init(context);
    }

    public BaseGameSDKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseGameSDKWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds the listener that routes each bridge event to the matching hook of this view; the two
     * float-view completion events are accepted and ignored.
     */
    private OnGameSDKJavaScriptEventListener createJavaScriptCallbacks() {
        return new OnGameSDKJavaScriptEventListener() {
            @Override
            public void onLoginSuccess(LogincallBack callBack) {
                BaseGameSDKWebView.this.onLoginSuccess(callBack);
            }

            @Override
            public void onLoginError(LoginErrorMsg errorMsg) {
                BaseGameSDKWebView.this.onLoginError(errorMsg);
            }

            @Override
            public void onPaymentSuccess(PaymentCallbackInfo info) {
                BaseGameSDKWebView.this.onPaymentSuccess(info);
            }

            @Override
            public void onPaymentError(PaymentErrorMsg errorMsg) {
                BaseGameSDKWebView.this.onPaymentError(errorMsg);
            }

            @Override
            public void onRecycleSuccess() {
                BaseGameSDKWebView.this.onRecycleSuccess();
            }

            @Override
            public void onRecycleError() {
                BaseGameSDKWebView.this.onRecycleError();
            }

            @Override
            public void onSetRoleDataComplete(boolean success) {
                BaseGameSDKWebView.this.onSetRoleDataComplete(success);
            }

            @Override
            public void onShowFloatViewForceComplete(boolean success) {

            }

            @Override
            public void onHideFloatViewForceComplete(boolean success) {

            }

            @Override
            public void onShowNewsStart() {
                BaseGameSDKWebView.this.onNewsStart();
            }

            @Override
            public void onShowNewsFinished() {
                BaseGameSDKWebView.this.onNewsFinished();
            }

            @Override
            public void onShowNewsError(String errorMsg) {
                BaseGameSDKWebView.this.onNewsError(errorMsg);
            }

            @Override
            public void onLogoutSuccess(LogoutcallBack logoutcallBack) {
                onGameSDKLogoutSuccess(logoutcallBack);
            }

            @Override
            public void onLogoutError(LogoutErrorMsg logoutErrorMsg) {
                onGameSDKLogoutError(logoutErrorMsg);
            }
        };
    }

    /**
     * Settings and the page client are set before the bridge is attached, and since this runs from
     * the constructor, the bridge exists before any URL can be loaded. The anonymous bridge
     * subclass replaces every event method: only login success also runs the base bridge's own
     * handling before the hook, the others skip it.
     */
    private void init(Context context) {
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        gameSDKManager = BaseGameSDKManager.getInstance(context);
        setupWebView();

        OnGameSDKJavaScriptEventListener hooks = createJavaScriptCallbacks();
        jsInterface = new AndroidGameSDKBridge(context, this) {
            @Override public void onGameSdkLoginSuccess(LogincallBack c) { super.onGameSdkLoginSuccess(c); hooks.onLoginSuccess(c); }
            @Override public void onGameSdkLoginError(LoginErrorMsg e) { hooks.onLoginError(e); }
            @Override public void onGameSdkLogoutSuccess(LogoutcallBack i) { hooks.onLogoutSuccess(i); }
            @Override public void onGameSdkLogoutError(LogoutErrorMsg e) { hooks.onLogoutError(e); }
            @Override public void onGameSdkPaymentSuccess(PaymentCallbackInfo i) { hooks.onPaymentSuccess(i); }
            @Override public void onGameSdkPaymentError(PaymentErrorMsg e) { hooks.onPaymentError(e); }
            @Override public void onGameSdkSetRoleDataComplete(boolean b) { hooks.onSetRoleDataComplete(b); }
            @Override public void onGameSdkShowNewsStart() { hooks.onShowNewsStart(); }
            @Override public void onGameSdkShowNewsFinished() { hooks.onShowNewsFinished(); }
            @Override public void onGameSdkShowNewsError(String e) { hooks.onShowNewsError(e); }
            @Override public void onGameSdkRecycleSuccess() { hooks.onRecycleSuccess(); }
            @Override public void onGameSdkRecycleError() { hooks.onRecycleError(); }
        };
        // The object returned by getJSBridge is what scripts see, not the bridge instance itself;
        // pages loaded after this call find it as a global.
        addJavascriptInterface(jsInterface.getJSBridge(), JS_INTERFACE_NAME);

        Log.d(TAG, "BaseGameSDKWebView initialized");
    }

    /**
     * Configures the page environment: scripts, DOM storage and databases on, pinch zoom without
     * on-screen buttons, and no plain HTTP resources inside an HTTPS page. The user agent gets
     * GameSDKWebView/1.0 appended so a server can tell this view from an ordinary browser.
     */
    private void setupWebView() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        // With multiple windows off, a link that targets a new window opens in this same view.
        webSettings.setSupportMultipleWindows(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        String userAgent = webSettings.getUserAgentString() + " GameSDKWebView/1.0";
        webSettings.setUserAgentString(userAgent);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "Page finished loading: " + url);
                // Runs on the UI thread for every page that finishes, giving subclasses one place
                // to react.
                onH5PageLoaded(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "Page started loading: " + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e(TAG, "WebView error: " + errorCode + ", " + description + ", URL: " + failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "Should override URL loading: " + url);
                // Returning true cancels the navigation; false lets this view load the URL itself.
                return onShouldOverrideUrlLoading(url);
            }
        });
    }

    /**
     * Tears down in a fixed order: the page hears about termination while the bridge is still
     * registered, then loading stops, history, cache and form data are cleared, the bridge is
     * removed and, if a user is logged in, the SDK session is recycled. An exception skips the
     * rest of the try block and is only logged, but super.destroy in finally still releases the
     * WebView.
     */
    @Override
    public void destroy() {
        Log.d(TAG, "Destroying BaseGameSDKWebView");
        try {
            notifyH5AppWillTerminate("app_destroy");
            stopLoading();
            clearHistory();
            clearCache(true);
            clearFormData();
            removeJavascriptInterface(JS_INTERFACE_NAME);

            if (gameSDKManager != null) {
                if (BaseGameSDKAppService.isLogin) {
                    // The recycle outcome is only logged here; it doesn't reach the
                    // onRecycleSuccess or onRecycleError hooks.
                    gameSDKManager.recycle(new OnRecycleListener() {
                        @Override
                        public void recycleSuccess() {
                            Log.d("", "recycleSuccess");
                        }

                        @Override
                        public void recycleError() {
                            Log.d("", "recycleError");
                        }
                    });
                }
                gameSDKManager = null;
            }
            mainHandler = null;
            context = null;
            Log.d(TAG, "BaseGameSDKWebView resources cleaned up");
        } catch (Exception e) {
            Log.e(TAG, "Error during WebView cleanup: " + e.getMessage());
        } finally {
            super.destroy();
        }
    }

    public void loadGameUrl(String url) {
        Log.d(TAG, "Loading game URL: " + url);
        loadUrl(url);
    }

    /**
     * Forwards the reason to the page through the bridge. Any failure is logged and swallowed, so
     * destroy goes on with its cleanup.
     */
    public void notifyH5AppWillTerminate(String reason) {
        Log.d(TAG, "Notifying H5 that app will terminate, reason: " + reason);
        try {
            if (jsInterface != null) {
                jsInterface.sendAppWillTerminateEvent(reason);
            } else {
                Log.w(TAG, "JavaScript interface is null, cannot notify H5");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error preparing H5 termination notification", e);
        }
    }

    /**
     * Alias for destroy; the view must not be used afterwards.
     */
    public void onDestroy() {
        Log.d(TAG, "BaseGameSDKWebView onDestroy");
        destroy();
    }

    public void onPause() {
        super.onPause();
        Log.d(TAG, "BaseGameSDKWebView paused");
    }

    /**
     * Each resume schedules one float-view show, so two resumes within a second queue two.
     */
    public void onResume() {
        super.onResume();
        Log.d(TAG, "BaseGameSDKWebView resumed");
        showFloatView();
    }

    /**
     * The hooks from here down only log by default; createJavaScriptCallbacks calls them as bridge
     * events arrive, and a subclass overrides those it needs.
     */
    public void onH5PageLoaded(String url) {
        Log.d(TAG, "H5 page loaded: " + url);
    }

    public void onLoginSuccess(LogincallBack callBack) {
        Log.d(TAG, "Login success: " + callBack.username);
    }

    public void onLoginError(LoginErrorMsg errorMsg) {
        Log.d(TAG, "Login error: " + errorMsg.msg);
    }

    public void onPaymentSuccess(PaymentCallbackInfo info) {
        Log.d(TAG, "Payment success: " + info.money);
    }

    public void onPaymentError(PaymentErrorMsg errorMsg) {
        Log.d(TAG, "Payment error: " + errorMsg.msg);
    }

    public void onRecycleSuccess() {
        Log.d(TAG, "Recycle success");
    }

    public void onRecycleError() {
        Log.d(TAG, "Recycle error");
    }

    public void onSetRoleDataComplete(boolean success) {
        Log.d(TAG, "Set role data complete: " + success);
    }

    public void onNewsStart() {
        Log.d(TAG, "News started");
    }

    public void onNewsFinished() {
        Log.d(TAG, "News finished");
    }

    public void onNewsError(String error) {
        Log.d(TAG, "News error: " + error);
    }

    /**
     * Reached from the float view's logout flow through the bridge's listener, as well as from
     * bridge logout events.
     */
    public void onGameSDKLogoutSuccess(LogoutcallBack logoutcallBack) {
        Log.d(TAG, "Float view logout success: " + logoutcallBack.username);

    }

    public void onGameSDKLogoutError(LogoutErrorMsg msg) {
        Log.d(TAG, "Float view logout error: " + msg.msg);
    }

    /**
     * The show runs one second later on the main looper, and the manager field is read when the
     * task runs, not when it is posted.
     */
    public void showFloatView() {
        if (gameSDKManager != null) {
            // The bridge's one listener reaches the onGameSDKLogout hooks and sends switchAccount.
            mainHandler.postDelayed(() -> gameSDKManager.showFloatView(jsInterface.onLogoutListener), 1000);
        }
    }

    /**
     * Only hosts are compared, scheme and path ignored: from a page on host A, another page on A
     * loads normally, while a link to host B returns true and is dropped. Before any page has
     * loaded getUrl is null and every URL loads; two URLs that both lack a host also count as the
     * same host.
     */
    public boolean onShouldOverrideUrlLoading(String url) {
        // The SDK bridge serves the game's own site: a page of another host doesn't load here.
        return getUrl() != null && !TextUtils.equals(Uri.parse(getUrl()).getHost(), Uri.parse(url).getHost());
    }

    /**
     * Asks the manager to restart through ReStartServer; does nothing once destroy has cleared the
     * manager.
     */
    public void restartSDKService() {
        if (gameSDKManager != null) {
            gameSDKManager.ReStartServer();
        }
    }

    /**
     * Shows the manager's dialog; does nothing once destroy has cleared the manager.
     */
    public void showSignOutDialog() {
        if (gameSDKManager != null) {
            gameSDKManager.showdialog();
        }
    }
}
