/*
 * Connects a game page running in a WebView to the native game SDK in both directions. Page
 * scripts call the annotated methods of the inner JavascriptBridge. Each one logs and hands its
 * params and callbackId to a private handler. The handler checks the static login flag in
 * BaseGameSDKAppService, calls BaseGameSDKManager, and answers through callJSCallback, which runs
 * window.H5GameSDK_Android_Callback on the main thread. Events the page did not ask for, such as
 * an account switch or app termination, go the other way through sendCustomEventToH5 and
 * window.H5GameSDK_Android_Event. Many handlers also fire a public onGameSdk* hook on the main
 * thread for subclasses; all but the login-success hook are empty here.
 */
package com.midevio.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.BaseGameSDKManager;
import com.midevio.sdk.R;
import com.midevio.sdk.domain.LoginErrorMsg;
import com.midevio.sdk.domain.LogincallBack;
import com.midevio.sdk.domain.LogoutErrorMsg;
import com.midevio.sdk.domain.LogoutcallBack;
import com.midevio.sdk.domain.OnLoginListener;
import com.midevio.sdk.domain.OnLogoutListener;
import com.midevio.sdk.domain.OnPaymentListener;
import com.midevio.sdk.domain.OnRecycleListener;
import com.midevio.sdk.domain.OnShowNewsListener;
import com.midevio.sdk.domain.PaymentCallbackInfo;
import com.midevio.sdk.domain.PaymentErrorMsg;

import java.util.Map;

import org.json.JSONObject;

/**
 * 遊戲 SDK Java 與 JavaScript 介面類別
 */
public class AndroidGameSDKBridge {
    
	private static final String TAG = "H5-AndroidGameSDKBridge";
	
    /**
     * Used for SDK calls that need a Context and to look up the string resources sent back to the
     * page, such as the login-first message.
     */
    public final Context context;
    /**
     * Bound to the main looper whatever thread builds the bridge, so runOnMainThread,
     * showFloatView and handleShowNewsEvent always post to the UI thread.
     */
    public final Handler mainHandler;
    /**
     * Every script evaluation goes through this WebView. callJSCallback and sendNativeEvent use it
     * on the main thread without a null check, while onResume checks it before scheduling the
     * floating view.
     */
    public final WebView webView;
    /**
     * Obtained once from BaseGameSDKManager.getInstance(context); every handler and lifecycle
     * method uses this same instance.
     */
    public final BaseGameSDKManager gameSDKManager;
    /**
     * Built once and passed to every showFloatView call, so logouts raised from the floating view
     * all come back through this one listener.
     */
    public final OnLogoutListener onLogoutListener;
    /**
     * Serializes callback results and event payloads, and also quotes the callbackId as a
     * JavaScript string literal.
     */
    public final Gson gson;
    
    // 是否顯示切換帳號
    private boolean alwaysShow = true;
    
    // JavaScript Bridge 實例
	private final JavascriptBridge jsBridge = new JavascriptBridge();
    
    /**
     * Only stores collaborators; nothing here registers the bridge with the WebView, so the object
     * from getJSBridge() has to be added to it elsewhere.
     */
    public AndroidGameSDKBridge(Context context, WebView webView) {
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.webView = webView;
        this.gameSDKManager = BaseGameSDKManager.getInstance(context);
        this.onLogoutListener = createInternalLogoutListener();
        this.gson = new Gson();
    }

    // 開放 JavaScript Bridge
    public JavascriptBridge getJSBridge() {
        // Returns the single JavascriptBridge created with this instance; its methods forward to
        // this outer object's private handlers.
        return jsBridge;
    }

    // Activity 生命週期方法
    public void onPause() {
        // Only logs; pausing neither hides the floating view nor stops the SDK.
        Log.d(TAG, "GameSDKJavaScriptInterface onPause");
    }

    public void onResume() {
        Log.d(TAG, "GameSDKJavaScriptInterface onResume");
        // Each resume posts its own delayed showFloatView call, so several quick pause and resume
        // cycles queue several calls.
        if (webView != null) {
            showFloatView();
        }
    }

    public void onDestroy() {
        // Releases the SDK with a listener that ignores both outcomes, then sends the
        // appWillTerminate event. Unlike the page's recycle call, this release never answers the
        // page and never reaches the onGameSdkRecycle hooks.
        Log.d(TAG, "GameSDKJavaScriptInterface onDestroy");
        // 釋放 SDK 資源
        gameSDKManager.recycle(new OnRecycleListener() {
                @Override
                public void recycleError() {

                }

                @Override
                public void recycleSuccess() {

                }
            });
        // 發送 App 即將終止事件
        sendAppWillTerminateEvent("App 即將終止");
    }
    
    // JavaScript Bridge 內部類別
    public class JavascriptBridge {
        @JavascriptInterface
        public void checkLoginStatus(String params, String callbackId) {
            Log.i(TAG, "[安卓端]收到GameSDKBridge事件：checkLoginStatus");
            Log.i(TAG, "callbackId：" + callbackId);
            Log.i(TAG, "參數：" + params);
            handleCheckLoginStatus(params, callbackId);
        }
        
        @JavascriptInterface
        public void showLogin(String params, String callbackId) {
            Log.i(TAG, "[安卓端]收到GameSDKBridge事件：showLogin");
            Log.i(TAG, "callbackId：" + callbackId);
            Log.i(TAG, "參數：" + params);
            handleShowLogin(params, callbackId);
        }
        
        @JavascriptInterface
        public void showPay(String params, String callbackId) {
            Log.i(TAG, "[安卓端]收到GameSDKBridge事件：showPay");
            Log.i(TAG, "callbackId：" + callbackId);
            Log.i(TAG, "參數：" + params);
            handleShowPay(params, callbackId);
        }
        
        @JavascriptInterface
        public void setRoleData(String params, String callbackId) {
            Log.i(TAG, "[安卓端]收到GameSDKBridge事件：setRoleData");
            Log.i(TAG, "callbackId：" + callbackId);
            Log.i(TAG, "參數：" + params);
            handleSetRoleData(params, callbackId);
        }
        
        @JavascriptInterface
        public void getSDKInfo(String params, String callbackId) {
            Log.i(TAG, "[安卓端]收到GameSDKBridge事件：getSDKInfo");
            Log.i(TAG, "callbackId：" + callbackId);
            Log.i(TAG, "參數：" + params);
            handleGetSDKInfo(params, callbackId);
        }
        
