/*
 * Serves as the single entry point a game uses for login, role reporting, payment, news dialogs,
 * the floating button and shutdown. Shared state lives in static fields of BaseGameSDKAppService.
 * Constructing it picks the UI language from the device locale, starts the service, loads
 * preferences and requests the API server list. Only when that list arrives are the base URLs set
 * and the SDK settings and service contact fetched. Role, payment, news and floating-button calls
 * check BaseGameSDKAppService.isLogin first, and network work runs through ApiClient callbacks.
 * Results for the game are posted with runOnUiThread, so the Context passed with them must be an
 * Activity.
 */
package com.midevio.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.midevio.sdk.db.UserDatabase;
import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.BaseApiServerResult;
import com.midevio.sdk.domain.ExchangeObj;
import com.midevio.sdk.domain.ExchangeResult;
import com.midevio.sdk.domain.GetImagesMsgObj;
import com.midevio.sdk.domain.GetImagesMsgResult;
import com.midevio.sdk.domain.LoginErrorMsg;
import com.midevio.sdk.domain.LoginEventType;
import com.midevio.sdk.domain.LogincallBack;
import com.midevio.sdk.domain.NewsObj;
import com.midevio.sdk.domain.OnLoginEventListener;
import com.midevio.sdk.domain.OnLoginListener;
import com.midevio.sdk.domain.OnLogoutListener;
import com.midevio.sdk.domain.OnPaymentListener;
import com.midevio.sdk.domain.OnRecycleListener;
import com.midevio.sdk.domain.OnSetRoleListener;
import com.midevio.sdk.domain.OnShowNewsListener;
import com.midevio.sdk.domain.OnSignOutDialogListener;
import com.midevio.sdk.domain.PaymentCallbackInfo;
import com.midevio.sdk.domain.PaymentErrorMsg;
import com.midevio.sdk.domain.ResultCode;
import com.midevio.sdk.domain.SDKSettingObj;
import com.midevio.sdk.domain.SDKSettingResult;
import com.midevio.sdk.floatwindow.FloatView;
import com.midevio.sdk.ui.ChargeActivity;
import com.midevio.sdk.ui.CurrencyDialog;
import com.midevio.sdk.ui.LoginActivity;
import com.midevio.sdk.ui.NewsDialog;
import com.midevio.sdk.ui.SignOutDialog;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.AppUtils;
import com.midevio.sdk.util.CrashHandler;
import com.midevio.sdk.util.ErrorReporter;
import com.midevio.sdk.util.LocalStore;
import com.midevio.sdk.util.Logger;
import com.midevio.sdk.util.OrientationSensorListener;
import com.midevio.sdk.view.DemoAnimBgView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseGameSDKManager {
	private static final String TAG = BaseGameSDKManager.class.getName();
	/**
	 * Holds the value last returned by getDiscount in showPayView and is forwarded to
	 * ChargeActivity. It is reset to 1 whenever the discount request fails or returns null.
	 */
	public double discount = 1;
	/**
	 * Set by the first constructor call only, so later constructions do not replace the instance
	 * that getInstance returns.
	 */
	public static BaseGameSDKManager instance;
	private DemoAnimBgView demoAnimBgView;
	/**
	 * Context of the first construction; later constructions keep it, and the activity field is
	 * cast from it.
	 */
	public static Context acontext;
	public Sensor sensor;
	public SensorManager sm;
	public OnLoginListener loginlist;
	public OnLoginEventListener loginEventListener;
	public OrientationSensorListener listener;
	/**
	 * Holds the last payment Intent built by showPayView; each pay attempt replaces it.
	 */
	public Intent pay_int;
	public String sdkType="SDK";
	public String serverType="unknow";


	/**
	 * The body runs in a fixed order: locale to language code, service start, activity cast, init,
	 * then the server-list request. init must come after the cast because it reads preferences
	 * through activity.
	 */
	public  BaseGameSDKManager(Context context)
	{
		// Only the first construction stores the context and instance, but the rest of the body,
		// including the service start and network request, runs on every construction.
		if (BaseGameSDKManager.instance == null) {
			acontext = context;
			BaseGameSDKManager.instance = this;
			BaseGameSDKAppService.context = acontext;
		}
		String language =context.getResources().getConfiguration().locale.getLanguage();
		String country =context.getResources().getConfiguration().locale.getCountry();
		// Defaults to "en"; only Chinese locales change it. Example: zh with country CN gives
		// "zh-Hans", while zh with TW or HK gives "zh-Hant".
		BaseGameSDKAppService.language="en";
		if(language.equals("zh")){
			if(country.equals("CN"))
			{
				BaseGameSDKAppService.language="zh-Hans";
			}else
			{
				BaseGameSDKAppService.language="zh-Hant";
			}
		}

		this.sdkType="js";
		this.serverType="apiserverlist.php";
		BaseGameSDKAppService.startService(context);

		// Throws ClassCastException if the first context was not an Activity; later code relies on
		// activity for preferences, UI-thread posting and dialog guards.
		activity=(Activity)acontext;
		init();

		getBaseApi();

	}

	public Activity activity;

	/**
	 * Fetches the list of API servers. Base URLs are only installed when the list is non-empty and
	 * its first entry contains "http". Settings and contact requests are chained inside the
	 * success branch because they need those URLs to be set. On failure or a malformed list
	 * nothing is retried and no URLs are set.
	 */
	private void getBaseApi(){
		ErrorReporter.log("getBaseApi");
				ApiClient.getInstance(acontext).getApiServerList(new ApiCallback<BaseApiServerResult>() {

					@Override
					public void OnFailed(Exception e) {
						Logger.msg("getBaseApi OnFailed" + e.getMessage());

					}

					@Override
					public void OnSuccess(BaseApiServerResult result) {
						if (result==null||result.getApiserver()==null){
							Logger.msg("getBaseApi ResultCode == null");
						}else {
							String[] apis = result.getApiserver()  ;
							if(apis==null||apis.length<=0) {
								Logger.msg("getBaseApi servers == null && servers.length < 0");
							}else {
								if (apis[0].contains("http")) {
									ApiClient.getInstance(acontext).setBaseUrls(apis);
									getSDKSetting();
									ApiClient.getInstance(acontext).fetchServiceContact();
								}
							}
						}

					}
				});
	}

	/**
	 * Loads exchange rates for the current game into BaseGameSDKAppService.exchangeObj and logs
	 * each currency with its rate. A null or unsuccessful result leaves the stored object
	 * unchanged.
	 */
	private void getExchange(){
		ApiClient.getInstance(acontext).getExchange(BaseGameSDKAppService.gameid, new ApiCallback<ExchangeResult>() {
			@Override
			public void OnFailed(Exception e) {
				Logger.msg("getExchange OnFailed : " + e.getMessage());
			}

			@Override
			public void OnSuccess(ExchangeResult result) {
				if (result==null||!result.isSuccess()){
					Logger.msg("getExchange 回傳空值 無法解析數據");
					return;
				}
				ExchangeObj data = result.data;
				BaseGameSDKAppService.exchangeObj = data;
				List<String> currency = data.currency;
				for (String c : currency) {
					Log.d("Currency : ", c);
					Log.d("Rate : ", data.getRate(c) + "");
				}
			}
		});
	}

	/**
	 * Skips the request when the activity is finishing or destroyed. On success it stores the news
	 * list in BaseGameSDKAppService.news without showing anything. It reads userinfo.username, so
	 * it needs a logged-in user.
	 */
	private void getImageMsg(){
		ErrorReporter.log("getImageMsg");
		if( activity.isFinishing() || activity.isDestroyed()  )
		{
			return;
		}

				ApiClient.getInstance(acontext).getSdkNews(BaseGameSDKAppService.userinfo.username, BaseGameSDKAppService.gameid, BaseGameSDKAppService.agentid, new ApiCallback<GetImagesMsgResult>() {
					@Override
					public void OnFailed(Exception e) {
						Logger.msg("getImageMsg OnFailed : " + e.getMessage());
					}

					@Override
					public void OnSuccess(GetImagesMsgResult result) {
						if (result==null||!result.isSuccess()){
							Logger.msg("getImageMsg 回傳空值 無法解析數據");
							return;
						}
						GetImagesMsgObj data = result.data;
						if (data==null){
							Logger.msg("getImageMsg 回傳空值 無法解析數據");
							return;
						}
						BaseGameSDKAppService.news = data.news;
					}
				});
	}


	/**
	 * Lazily creates the singleton. The constructor already sets acontext and the service context,
	 * so the repeated assignments here only matter before construction.
	 */
	public static BaseGameSDKManager getInstance(Context context){
		if(instance==null){
			acontext=context;
			instance=new BaseGameSDKManager(acontext);
			BaseGameSDKAppService.context=acontext;
		}
		return instance;
	}

	/**
	 * Reports role data only when logged in, first caching server and role names in the service
	 * statics. Every outcome except a null reply reaches roleListener. A failed call or unreadable
	 * "code" gives setRoleError. Any parsed code gives setRoleSuccess, with code 1 additionally
	 * logged as success. A null reply returns without invoking the listener.
	 */
	private void setRoleDateWithCallback(Context context, String rolelevel, String rolename, String serverId, String roleid, String severname, JSONObject jsonObject, OnSetRoleListener roleListener){
		if(BaseGameSDKAppService.isLogin){
			BaseGameSDKAppService.servername=severname;
			BaseGameSDKAppService.rolename=rolename;
			ApiClient.getInstance(context).setRoleData(rolelevel,rolename,serverId,roleid,severname, jsonObject, new ApiCallback<JSONObject>() {
				@Override
				public void OnFailed(Exception e) {
					Logger.msg("角色信息设置 OnFailed : " + e.getMessage());
					if (roleListener!=null){
						roleListener.setRoleError(e.getMessage());
					}
				}

				@Override
				public void OnSuccess(JSONObject object) {
					if(object == null){
						Logger.msg("角色上报接口炸了!!! set role err");
						return;
					}else {
						Logger.msg("设置角色信息返回onPostExecute:::"+object.toString());
					}
					try {
						int ret = object.getInt("code");
						if(ret ==1 ){
							Logger.msg("角色信息设置成功! set role success");
						}
						if (roleListener!=null){
							roleListener.setRoleSuccess();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (roleListener!=null){
							roleListener.setRoleError(e.getMessage());
						}
					}
				}
			});
		}else{
			Log.e(TAG, "請先登入後，才可以調用此方法");
			if (roleListener!=null){
				roleListener.setRoleError("請先登入後，才可以調用此方法");
			}
		}

	}

	/**
	 * Fire-and-forget variant: passes a null listener, so outcomes are only logged.
	 */
	public void setRoleDate(final Context context, String rolelevel, String rolename, String serverId, String roleid, String severname, JSONObject jsonObject){
		setRoleDateWithCallback(context, rolelevel, rolename, serverId, roleid, severname, jsonObject, null);
	}

	/**
	 * Wraps the caller's listener so both outcomes run on the UI thread. The context must
	 * therefore be an Activity, even though the API callback may arrive on another thread.
	 */
	public void setRoleDate(final Context context, String rolelevel, String rolename, String serverId, String roleid, String severname, JSONObject jsonObject, OnSetRoleListener roleListener){
		setRoleDateWithCallback(context, rolelevel, rolename, serverId, roleid, severname, jsonObject, new OnSetRoleListener() {
			@Override
			public void setRoleError(String msg) {
				if (roleListener!=null){
					((Activity)context).runOnUiThread(() -> roleListener.setRoleError(msg));
				}
			}

			@Override
			public void setRoleSuccess() {
				if (roleListener!=null){
					((Activity)context).runOnUiThread(() -> roleListener.setRoleSuccess());
				}
			}
		});
	}

	/**
	 * Sets up error reporting, crash handling and manifest metadata. It then loads the quick-login
	 * flag from the private "user_setting" preferences, defaulting to true when the key is absent.
	 * It needs activity to be assigned first.
	 */
	public void init(){
		ErrorReporter.init(acontext);
		CrashHandler.getInstance().init(acontext,"");
		AppUtils.loadMetaData(acontext);
		SharedPreferences preferences = activity.getSharedPreferences("user_setting", Context.MODE_PRIVATE);
		BaseGameSDKAppService.isQuickLogin=preferences.getBoolean("isquicklogin", true);
	}

	public void recycle() {
		recycle(null);
	}
	
	/**
	 * Saves a logout timestamp, then sends logout for the current userinfo. Without a listener,
	 * the process exits after the reply whether it succeeded or failed. With a listener, failure
	 * only reports recycleError and leaves login state untouched. Success clears isLogin, hides
	 * the float and stops the service before calling recycleSuccess. If userinfo is null, no
	 * request is sent and no callback fires.
	 */
	public void recycle(OnRecycleListener recycleListener) {
		Logger.msg("recycle回收资源");
		// Example: a call at half past three in the afternoon produces a time like "… 15:30:00",
		// since HH is the 24-hour clock.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");       
		Date curDate =  new Date(System.currentTimeMillis());//获取当前时间       
		String time_now = formatter.format(curDate); 

		String username ="";
		if(BaseGameSDKAppService.isLogin){
			username = BaseGameSDKAppService.userinfo.username;
			// A null username counts as empty: no logout time is stored, but the logout is
			// still sent.
			if(username == null){
				username = "";
			}
		}else{
			// When not logged in, falls back to the last user saved in the local database so the
			// logout time is still recorded under that name.
			if( UserDatabase.getInstance(acontext).getLastUser() != null){
				username = UserDatabase.getInstance(acontext).getLastUser().username;
			}
		}
		// Only reachable when the stored last user has a null username; the method then stops
		// before both the timestamp and the logout request.
		if(username == null){
			return;
		}
		// Stores a JSON object with "username" and "time" under the "logout_time" key, overwriting
		// any previous value.
		if(!username.equals("")){
			JSONObject logoutJson = new JSONObject();
			try {
				logoutJson.put("username", username);
				logoutJson.put("time", time_now);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LocalStore.getInstance(acontext).put("logout_time", logoutJson.toString());
		}


		if(BaseGameSDKAppService.userinfo != null){
			JSONObject jsonObj = BaseGameSDKAppService.userinfo.outInfoToJson();
			ApiClient.getInstance(acontext).logout(jsonObj.toString(), new ApiCallback<ResultCode>() {
				@Override
				public void OnFailed(Exception e) {
					if (recycleListener!=null){
						activity.runOnUiThread(() -> recycleListener.recycleError());
						return;
					}
					System.exit(0);
				}

				@Override
				public void OnSuccess(ResultCode result) {
					BaseGameSDKAppService.isLogin = false;
					FloatView.hideFloat();
					Intent stopServiceIntent=new Intent(acontext, BaseGameSDKAppService.class);
					acontext.stopService(stopServiceIntent);
					if (recycleListener!=null){
						activity.runOnUiThread(() -> recycleListener.recycleSuccess());
						return;
					}
					System.exit(0);
				}
			});
		}
		
	}
	/**
	 * Restarts the service two seconds later with a "login_success" extra, only while logged in.
	 * new Handler() binds to the calling thread's Looper, so this must be called from a thread
	 * that has one, such as the main thread.
	 */
	public void ReStartServer() {
		if(BaseGameSDKAppService.isLogin){
			new Handler().postDelayed(new Runnable(){
				public void run() {
					Intent startServiceIntent=new Intent(acontext, BaseGameSDKAppService.class);
					startServiceIntent.putExtra("login_success", "login_success");
					acontext.startService(startServiceIntent);
				}
			}, 2000);		
		}	
	}
	/**
	 * Shows the floating button only when logged in and the isopenfloat setting is on, after
	 * handing it the logout listener. Unlike the force variants, showFloat runs on the calling
	 * thread.
	 */
	public void showFloatView(OnLogoutListener logoutListener){
		String msg = "";
		Log.e(TAG, "showFloatView isopenfloat = " + BaseGameSDKAppService.isopenfloat);
		if(!BaseGameSDKAppService.isLogin || !BaseGameSDKAppService.isopenfloat) {
			msg = "請先登入後，才可以調用此方法";
		} else {
			msg="showFloatView isopenfloat = "+BaseGameSDKAppService.isopenfloat;
			Logger.msg("浮点启动 float ball enable ");

			FloatView.logoutListener = logoutListener;
			FloatView.getInstance(activity);
			FloatView.showFloat();
		}
		Log.e(TAG, msg);
	}

	/**
	 * Closes the floating button on the UI thread when logged in and floats are enabled. When
	 * logged in but isopenfloat is false, it does nothing and logs nothing beyond the first line.
	 */
	public void hideFloatViewForce(){
		Log.e(TAG, "hideFloatViewForce isopenfloat = " + BaseGameSDKAppService.isopenfloat);
		if(!BaseGameSDKAppService.isLogin) {
			Log.e(TAG, "請先登入後，才可以調用此方法");
		} else if(BaseGameSDKAppService.isopenfloat){

			FloatView.getInstance(activity);
			Logger.msg("FloatViewImpl.CloseFloat()");
			activity.runOnUiThread(() -> {
				FloatView.closeFloat();
			});

		}
	}

	/**
	 * Mirror of hideFloatViewForce: shows the float on the UI thread, under the same login and
	 * isopenfloat conditions.
	 */
	public void showFloatViewForce(){
		Log.e(TAG, "showFloatViewForce isopenfloat = " + BaseGameSDKAppService.isopenfloat);
		if(!BaseGameSDKAppService.isLogin) {
			Log.e(TAG, "請先登入後，才可以調用此方法");
		} else if(BaseGameSDKAppService.isopenfloat){

			FloatView.getInstance(activity);
			Logger.msg("FloatViewImpl.ShowFloat()");
			activity.runOnUiThread(() -> {
				FloatView.showFloat();
			});

		}
	}

	/**
	 * Loads the login logo into view through Glide using the application context, with
	 * defaultImage as the error image and full disk caching. When the activity is finishing or
	 * destroyed, or view is null, the method returns without touching the view.
	 */
	public void downloadLoginLogoImg(ImageView view, int defaultImage) {
		String logo_img = BaseGameSDKAppService.logo_img;
		if (activity.isFinishing() || activity.isDestroyed()){
			return;
		}
		if (view==null){
			return;
		}
		// When logo_img is empty, the settings request below refreshes
		// BaseGameSDKAppService.logo_img before Glide reads it in the success callback.
		if(!TextUtils.isEmpty(BaseGameSDKAppService.logo_img)){
			RequestOptions options = new RequestOptions()
					.error(defaultImage)
					.diskCacheStrategy(DiskCacheStrategy.ALL);
			Glide.with(activity.getApplicationContext()).load(logo_img).apply(options).into(view);
		}else{
			//logo_img為空時才補取一次設定
			BaseGameSDKManager.getInstance(activity).getSDKSetting(new ApiCallback<SDKSettingObj>() {
				@Override
				public void OnSuccess(SDKSettingObj data) {
					RequestOptions options = new RequestOptions()
							.error(defaultImage)
							.diskCacheStrategy(DiskCacheStrategy.ALL);
					Glide.with(activity.getApplicationContext()).load(BaseGameSDKAppService.logo_img).apply(options).into(view);
				}

				@Override
				public void OnFailed(Exception e) {
					view.setImageResource(defaultImage);
				}
			});
		}
	}

	/**
	 * Refreshes settings without a listener; the constructor's server-list success path calls this
	 * form.
	 */
	public void getSDKSetting() {
		getSDKSetting(null);
	}

	/**
	 * Requests settings with fixed "js" and "Zh" arguments. A success with data copies site_host,
	 * logo_img, round_img and signout_logo into the service statics before notifying the listener.
	 * Every failure, whether a network error, an unsuccessful or null result, or null data,
	 * reaches the listener as an Exception carrying the logged message.
	 */
	public void getSDKSetting(ApiCallback<SDKSettingObj> listener) {
		ErrorReporter.log("getSDKSetting");
		ApiClient.getInstance(acontext).getSdkSetting("js", "Zh", new ApiCallback<SDKSettingResult>() {

			@Override
			public void OnFailed(Exception e) {
				Logger.msg("getSDKSetting OnFailed : " + e.getMessage());
				if (listener!=null){
					listener.OnFailed(new Exception("getSDKSetting OnFailed : " + e.getMessage()));
				}
			}

			@Override
			public void OnSuccess(SDKSettingResult result) {
				if (result==null||!result.isSuccess()){
					Logger.msg("getSDKSetting 回傳空值 無法解析數據");
					if (listener!=null){
						listener.OnFailed(new Exception("getSDKSetting 回傳空值 無法解析數據"));
					}
					return;
				}
				SDKSettingObj data = result.data;
				if (data==null){
					Logger.msg("getSDKSetting 回傳空值 無法解析數據");
					if (listener!=null){
						listener.OnFailed(new Exception("getSDKSetting 回傳空值 無法解析數據"));
					}
					return;
				}
				BaseGameSDKAppService.site_host = data.site_host;
				BaseGameSDKAppService.logo_img = data.logo_img;
				BaseGameSDKAppService.round_img = data.round_img;
				BaseGameSDKAppService.signout_logo = data.signout_logo;
				if (listener!=null){
					listener.OnSuccess(data);
				}
			}
		});
	}

	/**
	 * Builds a sign-out dialog on the first-construction context that cannot be dismissed by
	 * tapping outside it.
	 */
	public void showdialog(){
		AlertDialog dialog=new SignOutDialog(acontext);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();		
	}

	public void showSignOutDialog() {
		showdialog();
	}

	/**
	 * Same as showdialog but passes the listener into SignOutDialog.
	 */
	public void showSignOutDialog(OnSignOutDialogListener listener) {
		AlertDialog dialog=new SignOutDialog(acontext, listener);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Returns "sdk." plus the second dot-separated segment of a fixed string plus ".api"; for a
	 * string shaped "x.y.z" it yields "sdk.y.api".
	 */
	public String getApiDomName(){
		String baseurl = "api.gamesdk.example";
		String[] baseurls = baseurl.split("\\.");
		return "sdk."+baseurls[1]+".api";
	}

	/**
	 * Wraps both listeners so the game's callbacks run on the UI thread, which requires an
	 * Activity context. Each login event is also logged here immediately by type, before the
	 * posted callback runs.
	 */
	private void showAlwaysLogin(Context context, boolean isAlwaysShowLoginView, OnLoginListener loginListener, OnLoginEventListener loginEventListener){
		showAlwaysLoginWithEvent(context, isAlwaysShowLoginView, new OnLoginListener() {
			@Override
			public void loginError(LoginErrorMsg msg) {
				if(loginListener != null){
					((Activity)context).runOnUiThread(() -> loginListener.loginError(msg));
				}
			}

			@Override
			public void loginSuccess(LogincallBack infos) {
				if(loginListener != null){
					((Activity)context).runOnUiThread(() -> loginListener.loginSuccess(infos));
				}
			}
		}, new OnLoginEventListener() {
			@Override
			public void onLoginEvent(String msg, String errorCode, String loginStatus, LoginEventType eventType) {
				if (loginEventListener!=null){
					((Activity)context).runOnUiThread(() -> loginEventListener.onLoginEvent(msg,errorCode,loginStatus,eventType));
				}
				switch (eventType){
					case LOGIN_VIEW_SHOW:
						Log.d(TAG, "LoginEvent 登入視圖已顯示");
						break;
					case QUICK_REGISTER_START:
						Log.d(TAG, "LoginEvent 開始快速註冊:" + loginStatus);
						break;
					case QUICK_REGISTER_SUCCESS:
						Log.d(TAG, "LoginEvent 快速註冊成功:" + loginStatus);
						break;
					case QUICK_REGISTER_FAILED:
						Log.d(TAG, "LoginEvent 快速註冊失敗:" + msg + "(錯誤碼:" + errorCode + ")");
						break;
					case ACCOUNT_REGISTER_START:
						Log.d(TAG, "LoginEvent 開始帳號註冊:" + loginStatus);
						break;
					case ACCOUNT_REGISTER_SUCCESS:
						Log.d(TAG, "LoginEvent 帳號註冊成功:" + loginStatus);
						break;
					case ACCOUNT_REGISTER_FAILED:
						Log.d(TAG, "LoginEvent 帳號註冊失敗:" + msg + "(錯誤碼:" + errorCode + ")");
						break;
					case LOGIN_START:
						Log.d(TAG, "LoginEvent 開始登入:" + loginStatus);
						break;
					case LOGIN_SUCCESS:
						Log.d(TAG, "LoginEvent 登入成功:" + loginStatus);
						break;
					case LOGIN_FAILED:
						Log.d(TAG, "LoginEvent 登入失敗:" + msg + "(錯誤碼:" + errorCode + ")");
						break;
					case LOGIN_VIEW_DISMISSED:
						Log.d(TAG, "LoginEvent 登入視圖已關閉");
						break;
				}
			}
		});
	}

	/**
	 * The listeners go into LoginActivity static fields before the activity starts, so a later
	 * login replaces those of an earlier one. When the network is unavailable, a toast is shown
	 * and quick login is forced off; otherwise the saved isQuickLogin preference decides.
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
	 */
	private void showAlwaysLoginWithEvent(Context context, boolean isAlwaysShowLoginView, OnLoginListener loginListener, OnLoginEventListener loginEventListener){
		ErrorReporter.log("showLogin");
		LoginActivity.loginListener = loginListener;
		LoginActivity.loginEventListener = loginEventListener;
		Intent it;
		if(!ApiClient.isNetworkAvailable(context)){
			Toast.makeText(acontext, AppUtils.getStringResource(context, "net_error"), Toast.LENGTH_SHORT).show();

			it = new Intent(context, LoginActivity.class);
			it.putExtra("isShowQuikLogin", false);
		}else{
			it = new Intent(context, LoginActivity.class);
			it.putExtra("isShowQuikLogin", BaseGameSDKAppService.isQuickLogin);
		}
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
		// Stored after startActivity returns, as a service-wide flag.
		BaseGameSDKAppService.alwaysShowLogin = isAlwaysShowLoginView;
	}

	/**
	 * Defaults isAlwaysShowLoginView to true and omits event callbacks.
	 */
	public void showLogin(Context context, OnLoginListener loginListener) {
		showAlwaysLogin(context, true, loginListener, null);
	}

	public void showLogin(Context context, boolean isAlwaysShowLoginView, OnLoginListener loginListener) {
		showAlwaysLogin(context, isAlwaysShowLoginView, loginListener, null);
	}

	/**
	 * Defaults isAlwaysShowLoginView to true while passing event callbacks through.
	 */
	public void showLogin(Context context, OnLoginListener loginListener, OnLoginEventListener loginEventListener) {
		showAlwaysLogin(context, true, loginListener, loginEventListener);
	}

	public void showLogin(Context context, boolean isAlwaysShowLoginView, OnLoginListener loginListener, OnLoginEventListener loginEventListener) {
		showAlwaysLogin(context, isAlwaysShowLoginView, loginListener, loginEventListener);
	}

	/**
	 * Asks for the current discount and then opens ChargeActivity whether or not that request
	 * succeeds. The payment listener goes into a static ChargeActivity field, and the amount,
	 * role, server, product fields, custom info and chosen currency go in as extras. The callers
	 * pass money as pay, productId as proName and pay as proDesc.
	 */
	private void showPayView(Context context, String currency, String roleId, String pay, String serid, String proName, String proDesc, String custominfo, OnPaymentListener payListener){

		// pay is the amount string that showPayExchange has already checked to be a number.
		double payDouble=Double.parseDouble(pay);
		ApiClient.getInstance(context).getDiscount(new ApiCallback<ResultCode>() {
			@Override
			public void OnFailed(Exception e) {
				discount = 1;
				Logger.msg("payDiscount OnFailed : " + e.getMessage());
				// The failure path uses a discount of 1.
				pay_int=new Intent(context,ChargeActivity.class);
				ChargeActivity.paymentListener = payListener;
				pay_int.putExtra("discount", discount);
				pay_int.putExtra("roleid", roleId);
				pay_int.putExtra("money", payDouble);
				pay_int.putExtra("serverid", serid);
				pay_int.putExtra("productname", proName);
				pay_int.putExtra("productdesc", proDesc);
				pay_int.putExtra("fcallbackurl", "");
				pay_int.putExtra("attach", custominfo);
				pay_int.putExtra("money_type", currency);
				pay_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(pay_int);
			}

			@Override
			public void OnSuccess(ResultCode result) {
				if(result == null){
					discount = 1;
					Logger.msg("payDiscount ResultCode == null");
				}else{
					// A non-null reply sets discount from result.discount whatever the code; code
					// 1 only adds a log line.
					if(result.code==1){
						Logger.msg("获取折扣信息返回onPostExecute:::"+result.discount);
					}
					discount = result.discount;
				}
				pay_int=new Intent(context,ChargeActivity.class);
				ChargeActivity.paymentListener = payListener;
				pay_int.putExtra("discount", discount);
				pay_int.putExtra("roleid", roleId);
				pay_int.putExtra("money", payDouble);
				pay_int.putExtra("serverid", serid);
				pay_int.putExtra("productname", proName);
				pay_int.putExtra("productdesc", proDesc);
				pay_int.putExtra("fcallbackurl", "");
				pay_int.putExtra("attach", custominfo);
				pay_int.putExtra("money_type", currency);
				pay_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(pay_int);
			}
		});
	}

	/**
	 * Checks run in order: network, login, amount format, then the cached exchange list. Each
	 * check that fails reports a PaymentErrorMsg with code -1 and money -1, and no charge screen
	 * opens.
	 */
	private void showPayExchange(Context context, String roleId, String money, String serverId, String productId, String pay, String customInfo, OnPaymentListener payListener){
		if(!ApiClient.isNetworkAvailable(context)){
			Toast.makeText(acontext, AppUtils.getStringResource(context, "net_error"), Toast.LENGTH_SHORT).show();
			String msg = AppUtils.getStringResource(context, "net_error");
			Log.e(TAG, "showPay error" + msg);
			PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
			paymentErrorMsg.code = -1;
			paymentErrorMsg.msg = msg;
			paymentErrorMsg.money = -1;
			if(payListener != null){
				((Activity)context).runOnUiThread(() -> payListener.paymentError(paymentErrorMsg));
			}
			return;
		}
		if(!BaseGameSDKAppService.isLogin){
			String msg = AppUtils.getStringResource(context, "demo_login_first");
			Log.e(TAG, "showPay error" + msg);
			PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
			paymentErrorMsg.code = -1;
			paymentErrorMsg.msg = msg;
			paymentErrorMsg.money = -1;
			if(payListener != null){
				((Activity)context).runOnUiThread(() -> payListener.paymentError(paymentErrorMsg));
			}
			return;
		}
		// The pattern needs at least one digit after an optional single dot. For example, "12",
		// "0.5" and ".5" pass, but "12.", "-3" and "1,000" are rejected.
		if(money == null || "".equals(money) || !money.matches("[0-9]*\\.?[0-9]+")){
			String msg = AppUtils.getStringResource(context, "demo_pls_input_number");
			Log.e(TAG, "showPay error" + msg);
			PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
			paymentErrorMsg.code = -1;
			paymentErrorMsg.msg = msg;
			paymentErrorMsg.money = -1;
			if(payListener != null){
				((Activity)context).runOnUiThread(() -> payListener.paymentError(paymentErrorMsg));
			}
			return;
		}
		// Without a usable cached exchange list, the list is fetched first. On success showPay
		// re-enters this method, which now finds the cache filled and goes on to the currency
		// dialog.
		if(BaseGameSDKAppService.exchangeObj == null || BaseGameSDKAppService.exchangeObj.currency == null || BaseGameSDKAppService.exchangeObj.currency.isEmpty() || BaseGameSDKAppService.exchangeObj.rate == null || BaseGameSDKAppService.exchangeObj.rate.isEmpty()){
			ApiClient.getInstance(acontext).getExchange(BaseGameSDKAppService.gameid, new ApiCallback<ExchangeResult>() {
				@Override
				public void OnFailed(Exception e) {
					PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
					paymentErrorMsg.code = -1;
					paymentErrorMsg.msg = acontext.getString(R.string.sdk_charge_no_currency_list) + " reason:" + e.getMessage();
					paymentErrorMsg.money = -1;
					if(payListener != null){
						((Activity)context).runOnUiThread(() -> payListener.paymentError(paymentErrorMsg));
					}
				}

				@Override
				public void OnSuccess(ExchangeResult result) {
					// Rejects the reply unless code is 1 and currency and rate are both present
					// and non-empty, so the cache is only filled with usable data.
					if(result.code!=1||result.data==null||result.data.currency==null||result.data.currency.isEmpty()||result.data.rate==null||result.data.rate.isEmpty()){
						PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
						paymentErrorMsg.code = -1;
						paymentErrorMsg.msg = acontext.getString(R.string.sdk_charge_no_currency_list) + " reason:" + "ExchangeResult == null";
						paymentErrorMsg.money = -1;
						if(payListener != null){
							((Activity)context).runOnUiThread(() -> payListener.paymentError(paymentErrorMsg));
						}
						return;
					}
					BaseGameSDKAppService.exchangeObj = result.data;
					showPay(context, roleId, money, serverId, productId, pay, customInfo, payListener);
				}
			});
		}else{
			// productId is shown as the product name in the dialog, and the selected currency is
			// carried into showPayView.
			showSelectCurrency(productId, money, new CurrencyDialog.CurrencySelectListener() {
				@Override
				public void onSelect(String currency) {
					showPayView(context, currency, roleId, money, serverId, productId, pay, customInfo, payListener);
				}
			});
		}
	}
	
	/**
	 * Public payment entry: re-posts both outcomes to the UI thread, so context must be an
	 * Activity. Errors from showPayExchange are therefore posted twice before reaching the game.
	 */
	public void showPay(Context context, String roleId, String money, String serverId, String productId, String pay, String customInfo, OnPaymentListener payListener){
		showPayExchange(context, roleId, money, serverId, productId, pay, customInfo, new OnPaymentListener() {
			@Override
			public void paymentError(PaymentErrorMsg msg) {
				if(payListener != null) {
					((Activity)context).runOnUiThread(() -> payListener.paymentError(msg));
				}
			}

			@Override
			public void paymentSuccess(PaymentCallbackInfo info) {
				if(payListener != null) {
					((Activity)context).runOnUiThread(() -> payListener.paymentSuccess(info));
				}
			}
		});
	}

	/**
	 * Opens the currency picker on the first-construction context and forwards the chosen currency
	 * unchanged.
	 */
	private void showSelectCurrency(String productName, String money, CurrencyDialog.CurrencySelectListener listener){
		new CurrencyDialog(acontext, productName, money, new CurrencyDialog.CurrencySelectListener() {
			@Override
			public void onSelect(String currency) {
				listener.onSelect(currency);
			}
		}).show();
	}


	/**
	 * Fetches news for the logged-in user and shows it as a sequence of dialogs. Each problem
	 * reaches newsListener as showNewsError: no login, a request failure, an unsuccessful result
	 * (its msg, or a fixed text when null), null data or list, or an empty list.
	 */
	public void showNewsEvent(OnShowNewsListener newsListener){
		if(!BaseGameSDKAppService.isLogin){
			Log.e(TAG, "請先登入後，才可以調用此方法");
			if (newsListener!=null){
				activity.runOnUiThread(() -> newsListener.showNewsError("請先登入後，才可以調用此方法"));
			}
			return;
		}
		ApiClient.getInstance(acontext).getSdkNews(BaseGameSDKAppService.userinfo.username, BaseGameSDKAppService.gameid, BaseGameSDKAppService.agentid, new ApiCallback<GetImagesMsgResult>() {
			@Override
			public void OnFailed(Exception e) {
				Logger.msg("getImageMsg OnFailed : " + e.getMessage());
				if(newsListener != null){
					activity.runOnUiThread(() -> newsListener.showNewsError(e.getMessage()));
				}
			}

			@Override
			public void OnSuccess(GetImagesMsgResult result) {
				if (result==null||!result.isSuccess()){
					Logger.msg("getImageMsg 回傳空值 無法解析數據");
					if(newsListener != null){
						String errorMsg = result == null ? "无法解析api数据" : result.msg;
						activity.runOnUiThread(() -> newsListener.showNewsError(errorMsg));
					}
					return;
				}
				GetImagesMsgObj data = result.data;
				if (data==null||data.news==null){
					Logger.msg("getImageMsg 回傳空值 無法解析數據");
					if (newsListener!=null){
						activity.runOnUiThread(() -> newsListener.showNewsError("无法解析api数据"));
					}
					return;
				}
				// The list is cached before the empty check, so an empty reply also clears
				// previously cached news.
				BaseGameSDKAppService.news = data.news;
				if(data.news.isEmpty()){
					if(newsListener != null){
						activity.runOnUiThread(() -> newsListener.showNewsError("目前没有最新信息"));
					}
					return;
				}
				showNewsAtIndex(0, newsListener, false);
			}
		});
	}

	/**
	 * Walks BaseGameSDKAppService.news from index, recursively skipping items marked shown today
	 * or expired. The next dialog opens only when the current one is closed. Closing a
	 * default-news dialog ends the sequence at once; otherwise the walk continues at index + 1.
	 * Running past the end reports showNewsFinished, including when every item was skipped.
	 */
	private void showNewsAtIndex(int index, OnShowNewsListener listener, boolean started){
		if(index >= BaseGameSDKAppService.news.size()){
			if(listener != null){
				activity.runOnUiThread(() -> listener.showNewsFinished());
			}
			return;
		}
		NewsObj news = BaseGameSDKAppService.news.get(index);
		if(AppUtils.isNewsShown(acontext, news.id)){
			Log.d(TAG, "news.id = " + news.id + "已設定今日不再顯示");
			showNewsAtIndex(index + 1, listener, started);
			return;
		}
		if(AppUtils.isExpired(news.time_left)){
			showNewsAtIndex(index + 1, listener, started);
			return;
		}
		NewsDialog newsDialog = new NewsDialog(acontext, news, new NewsDialog.NewsCloseListener() {
			@Override
			public void onClose(NewsDialog dialog) {
				// The dialog is dismissed before the next one is created, so at most one news
				// dialog from this sequence is open.
				dialog.dismiss();

				if(dialog.defaultNews){
					if(listener != null){
						activity.runOnUiThread(() -> listener.showNewsFinished());
					}
				}else{
					showNewsAtIndex(index + 1, listener, true);
				}
			}
		});
		newsDialog.show();
		// showNewsStart fires once per showNewsEvent call, with its first dialog. Example: with [A
		// shown today, B, C expired], B appears at index 1 with the start callback, then closing B
		// skips C and reports finished.
		if(listener != null && !started){
			activity.runOnUiThread(() -> listener.showNewsStart());
		}
	}
}