        @JavascriptInterface
        public void restartService(String params, String callbackId) {
            Log.i(TAG, "[安卓端]收到GameSDKBridge事件：restartService");
            Log.i(TAG, "callbackId：" + callbackId);
            Log.i(TAG, "參數：" + params);
            handleRestartService(params, callbackId);
        }
        
        @JavascriptInterface
        public void showFloatViewForce(String params, String callbackId) {
            Log.i(TAG, "[安卓端]收到GameSDKBridge事件：showFloatViewForce");
            Log.i(TAG, "callbackId：" + callbackId);
            Log.i(TAG, "參數：" + params);
            handleShowFloatViewForce(params, callbackId);
        }
        
        @JavascriptInterface
        public void hideFloatViewForce(String params, String callbackId) {
            Log.i(TAG, "[安卓端]收到GameSDKBridge事件：hideFloatViewForce");
            Log.i(TAG, "callbackId：" + callbackId);
            Log.i(TAG, "參數：" + params);
            handleHideFloatViewForce(params, callbackId);
        }
        
        @JavascriptInterface
        public void showNewsEvent(String params, String callbackId) {
            Log.i(TAG, "[安卓端]收到GameSDKBridge事件：showNewsEvent");
            Log.i(TAG, "callbackId：" + callbackId);
            Log.i(TAG, "參數：" + params);
            handleShowNewsEvent(params, callbackId);
        }
          
        @JavascriptInterface
        public void recycle(String params, String callbackId) {
            Log.i(TAG, "[安卓端]收到GameSDKBridge事件：recycle");
            Log.i(TAG, "callbackId：" + callbackId);
            Log.i(TAG, "參數：" + params);
            handleRecycle(params, callbackId);
        }
        
        @JavascriptInterface
        public void showSignOutDialog(String params, String callbackId) {
            Log.i(TAG, "[安卓端]收到GameSDKBridge事件：showSignOutDialog");
            Log.i(TAG, "callbackId：" + callbackId);
            Log.i(TAG, "參數：" + params);
            handleShowSignOutDialog(params, callbackId);
        }
        
        @JavascriptInterface
        public void H5CustomEvent(String params, String callbackId) {
            // Unlike the other entries, this one logs neither the callbackId nor the params;
            // handleH5CustomEvent logs the parsed type and data instead.
            Log.i(TAG, "[安卓端]收到自定義事件：handleCustomEvent");
            handleH5CustomEvent(params, callbackId);
        }
        
        @JavascriptInterface
        public void h5PreviousPage(String params, String callbackId) {
            Log.i(TAG, "[安卓端]收到GameSDKBridge事件：h5PreviousPage");
            Log.i(TAG, "callbackId：" + callbackId);
            Log.i(TAG, "參數：" + params);
            handleH5PreviousPage(params, callbackId);
        }
    }
    
    // ==================== Bridge 事件處理方法 ====================
    
    private void handleCheckLoginStatus(String params, String callbackId) {
        // Ignores params and fires no native hook; it reports the static isLogin flag, e.g.
        // {"success":true,"data":{"isLoggedIn":false}} before any login.
        Log.i(TAG, "[安卓端]GameSDK執行CheckLoginStatus：開始");
        try {
            // 准备返回结果
            JsonObject result = new JsonObject();
            result.addProperty("success", true);
            
            JsonObject data = new JsonObject();
            data.addProperty("isLoggedIn", BaseGameSDKAppService.isLogin);
            result.add("data", data);
            
            Log.i(TAG, "[安卓端]GameSDK執行CheckLoginStatus：準備回傳Bridge成功結果");
            Log.i(TAG, "參數：result = " + result);
            
            // 回传给 JS
            callJSCallback(callbackId, result);
            
        } catch (Exception e) {
            Log.i(TAG, "[安卓端]GameSDK執行CheckLoginStatus：發生Exception");
            Log.i(TAG, "[安卓端]GameSDK執行CheckLoginStatus：準備回傳Bridge Exception信息");
            Log.i(TAG, "參數：Exception = " + e.getMessage());
            callJSCallback(callbackId, createErrorResult("檢查登入狀態異常: " + e.getMessage()));
        }
    }
    
    private void handleShowLogin(String params, String callbackId) {
        Log.i(TAG, "[安卓端]GameSDK執行showLogin：開始");
        try {
            // A null, malformed or non-object params string throws here. The catch then reports
            // the exception text to the page and to onGameSdkLoginError with code -1.
            JsonObject request = new JsonParser().parse(params).getAsJsonObject();
            // This is written before the login check, so even a refused duplicate login updates
            // it. It is false unless the key is present and true: {} gives false, so the field's
            // initial true lasts only until the first showLogin. The logout listener later echoes
            // this value in the switchAccount event.
            alwaysShow = request.has("alwaysShow") && request.get("alwaysShow").getAsBoolean();
            
            // A second login while logged in is refused. The native hook gets code -1, but the
            // page reply carries only the error text, not the code.
            if (BaseGameSDKAppService.isLogin) {
                Log.i(TAG, "[安卓端]GameSDK執行showLogin：發生已經重複登入錯誤");
                Log.i(TAG, "[安卓端]GameSDK執行showLogin：準備回傳Bridge \"已經重複登入\"信息");
                callJSCallback(callbackId, createErrorResult("已經重複登入"));
                runOnMainThread(() -> onGameSdkLoginError(new LoginErrorMsg(-1, "已經重複登入")));
                return;
            }
            
            // Each listener method sends the page reply first and then fires the matching native
            // hook on the main thread.
            Log.i(TAG, "參數：alwaysShow = " + alwaysShow);
            // 先顯示登入頁面
            gameSDKManager.showLogin(context, alwaysShow, new OnLoginListener() {
                    @Override
                    public void loginError(LoginErrorMsg errorMsg) {
                        Log.i(TAG, "[安卓端]GameSDK執行showLogin：進入失敗回調");
                        Log.i(TAG, "[安卓端]GameSDK執行showLogin：準備回傳Bridge失敗結果");
                        Log.i(TAG, "參數：errorMsg = " + errorMsg);
                        // The two-argument createErrorResult adds the SDK's numeric code, giving
                        // {"success":false,"error":msg,"code":n}.
                        callJSCallback(callbackId, createErrorResult(errorMsg.msg, errorMsg.code));
                        // 🔔 執行原生回調
                        runOnMainThread(() -> onGameSdkLoginError(errorMsg));
                    }
                
                    @Override
                    public void loginSuccess(LogincallBack callBack) {
                        Log.i(TAG, "[安卓端]GameSDK執行showLogin：進入成功回調");
                        // Copies the four login fields into data unchanged; sign is passed through
                        // to the page without any check here.
                        JsonObject result = new JsonObject();
                        result.addProperty("success", true);
                        
                        JsonObject data = new JsonObject();
                        data.addProperty("username", callBack.username);
                        data.addProperty("logintime", callBack.logintime);
                        data.addProperty("sign", callBack.sign);
                        data.addProperty("RealNameType", callBack.RealNameType);
                        result.add("data", data);
                        
                        Log.i(TAG, "[安卓端]GameSDK執行showLogin：準備回傳Bridge成功結果");
                        Log.i(TAG, "參數：result = " + result);
                        // onGameSdkLoginSuccess runs after this reply and by default shows the
                        // floating view with onLogoutListener. An override that skips super loses
                        // the floating view and the logout events routed through it.
                        callJSCallback(callbackId, result);

                        // 🔔 執行原生回調
                        runOnMainThread(() -> onGameSdkLoginSuccess(callBack));
                    }
                });
              
        } catch (Exception e) {
            Log.i(TAG, "[安卓端]GameSDK執行showLogin：發生Exception");
            Log.i(TAG, "[安卓端]GameSDK執行showLogin：準備回傳Bridge Exception信息");
            Log.i(TAG, "參數：Exception = " + e.getMessage());
            callJSCallback(callbackId, createErrorResult("登入調用異常: " + e.getMessage()));
            runOnMainThread(() -> onGameSdkLoginError(new LoginErrorMsg(-1, e.getMessage())));
        }
    }
    
    private void handleShowPay(String params, String callbackId) {
        Log.i(TAG, "[安卓端]GameSDK執行showPay：開始");
        try {
            // Params are parsed before the login check, so a malformed payload reports a parse
            // exception even when the user is logged out.
            JsonObject request = new JsonParser().parse(params).getAsJsonObject();
            
            // When logged out, the page gets the localized login-first text, and the native hook
            // gets a PaymentErrorMsg with code -1 and money -1.0.
            if (!BaseGameSDKAppService.isLogin) {
                Log.i(TAG, "[安卓端]GameSDK執行showPay：發生尚未登入錯誤");
                Log.i(TAG, "[安卓端]GameSDK執行showPay：準備回傳Bridge \"請先登入!\"信息");
                callJSCallback(callbackId, 
							   createErrorResult(context.getString(R.string.demo_login_first)));
                runOnMainThread(() -> onGameSdkPaymentError(
					new PaymentErrorMsg(-1, 
						context.getString(R.string.demo_login_first), -1.0)));
                return;
            }
            
            // Gson returns null for a missing key, so any absent field throws NullPointerException
            // here and the call fails through the catch. All six keys are required, and money is
            // passed on as a string.
            String roleId = request.get("roleId").getAsString();
            String money = request.get("money").getAsString();
            String serverId = request.get("serverId").getAsString();
            String productName = request.get("productName").getAsString();
            String productDesc = request.get("productDesc").getAsString();
            String attach = request.get("attach").getAsString();
            
            Log.i(TAG, "參數：\nroleId = " + roleId);
            Log.i(TAG, "money = " + money);
            Log.i(TAG, "serverId = " + serverId);
            Log.i(TAG, "productName = " + productName);
            Log.i(TAG, "productDesc = " + productDesc);
            Log.i(TAG, "attach = " + attach);
            
            gameSDKManager.showPay(context, roleId, money, serverId, productName, productDesc, attach,
								   new OnPaymentListener() {
									   @Override
									   public void paymentError(PaymentErrorMsg msg) {
										   Log.i(TAG, "[安卓端]GameSDK執行showPay：進入失敗回調");
										   // Payment failures add code and money beside error,
										   // e.g.
										   // {"success":false,"error":msg,"code":n,"money":m}; the
										   // login error path carries no money.
										   JsonObject result = createErrorResult(msg.msg);
										   result.addProperty("code", msg.code);
										   result.addProperty("money", msg.money);
										   Log.i(TAG, "[安卓端]GameSDK執行showPay：準備回傳Bridge失敗結果");
										   Log.i(TAG, "參數：result = " + result);
										   callJSCallback(callbackId, result);
										   // 🔔 執行原生回調
										   runOnMainThread(() -> onGameSdkPaymentError(msg));
									   }
									   
									   @Override
									   public void paymentSuccess(PaymentCallbackInfo payInfo) {
										   Log.i(TAG, "[安卓端]GameSDK執行showPay：進入成功回調");
										   JsonObject result = new JsonObject();
										   result.addProperty("success", true);
										   
										   // The reported amount comes from the SDK's payInfo, not
										   // from the money string in the request.
										   JsonObject data = new JsonObject();
										   data.addProperty("msg", payInfo.msg);
										   data.addProperty("money", payInfo.money);
										   result.add("data", data);
										   
										   Log.i(TAG, "[安卓端]GameSDK執行showPay：準備回傳Bridge成功結果");
										   Log.i(TAG, "參數：result = " + result);
										   callJSCallback(callbackId, result);
										   // 🔔 執行原生回調
										   runOnMainThread(() -> onGameSdkPaymentSuccess(payInfo));
									   }
								   });
            
        } catch (Exception e) {
            Log.i(TAG, "[安卓端]GameSDK執行showPay：發生Exception");
            Log.i(TAG, "[安卓端]GameSDK執行showPay：準備回傳Bridge Exception信息");
            Log.i(TAG, "參數：Exception = " + e.getMessage());
            callJSCallback(callbackId, createErrorResult("充值調用異常: " + e.getMessage()));
            runOnMainThread(() -> onGameSdkPaymentError(new PaymentErrorMsg(-1, e.getMessage(), -1.0)));
        }
    }
    
    private void handleSetRoleData(String params, String callbackId) {
        Log.i(TAG, "[安卓端]GameSDK執行setRoleDate：開始");
        try {
            // As in showPay, parsing comes before the login check. The logged-out path answers
            // with the login-first text and tells the hook false.
            JsonObject request = new JsonParser().parse(params).getAsJsonObject();
            
            if (!BaseGameSDKAppService.isLogin) {
                Log.i(TAG, "[安卓端]GameSDK執行setRoleDate：發生尚未登入錯誤");
                Log.i(TAG, "[安卓端]GameSDK執行setRoleDate：準備回傳Bridge \"請先登入!\"信息");
                callJSCallback(callbackId, 
							   createErrorResult(context.getString(R.string.demo_login_first)));
                runOnMainThread(() -> onGameSdkSetRoleDataComplete(false));
                return;
            }
            
            // All five role fields are required; a missing one throws, and the page gets 角色設定異常
            // with the exception text.
            String roleId = request.get("roleId").getAsString();
            String roleName = request.get("roleName").getAsString();
            String roleLevel = request.get("roleLevel").getAsString();
            String serverId = request.get("serverId").getAsString();
            String serverName = request.get("serverName").getAsString();
            
            // setRoleDate takes an org.json JSONObject, so ext is copied into one. An absent ext
            // key leaves it empty, and JSONObject.put's checked exception falls to the same catch.
            JSONObject extJson = new JSONObject();
            if (request.has("ext")) {
                JsonObject extObj = request.get("ext").getAsJsonObject();
                for (Map.Entry<String, JsonElement> 
					 entry : extObj.entrySet()) {
                    // Each ext value is flattened with getAsString, so a number like 5 becomes
                    // "5". A nested object or array value throws and fails the whole call.
                    extJson.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
            
            Log.i(TAG, "參數：\nroleId = " + roleId);
            Log.i(TAG, "roleName = " + roleName);
            Log.i(TAG, "roleLevel = " + roleLevel);
            Log.i(TAG, "serverId = " + serverId);
            Log.i(TAG, "serverName = " + serverName);
            Log.i(TAG, "ext = " + extJson);
			
            // The arguments follow the SDK's order: level, name, server id, role id, server name.
            // This differs from the order in which the fields are parsed above.
            gameSDKManager.setRoleDate(context, roleLevel, roleName, serverId, roleId, serverName,
									   extJson);
			
            // setRoleDate takes no listener, so success is reported as soon as it returns without
            // throwing.
            Log.i(TAG, "[安卓端]GameSDK執行setRoleDate：準備回傳Bridge成功結果");
            Log.i(TAG, "參數：result = " + context.getString(R.string.demo_set_role_completed));
            // 創建成功結果
            callJSCallback(callbackId, 
						   createSuccessResult(context.getString(R.string.demo_set_role_completed)));
            // 🔔 執行原生回調
            runOnMainThread(() -> onGameSdkSetRoleDataComplete(true));
			
        } catch (Exception e) {
            Log.i(TAG, "[安卓端]GameSDK執行setRoleDate：發生Exception");
            Log.i(TAG, "[安卓端]GameSDK執行setRoleDate：準備回傳Bridge Exception信息");
            Log.i(TAG, "參數：Exception = " + e.getMessage());
            callJSCallback(callbackId, 
						   createErrorResult("角色設定異常: " + e.getMessage()));
            runOnMainThread(() -> onGameSdkSetRoleDataComplete(false));
        }
    }
    
    private void handleGetSDKInfo(String params, String callbackId) {
        // Needs no login and ignores params.
        Log.i(TAG, "[安卓端]GameSDK執行GetSDKInfo：開始");
        try {
            JsonObject result = new JsonObject();
            result.addProperty("success", true);
            
            JsonObject data = new JsonObject();
            // Missing values fall back instead of failing. A null sdkType becomes "JS" and any
            // other value is upper-cased, e.g. "h5" gives "H5". serverType falls back to
            // apiserverlist.php, and gameId and appId to "N/A".
            String sdkType = gameSDKManager.sdkType;
            data.addProperty("sdkType", (sdkType != null ? sdkType : "js").toUpperCase());
            
            String serverType = gameSDKManager.serverType;
            data.addProperty("serverType", serverType != null ? serverType : 
							 "apiserverlist.php");
            
            String gameId = BaseGameSDKAppService.gameid;
            data.addProperty("gameId", gameId != null ? gameId : "N/A");
            
            String appId = BaseGameSDKAppService.appid;
            data.addProperty("appId", appId != null ? appId : "N/A");
            
            result.add("data", data);
            
            Log.i(TAG, "[安卓端]GameSDK執行GetSDKInfo：準備回傳Bridge成功結果");
            Log.i(TAG, "參數：result = " + result);
            callJSCallback(callbackId, result);
            
        } catch (Exception e) {
            Log.i(TAG, "[安卓端]GameSDK執行GetSDKInfo：發生Exception");
            Log.i(TAG, "[安卓端]GameSDK執行GetSDKInfo：準備回傳Bridge Exception信息");
            Log.i(TAG, "參數：Exception = " + e.getMessage());
            callJSCallback(callbackId, 
						   createErrorResult("獲取 SDK 資訊異常: " + e.getMessage()));
        }
    }
    
    private void handleRestartService(String params, String callbackId) {
        Log.i(TAG, "[安卓端]GameSDK執行ReStartServer：開始");
        try {
            // Runs without a login check and ignores params; success means only that ReStartServer
            // returned without throwing.
            gameSDKManager.ReStartServer();
            
            Log.i(TAG, "[安卓端]GameSDK執行ReStartServer：準備回傳Bridge成功結果");
            // 创建成功结果
            callJSCallback(callbackId, createSuccessResult("重啟服務"));
            
        } catch (Exception e) {
            Log.i(TAG, "[安卓端]GameSDK執行ReStartServer：發生Exception");
            Log.i(TAG, "[安卓端]GameSDK執行ReStartServer：準備回傳Bridge Exception信息");
            Log.i(TAG, "參數：Exception = " + e.getMessage());
            callJSCallback(callbackId, 
						   createErrorResult("重啟服務異常: " + e.getMessage()));
        }
    }
    
    private void handleShowFloatViewForce(String params, String callbackId) {
        Log.i(TAG, "[安卓端]GameSDK執行showFloatViewForce：開始");
        
		// This login check sits outside the try, but both it and an exception tell the hook false,
		// so the hook sees the same result either way.
		if (!BaseGameSDKAppService.isLogin) {
			Log.i(TAG, "[安卓端]GameSDK執行showFloatViewForce：發生尚未登入錯誤");
			Log.i(TAG, "[安卓端]GameSDK執行showFloatViewForce：準備回傳Bridge \"請先登入!\"信息");
			callJSCallback(callbackId, 
						   createErrorResult(context.getString(R.string.demo_login_first)));
			runOnMainThread(() -> onGameSdkShowFloatViewForceComplete(false));
			return;
		}
		
        try {
            gameSDKManager.showFloatViewForce();
            
            Log.i(TAG, "[安卓端]GameSDK執行showFloatViewForce：準備回傳Bridge成功結果");
            // 创建成功结果
            callJSCallback(callbackId, createSuccessResult("強制顯示懸浮窗"));
            runOnMainThread(() -> onGameSdkShowFloatViewForceComplete(true));
            
        } catch (Exception e) {
            Log.i(TAG, "[安卓端]GameSDK執行showFloatViewForce：發生Exception");
            Log.i(TAG, "[安卓端]GameSDK執行showFloatViewForce：準備回傳Bridge Exception信息");
            Log.i(TAG, "參數：Exception = " + e.getMessage());
            callJSCallback(callbackId, 
						   createErrorResult("強制顯示懸浮窗異常: " + e.getMessage()));
            runOnMainThread(() -> onGameSdkShowFloatViewForceComplete(false));
        }
    }
    
    private void handleHideFloatViewForce(String params, String callbackId) {
        Log.i(TAG, "[安卓端]GameSDK執行hideFloatViewForce：開始");
        
		// Works like the show path: refused when logged out, otherwise success as soon as
		// hideFloatViewForce returns, with the hook told true or false.
		if (!BaseGameSDKAppService.isLogin) {
			Log.i(TAG, "[安卓端]GameSDK執行hideFloatViewForce：發生尚未登入錯誤");
			Log.i(TAG, "[安卓端]GameSDK執行hideFloatViewForce：準備回傳Bridge \"請先登入!\"信息");
			callJSCallback(callbackId, 
						   createErrorResult(context.getString(R.string.demo_login_first)));
			runOnMainThread(() -> onGameSdkHideFloatViewForceComplete(false));
			return;
		}
		
        try {
            gameSDKManager.hideFloatViewForce();
            
            Log.i(TAG, "[安卓端]GameSDK執行hideFloatViewForce：準備回傳Bridge成功結果");
            // 创建成功结果
            callJSCallback(callbackId, createSuccessResult("強制隱藏懸浮窗"));
            runOnMainThread(() -> onGameSdkHideFloatViewForceComplete(true));
            
        } catch (Exception e) {
            Log.i(TAG, "[安卓端]GameSDK執行hideFloatViewForce：發生Exception");
            Log.i(TAG, "[安卓端]GameSDK執行hideFloatViewForce：準備回傳Bridge Exception信息");
            Log.i(TAG, "參數：Exception = " + e.getMessage());
            callJSCallback(callbackId, 
						   createErrorResult("強制隱藏懸浮窗異常: " + e.getMessage()));
            runOnMainThread(() -> onGameSdkHideFloatViewForceComplete(false));
        }
    }
    
    private void handleShowNewsEvent(String params, String callbackId) {
        // Unlike the other handlers, the whole body, login check included, is posted to the main
        // thread. showNewsEvent is therefore called on the UI thread, and the nested
        // runOnMainThread calls run at once. One callbackId can get several replies, one per
        // listener event, each tagged with type start, finished or error.
        Log.i(TAG, "[安卓端]GameSDK執行showNewsEvent：開始");
        
        // 在主線程中執行顯示新聞請求
        mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (!BaseGameSDKAppService.isLogin) {
							Log.i(TAG, "[安卓端]GameSDK執行showNewsEvent：發生尚未登入錯誤");
							Log.i(TAG, "[安卓端]GameSDK執行showNewsEvent：準備回傳Bridge \"請先登入!\"信息");
							callJSCallback(callbackId, 
										   createErrorResult(context.getString(R.string.demo_login_first)));
							runOnMainThread(() -> onGameSdkShowNewsError(context.getString(R.string.demo_login_first)));
							return;
						}
						
						gameSDKManager.showNewsEvent(new OnShowNewsListener() {
								@Override
								public void showNewsError(String errorMsg) {
									Log.i(TAG, "[安卓端]GameSDK執行showNewsEvent：進入showNewsError回調");
									// Concatenation turns a null errorMsg into the text "null" for
									// the hook. The page reply still has success true, so the page
									// must read type "error" to tell this case apart.
									String message = "" + errorMsg;
									JsonObject result = createSuccessResult(message);
									result.addProperty("type", "error");
									// Replaces the message set by createSuccessResult with the raw
									// errorMsg.
									result.addProperty("message", errorMsg);
									
									Log.i(TAG, "[安卓端]GameSDK執行showNewsEvent：準備回傳Bridge 進入showNewsError結果");
									Log.i(TAG, "參數：result = " + result);
									callJSCallback(callbackId, result);
									// 🔔 執行原生回調
									runOnMainThread(() -> onGameSdkShowNewsError(message));
								}
								
								@Override
								public void showNewsFinished() {
									Log.i(TAG, "[安卓端]GameSDK執行showNewsEvent：showNewsFinished回調");
									JsonObject result = createSuccessResult("最新信息結束");
									result.addProperty("type", "finished");
									
									Log.i(TAG, "[安卓端]GameSDK執行showNewsEvent：準備回傳Bridge \"最新信息結束\"");
									Log.i(TAG, "參數：result = " + result);
									callJSCallback(callbackId, result);
									// 🔔 執行原生回調
									runOnMainThread(() -> onGameSdkShowNewsFinished());
								}
								
								@Override
								public void showNewsStart() {
									Log.i(TAG, "[安卓端]GameSDK執行showNewsEvent：進入showNewsStart回調");
									JsonObject result = createSuccessResult("最新信息開始");
									result.addProperty("type", "start");
									
									Log.i(TAG, "[安卓端]GameSDK執行showNewsEvent：準備回傳Bridge \"最新信息開始\"");
									Log.i(TAG, "參數：result = " + result);
									callJSCallback(callbackId, result);
									// 🔔 執行原生回調
									runOnMainThread(() -> onGameSdkShowNewsStart());
								}
							});
					} catch (Exception e) {
						Log.i(TAG, "[安卓端]GameSDK執行showNewsEvent：發生Exception");
						Log.i(TAG, "[安卓端]GameSDK執行showNewsEvent：準備回傳Bridge Exception信息");
						Log.i(TAG, "參數：Exception = " + e.getMessage());
						callJSCallback(callbackId, 
									   createErrorResult("最新信息異常: " + e.getMessage()));
						// The same prefixed text goes to the page and to onGameSdkShowNewsError.
						runOnMainThread(() -> onGameSdkShowNewsError("最新信息異常: " + e.getMessage()));
					}
				}
			});
    }
    
    private void handleRecycle(String params, String callbackId) {
        Log.i(TAG, "[安卓端]GameSDK執行recycle：開始");
        try {
            // When logged out, only the page is told; this refusal fires no native hook.
            if (!BaseGameSDKAppService.isLogin) {
                Log.i(TAG, "[安卓端]GameSDK執行recycle：發生尚未登入錯誤");
                Log.i(TAG, "[安卓端]GameSDK執行recycle：準備回傳Bridge \"請先登入!\"信息");
                callJSCallback(callbackId, 
							   createErrorResult(context.getString(R.string.demo_login_first)));
                return;
            }
            
            // The page sees recycle outcomes as logout results, 登出成功 or 登出失敗, and the matching
            // onGameSdkRecycle hook fires after each reply.
            gameSDKManager.recycle(new OnRecycleListener() {
					@Override
					public void recycleError() {
						Log.i(TAG, "[安卓端]GameSDK執行recycle：進入失敗回調");
						Log.i(TAG, "[安卓端]GameSDK執行recycle：準備回傳Bridge \"登出失敗\"結果");
						// 创建错误结果
						callJSCallback(callbackId, createErrorResult("登出失敗"));
						// 🔔 執行原生回調
						runOnMainThread(() -> onGameSdkRecycleError());
					}
					
					@Override
					public void recycleSuccess() {
						Log.i(TAG, "[安卓端]GameSDK執行recycle：進入成功回調");
						Log.i(TAG, "[安卓端]GameSDK執行recycle：準備回傳Bridge \"登出成功\"結果");
						// 创建成功结果
						callJSCallback(callbackId, createSuccessResult("登出成功"));
						// 🔔 執行原生回調
						runOnMainThread(() -> onGameSdkRecycleSuccess());
					}
				});
        } catch (Exception e) {
            Log.i(TAG, "[安卓端]GameSDK執行recycle：發生Exception");
            Log.i(TAG, "[安卓端]GameSDK執行recycle：準備回傳Bridge Exception信息");
            Log.i(TAG, "參數：Exception = " + e.getMessage());
            callJSCallback(callbackId, 
						   createErrorResult("登出調用異常: " + e.getMessage()));
            runOnMainThread(() -> onGameSdkRecycleError());
        }
    }
    
    private void handleShowSignOutDialog(String params, String callbackId) {
        Log.i(TAG, "[安卓端]GameSDK執行showSignOutDialog：開始");
        try {
            // From the bridge thread this only posts the dialog, so success is reported before the
            // dialog appears. Exceptions thrown by showdialog itself surface later on the main
            // thread, outside this try.
            runOnMainThread(() -> showSignOutDialog());
            
            Log.i(TAG, "[安卓端]GameSDK執行showSignOutDialog：準備回傳Bridge成功結果");
            callJSCallback(callbackId, createSuccessResult("顯示對話框"));
            
        } catch (Exception e) {
            Log.i(TAG, "[安卓端]GameSDK執行showSignOutDialog：發生Exception");
            Log.i(TAG, "[安卓端]GameSDK執行showSignOutDialog：準備回傳Bridge Exception信息");
            Log.i(TAG, "參數：Exception = " + e.getMessage());
            callJSCallback(callbackId, 
						   createErrorResult("顯示對話框異常: " + e.getMessage()));
        }
    }
    
    /**
     * 處理自定義事件
     * @param params JSON 格式的參數，包含 eventType 和 eventData
     * @param callbackId 回調 ID
     */
    private void handleH5CustomEvent(String params, String callbackId) {
        try {
            // Parse failures and non-object params go to the catch below.
            JsonObject event = new JsonParser().parse(params).getAsJsonObject();
            
            // 取出事件類型和數據
            String eventType = event.has("eventType") ? event.get("eventType").getAsString() : "unknown";
            // eventType defaults to "unknown" and eventData to an empty object when absent. An
            // eventData that is not an object makes getAsJsonObject throw.
            JsonObject eventData = event.has("eventData") ? event.get("eventData").getAsJsonObject() : new JsonObject();
            
            Log.d(TAG, "收到自定義事件: " + eventType + ", 數據: " + eventData);
            
            // 提供自定義回應
            if (callbackId != null && !callbackId.trim().isEmpty()) {
                // The acknowledgement echoes the type, e.g.
                // {"success":true,"message":"自定義事件已接收","eventType":"levelUp"}.
                JsonObject result = createSuccessResult("自定義事件已接收");
                result.addProperty("eventType", eventType);
                callJSCallback(callbackId, result);
            }
            
            // 在主執行緒中執行自定義邏輯
            // onH5CustomEvent is private and empty here, so custom events only produce the
            // acknowledgement and the log line.
            runOnMainThread(() -> onH5CustomEvent(eventType, eventData));
            
        } catch (Exception e) {
            // Logged at error level with the stack trace; the page is told only if it supplied a
            // callbackId.
            Log.e(TAG, "Error handling custom event", e);
            
            if (callbackId != null && !callbackId.trim().isEmpty()) {
                callJSCallback(callbackId, 
							   createErrorResult("處理自定義事件失敗: " + e.getMessage()));
            }
        }
    }
    
    /**
     * 處理 H5PreviousPage 事件
     * @param params JSON 格式的參數
     * @param callbackId 回調 ID
     */
    private void handleH5PreviousPage(String params, String callbackId) {
        // Ignores params and reports success before the hook runs, so the page cannot learn how
        // onGameSdkH5PreviousPage handled the request.
        Log.i(TAG, "[安卓端]GameSDK執行H5PreviousPage：開始");
        
        Log.i(TAG, "[安卓端]GameSDK執行H5PreviousPage：準備回傳Bridge 成功通知結果");
        // 立即回傳成功結果
        callJSCallback(callbackId, 
					   createSuccessResult("已通知手機端返回上一頁"));
        
        // 然後在主線程中執行回調
        runOnMainThread(new Runnable() {
			@Override
			public void run() { 
				onGameSdkH5PreviousPage();
			}
		});
    }
    
    // ==================== 輔助方法 ====================
    
    /**
     * JavaScript 呼叫
     * @param callbackId 回调 ID
     * @param result 结果 JSON
     */
    private void callJSCallback(String callbackId, JsonObject result) {
        // A null or whitespace-only callbackId means the page wants no reply, so the result is
        // dropped.
        if (callbackId == null || callbackId.trim().isEmpty()) {
            return;
        }
        String resultJson = gson.toJson(result);
        // gson.toJson on a String yields a quoted, escaped literal, so quotes or backslashes in
        // the id stay inside the string. The result is inlined as an object literal. Example: id
        // cb_7 with {"success":true} gives window.H5GameSDK_Android_Callback("cb_7",
        // {"success":true});.
        final String js = String.format("window.H5GameSDK_Android_Callback(%s, %s);", 
										gson.toJson(callbackId), resultJson);
        
        // evaluateJavascript has to run on the UI thread, while most callers are on the bridge
        // thread. The script's return value is ignored.
        runOnMainThread(() -> webView.evaluateJavascript(js, null));
    }
    
    /**
     * Success shape shared by most replies: {"success":true,"message":message}. Callers add fields
     * such as type or eventType afterwards.
     */
    private JsonObject createSuccessResult(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        result.addProperty("message", message);
        return result;
    }
    
    /**
     * Error replies use the key error rather than message, e.g.
     * {"success":false,"error":"已經重複登入"}.
     */
    private JsonObject createErrorResult(String errorMsg) {
        JsonObject result = new JsonObject();
        result.addProperty("success", false);
        result.addProperty("error", errorMsg);
        return result;
    }
    
    private JsonObject createErrorResult(String errorMsg, int code) {
        // Adds the numeric code after the base error fields.
        JsonObject result = createErrorResult(errorMsg);
        result.addProperty("code", code);
        return result;
    }

    private void runOnMainThread(Runnable action) {
        // Runs the action at once when already on the main thread, so calls nested in main-thread
        // callbacks keep their order. From any other thread the action is queued behind earlier
        // posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }
    
    private OnLogoutListener createInternalLogoutListener() {
        // The alwaysShow field is read when logout succeeds, not when this listener is built, so
        // the page gets the value from the most recent showLogin.
        return new OnLogoutListener() {
            @Override
            public void logoutError(LogoutErrorMsg errorMsg) {
                runOnMainThread(() -> {
						// 🔔 執行原生回調
						onGameSdkLogoutError(errorMsg);
					});
                // Logout errors reach only the native hook and the log; the page is sent no event.
                Log.e(TAG, "Internal logout error: " + errorMsg.msg);
            }

            @Override
            public void logoutSuccess(LogoutcallBack info) {
                runOnMainThread(() -> {
						// 🔔 執行原生回調
						onGameSdkLogoutSuccess(info);
					});
                // The switchAccount event is sent from whatever thread the SDK calls back on;
                // sendNativeEvent moves the script run to the main thread.
                sendSwitchAccountEventToH5(alwaysShow);
                Log.d(TAG, "Internal logout success: " + info.username);
            }
        };
    }
    
    /**
     * 顯示浮動視窗（延遲顯示）
     */
    private void showFloatView() {
        if (gameSDKManager != null) {
            // Always waits 1000 ms on the main handler, even when called from the main thread, and
            // always passes the shared onLogoutListener.
            mainHandler.postDelayed(() -> {
					gameSDKManager.showFloatView(onLogoutListener);
				}, 1000);
        }
    }

    // ==================== 事件發送方法 ====================
    
    /**
     * 全局事件發送方法 - 透過 window.H5GameSDK_Android_Event 傳遞事件
     * @param jsonData JSON 格式的事件數據
     */
    private void sendNativeEvent(JsonObject jsonData) {
        // The payload reaches the page as a JSON string, not an object, inside single quotes.
        // Backslashes are doubled first and single quotes escaped second, so the backslashes added
        // for quotes are not doubled again. Example: {"message":"it's"} is embedded as
        // '{"message":"it\'s"}'. The if guard turns the call into a no-op when the page has not
        // defined the handler.
        try {
            // 構建完整的事件 JavaScript 代碼
            String js = String.format(
				"if (window.H5GameSDK_Android_Event) {" +
				"   window.H5GameSDK_Android_Event('%s'); " +
				"}", 
				gson.toJson(jsonData).replace("\\", "\\\\").replace("'", "\\'"));
            
            // 確保在主線程中執行 WebView 操作
            runOnMainThread(() -> {
					// 使用 evaluateJavascript API 執行 JavaScript
					webView.evaluateJavascript(js, new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String result) {
								// Only logs; a null result is marked as a possible failure, but
								// nothing is retried or reported to the caller.
								if (result != null) {
									Log.d(TAG, "成功發送原生事件");
								} else {
									Log.e(TAG, "發送原生事件可能失敗");
								}
							}
						});
				});
            
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so callers such as onDestroy never see a send
            // failure.
            Log.e(TAG, "sendEventToH5 失敗: " + e.getMessage(), e);
        }
    }
    
    // ==================== 自定義事件處理 ====================
    
    /**
     * 在主線程中執行事件處理邏輯
     * @param eventType 事件類型
     * @param eventData 事件數據
     */
    private void onH5CustomEvent(String eventType, JsonObject eventData) {
    }
    
    // ==================== 公開方法 ====================
    
    /**
     * 獲取 BaseGameSDKManager 實例
     * @return BaseGameSDKManager 實例
     */
    public BaseGameSDKManager getGameSDKManager() {
        // Returns the manager obtained in the constructor, the same instance every handler uses.
        return gameSDKManager;
    }
    
    /**
     * 顯示登出對話框
     */
    public void showSignOutDialog() {
        // Public so native code can open the same dialog the page requests through
        // showSignOutDialog.
        if (gameSDKManager != null) {
            gameSDKManager.showdialog();
        }
    }
    
    // ==================== 回調方法 ====================
    
    // Native 回調方法，可由子類別覆寫以處理遊戲流程事件
    
    // 登入相關回調
    public void onGameSdkLoginSuccess(LogincallBack callBack) {
        // Shows the floating view with onLogoutListener. On the loginSuccess path this already
        // runs on the main thread, so runOnMainThread executes it at once.
        runOnMainThread(() -> {
			gameSDKManager.showFloatView(onLogoutListener);
		});
    }

    // 🔔 登出相關回調
    public void onGameSdkLogoutSuccess(LogoutcallBack info) {}
    /**
     * On logout success, the hook runs before the switchAccount event is sent; on logout error,
     * the hook is the only notice.
     */
    public void onGameSdkLogoutError(LogoutErrorMsg errorMsg) {}
    
    // 🔔 切帳號或登出事件
    private void sendSwitchAccountEventToH5(boolean alwaysShow) {
        // Code -9 marks an account switch or logout. The page receives
        // {"type":"switchAccount","data":{"code":-9,"message":...,"alwaysShow":...},"timestamp":...}.
        JsonObject jsonData = new JsonObject();
        jsonData.addProperty("code", -9);
        jsonData.addProperty("message", "使用者已切換帳號/登出");
        jsonData.addProperty("alwaysShow", alwaysShow);
        sendCustomEventToH5("switchAccount", jsonData);
    }
    
    // 🔔 程式終止事件
    void sendAppWillTerminateEvent(String reason) {
        // Package-private and called from onDestroy; a null reason becomes "unknown", and
        // canCancel is always false.
        JsonObject jsonData = new JsonObject();
        jsonData.addProperty("reason", reason != null ? reason : "unknown");
        jsonData.addProperty("canCancel", false);
        sendCustomEventToH5("appWillTerminate", jsonData);
    }
    
    /**
     * Called for a duplicate login, SDK login errors and exceptions; the first and last carry code
     * -1.
     */
    public void onGameSdkLoginError(LoginErrorMsg errorMsg) {}
    
    // 支付相關回調
    public void onGameSdkPaymentSuccess(PaymentCallbackInfo paymentCallbackInfo) {}
    /**
     * Receives code -1 and money -1.0 for the logged-out and exception cases, otherwise the SDK's
     * own PaymentErrorMsg.
     */
    public void onGameSdkPaymentError(PaymentErrorMsg paymentErrorMsg) {}
    
    // 角色數據設定相關回調
    public void onGameSdkSetRoleDataComplete(boolean success) {}
    
    // 懸浮窗相關回調
    public void onGameSdkShowFloatViewForceComplete(boolean success) {}
    
    // 隱藏懸浮窗相關回調
    public void onGameSdkHideFloatViewForceComplete(boolean success) {}
    
    // 新聞事件相關回調
    public void onGameSdkShowNewsStart() {}
    
    /**
     * Like onGameSdkShowNewsStart, it fires only after the page has been sent the matching start
     * or finished reply.
     */
    public void onGameSdkShowNewsFinished() {}
    
    /**
     * Receives the login-first text, the SDK's message (a null message becomes "null"), or 最新信息異常
     * followed by the exception text.
     */
    public void onGameSdkShowNewsError(String errorMessage) {}
    
    // 登出相關回調
    public void onGameSdkRecycleSuccess() {}
    /**
     * Fires for SDK recycle errors and for exceptions in the page's recycle call, but not for the
     * logged-out refusal or the release in onDestroy.
     */
    public void onGameSdkRecycleError() {}
    
	// 上一頁按鈕相關回調
    public void onGameSdkH5PreviousPage() {}
	
    // ==================== 自定義事件發送方法 ====================
    
    /**
     * 發送自定義事件到 H5
     * 
     * 透過原生事件通道發送事件到 JavaScript 端
     * 使用 window.H5GameSDK_Android_Event 觸發
     * 
     * @param eventType 事件類型
     * @param eventDataJSON 事件數據 JSON 對象
     */
    public void sendCustomEventToH5(String eventType, JsonObject eventDataJSON) {
        try {
            // 包裝數據為完整的事件對象（使用 JsonObject）
            JsonObject fullEventData = new JsonObject();
            // Wraps the payload as {type, data, timestamp}, using "unknown" for a null type and {}
            // for null data; the timestamp is System.currentTimeMillis() at wrap time.
            fullEventData.addProperty("type", eventType != null ? eventType : "unknown");
            fullEventData.add("data", eventDataJSON != null ? eventDataJSON : new JsonObject());
            fullEventData.addProperty("timestamp", System.currentTimeMillis());
            
            // 直接調用原生 sendNativeEvent 方法
            sendNativeEvent(fullEventData);
            
            // evaluateJavascript runs asynchronously, so this log does not mean the page has
            // received the event.
            Log.d(TAG, "發送原生事件(JsonObject): " + eventType + ", data: " + eventDataJSON);
            
        } catch (Exception e) {
            Log.e(TAG, "發送原生事件失敗 [" + eventType + "]: " + e.getMessage(), e);
        }
    }

	/**
     * 發送自定義事件到 H5
     * 
     * 透過原生事件通道發送事件到 JavaScript 端
     * 使用 window.H5GameSDK_Android_Event 觸發
     * 
     * @param eventType 事件類型
     * @param messageString 事件訊息
     */
    public void sendCustomEventToH5(String eventType, String messageString) {
        try {
            // 包裝數據為完整的事件對象（使用 JsonObject）
            JsonObject fullEventData = new JsonObject();
            fullEventData.addProperty("type", eventType != null ? eventType : "unknown");
            // 建立 data 物件並添加基礎資訊
			JsonObject messageJSON = new JsonObject();
			// Same wrapper as the JsonObject overload, but data holds only {"message":...}, and a
			// null message is sent as an empty string.
			messageJSON.addProperty("message", messageString != null ? messageString : "");
            fullEventData.add("data", messageJSON);
            fullEventData.addProperty("timestamp", System.currentTimeMillis());
            
            // 直接調用原生 sendNativeEvent 方法
            sendNativeEvent(fullEventData);
            
            Log.d(TAG, "發送原生事件(String): " + eventType + ", message: " + messageString);
            
        } catch (Exception e) {
            Log.e(TAG, "發送原生事件失敗 [" + eventType + "]: " + e.getMessage(), e);
        }
    }
}
