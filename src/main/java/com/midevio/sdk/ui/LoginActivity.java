/*
 * Shows a translucent login screen whose three tabs (account, phone, register) send typed or saved
 * credentials to doLogin, which posts them with ApiClient.login and routes the reply. A successful
 * reply stores the credentials in UserDatabase and writes session values into static fields of
 * BaseGameSDKAppService. It may then run a real-name check through AuthDialog before
 * notifyLoginSuccess hands loginCallback to the static loginListener and closes the screen.
 * Failures go to loginListener.loginError, and each stage is also reported to the optional static
 * loginEventListener. At start-up the last saved user is read on a background thread and may be
 * logged in automatically.
 */
package com.midevio.sdk.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.R;
import com.midevio.sdk.db.UserDatabase;
import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.DeviceMsg;
import com.midevio.sdk.domain.LoginErrorMsg;
import com.midevio.sdk.domain.LoginEventType;
import com.midevio.sdk.domain.LogincallBack;
import com.midevio.sdk.domain.OnLoginEventListener;
import com.midevio.sdk.domain.OnLoginListener;
import com.midevio.sdk.domain.PermissionListener;
import com.midevio.sdk.domain.ResultCode;
import com.midevio.sdk.domain.WancmsUserInfo;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.DialogUtil;
import com.midevio.sdk.util.LocalStore;
import com.midevio.sdk.util.Logger;
import com.midevio.sdk.util.MResource;
import com.midevio.sdk.util.ResponseCodec;
import com.midevio.sdk.util.StringUtils;
import com.midevio.sdk.view.AuthDialog;
import com.midevio.sdk.view.LoadingDialog;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    /**
     * Collects the login result piece by piece (time, sign, username, real-name type) across
     * doLogin and the identity check; notifyLoginSuccess hands this object to loginListener.
     */
    public LogincallBack loginCallback = new LogincallBack();
    public ViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * Indexed by tab position alongside fragments, so both must keep the same order and length.
     */
    public String[] tabTitles;
    public com.midevio.sdk.view.AccountLoginFragment accountFragment;
    public com.midevio.sdk.view.PhoneLoginFragment phoneFragment;
    public com.midevio.sdk.view.RegisterFragment registerFragment;
    public com.midevio.sdk.view.HelperFragment helperFragment;
    /**
     * Static so the caller can set them before starting this activity; loginEventListener is
     * null-checked at every use, while loginListener is called directly.
     */
    public static OnLoginListener loginListener;
    public static OnLoginEventListener loginEventListener;
    public LoadingDialog loadingDialog;
    /**
     * Filled in initViews and read by LoginPagerAdapter and by the cached-login task, which
     * searches it for the account fragment.
     */
    public List<Fragment> fragments = new ArrayList<>();
    /**
     * Rebuilt by each doLogin call; on success it becomes BaseGameSDKAppService.userinfo.
     */
    public WancmsUserInfo userInfo;

    /**
     * Callback the tab fragments use to hand submitted credentials back; each onSubmit wired up in
     * initViews goes to doLogin.
     */
    public interface LoginFormListener {
        void onSubmit(String account, String password);
        void onError(Exception e);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window is created with the transparent
        // style.
        setTheme(R.style.TransparentTheme);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.black_translucent_80))
        );
        getWindow().setDimAmount(0.5f);
        // Device data must exist before any doLogin, which reads imeil and deviceinfo from it.
        BaseGameSDKAppService.dm = new DeviceMsg();
        Logger.msg("已获取所有权限");
        setContentView(MResource.getIdByName(this, "layout", "wancms_activity_login"));
        initViews();
        // Runs after initViews because its posted task scans fragments and moves viewPager; that
        // task can only run on the main thread after onCreate returns, so the isCloseQuick check
        // below still sees the flag before the task may reset it.
        checkCachedLogin();
        // The runtime permission request is skipped while isCloseQuick is set.
        if (!BaseGameSDKAppService.isCloseQuick) checkPermissions();
        Changelanguage();
        if (loginEventListener != null) {
            loginEventListener.onLoginEvent("登入視圖已顯示", "-99", "", LoginEventType.LOGIN_VIEW_SHOW);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void initViews() {
        viewPager = findViewById(MResource.getIdByName(this, "id", "viewPager"));
        tabLayout = findViewById(MResource.getIdByName(this, "id", "tabLayout"));

        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_main_color));
        tabLayout.setTabIndicatorFullWidth(false);

        accountFragment = new com.midevio.sdk.view.AccountLoginFragment();
        accountFragment.setLoginFormListener(new LoginFormListener() {
            @Override
            public void onSubmit(String username, String password) {
                doLogin(username, password);
            }
            // Errors from the account tab are dropped; the phone and register tabs below report
            // theirs as code -8.
            @Override
            public void onError(Exception e) {
            }
        });

        helperFragment = new com.midevio.sdk.view.HelperFragment();

        phoneFragment = new com.midevio.sdk.view.PhoneLoginFragment();
        phoneFragment.setLoginFormListener(new LoginFormListener() {
            @Override
            public void onSubmit(String username, String password) {
                doLogin(username, password);
            }
            @Override
            public void onError(Exception exception) {
                // Errors from the phone tab reach the caller as a LoginErrorMsg with code -8 and
                // the exception text.
                LoginErrorMsg errorMsg = new LoginErrorMsg(-8, exception.getMessage());
                loginListener.loginError(errorMsg);
                Logger.msg("註冊失败 errorMsg：" + errorMsg.msg);
            }
        });
        phoneFragment.setLoginEventListener(loginEventListener);

        registerFragment = new com.midevio.sdk.view.RegisterFragment();
        registerFragment.setLoginFormListener(new LoginFormListener() {
            @Override
            public void onSubmit(String username, String password) {
                doLogin(username, password);
            }
            @Override
            public void onError(Exception exception) {
                LoginErrorMsg errorMsg = new LoginErrorMsg(-8, exception.getMessage());
                loginListener.loginError(errorMsg);
                Logger.msg("註冊失败 errorMsg：" + errorMsg.msg);
            }
        });
        registerFragment.setLoginEventListener(loginEventListener);
        // Requests a server-generated account each time the views are built, so the register tab
        // can be prefilled.
        autoRegister();

        // The order added here fixes the tab order and must match tabTitles below.
        fragments.add(accountFragment);
        fragments.add(phoneFragment);
        fragments.add(registerFragment);

        tabTitles = new String[] {
                getString(MResource.getIdByName(this, "string", "login_order")),
                getString(MResource.getIdByName(this, "string", "login_phone")),
                getString(MResource.getIdByName(this, "string", "login_register"))
        };
        LoginPagerAdapter adapter = new LoginPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
        // Starts on the account tab.
        viewPager.setCurrentItem(0);
    }

    public void autoRegister() {
        // Code 1 prefills registerFragment; any other code is ignored, and a null result or a
        // failure is only logged.
        ApiClient.getInstance(this).oneKeyRegister(new ApiCallback<ResultCode>() {
            @Override
            public void OnSuccess(ResultCode resultCode) {
                // Exceptions from dismissing the loading dialog are caught so the prefill below
                // still runs.
                try {
                    DialogUtil.dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resultCode != null) {
                    if (resultCode.code == 1) {
                        // Generated password in the range 100000..999999999
                        int password = new SecureRandom().nextInt(999900000) + 100000;
                        // The password is sent as a decimal string; for example nextInt returning
                        // 0 gives "100000".
                        registerFragment.setAccount(resultCode.username, password + "");
                    }
                } else {
                    Logger.msg("UserOneKeyRegister resultCode == null");
                }
            }
            @Override
            public void OnFailed(Exception exception) {
                Logger.msg("UserOneKeyRegisterk OnFailed：" + exception.getMessage());
            }
        });
    }

    public final void checkCachedLogin() {
        // The database read runs on a single worker thread and its result is posted to the main
        // looper, since views and fragments may only be touched there.
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executorService.execute(() -> {
            try {
                final WancmsUserInfo wancmsUserInfo = UserDatabase.getInstance(LoginActivity.this).getLastUser();
                mainHandler.post(() -> {
                    // Auto-login needs both a saved username and password; a missing row or an
                    // empty field falls to the else branch.
                    if (wancmsUserInfo != null
                            && !TextUtils.isEmpty(wancmsUserInfo.username)
                            && !TextUtils.isEmpty(wancmsUserInfo.password)) {
                        Logger.msg("isShowQuikLogin:" + wancmsUserInfo.toString());
                        // The caller opts into quick login with the isShowQuikLogin extra; if
                        // isCloseQuick is set, the flag is cleared instead, skipping auto-login
                        // this once.
                        if (getIntent().getBooleanExtra("isShowQuikLogin", false)) {
                            if (BaseGameSDKAppService.isCloseQuick) {
                                BaseGameSDKAppService.isCloseQuick = false;
                            } else {
                                doLogin(wancmsUserInfo.username, wancmsUserInfo.password);
                            }
                        }
                        // Whether or not auto-login runs, the saved credentials are copied into
                        // the account tab.
                        for (Fragment fragment : fragments) {
                            if (fragment instanceof com.midevio.sdk.view.AccountLoginFragment) {
                                ((com.midevio.sdk.view.AccountLoginFragment) fragment).setAccount(
                                        wancmsUserInfo.username,
                                        wancmsUserInfo.password
                                );
                                break;
                            }
                        }
                    } else {
                        viewPager.setCurrentItem(3);
                    }
                });
            } catch (Exception e) {
                // Database errors are only logged; the screen stays on its current tab.
                Logger.msg("获取Sqilite错误:" + e.getMessage());
                e.printStackTrace();
            }
        });
        // shutdown lets the already queued read finish and then ends the worker thread, since this
        // executor is used once.
        executorService.shutdown();
    }

    public class LoginPagerAdapter extends FragmentPagerAdapter {
        public LoginPagerAdapter(@NonNull FragmentManager fragmentManager) {
            // Only the visible page is resumed; the other pages stay at STARTED.
            super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            // The page count follows fragments, which holds three entries after initViews.
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Expects tabTitles to have an entry for every fragment position.
            return tabTitles[position];
        }
    }

    /**
     * Requests through the base class's requestRunPermission; both results are ignored, so login
     * continues either way.
     */
    public final void checkPermissions() {
        Logger.msg("权限检查");
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECEIVE_SMS,
        };
        requestRunPermission(permissions, new PermissionListener() {
            @Override
            public void onGranted() {
            }
            @Override
            public void onDenied(List<String> deniedPermission) {
            }
        });
    }

    public final void doLogin(String username, String password) {
        userInfo = new WancmsUserInfo();
        // A stored "imei" value from LocalStore takes precedence; the device value from
        // BaseGameSDKAppService.dm is used only when the stored one equals "".
        userInfo.imeil = LocalStore.getInstance(this).getString("imei").equals("")
                ? BaseGameSDKAppService.dm.imeil
                : LocalStore.getInstance(this).getString("imei");
        userInfo.deviceinfo = BaseGameSDKAppService.dm.deviceinfo;
        userInfo.agent = BaseGameSDKAppService.agentid;
        userInfo.username = username;
        userInfo.password = password;

        // The user cannot dismiss this dialog; it is closed when a reply arrives for a live
        // activity or when the request fails.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        // The request body is built by userInfo.buildJson and sent as a string.
        JSONObject jsonObject = userInfo.buildJson(this);

        if (loginEventListener != null) {
            loginEventListener.onLoginEvent("开始登录", "-99", username, LoginEventType.LOGIN_START);
        }
        ApiClient.getInstance(this).login(jsonObject.toString(), new ApiCallback<ResultCode>() {
            @Override
            public void OnSuccess(ResultCode resultCode) {
                // A reply may arrive after the activity was destroyed; then only a failure event
                // is sent and no dialog or state is touched.
                if (LoginActivity.this.isDestroyed()) {
                    if (loginEventListener != null) {
                        loginEventListener.onLoginEvent("登入页已被销毁，无法完成操作", "-99", username, LoginEventType.LOGIN_FAILED);
                    }
                    return;
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Code -100 opens a non-cancelable UrlDialog with qdurl and reports a failure
                // event, but loginListener is not called and the screen stays open.
                if (resultCode != null && resultCode.code == -100) {
                    UrlDialog dialog = new UrlDialog(LoginActivity.this, resultCode.qdurl);
                    dialog.show();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    if (loginEventListener != null) {
                        loginEventListener.onLoginEvent("登录失败 ：" + resultCode.msg, resultCode.code+"", username, LoginEventType.LOGIN_FAILED);
                    }
                } else if (resultCode != null && resultCode.code == 1) {
                    // Deleting before saving keeps one saved entry per username; the password
                    // stored is the server's resultCode.password, not the one typed.
                    if (UserDatabase.getInstance(LoginActivity.this).contains(resultCode.username)) {
                        UserDatabase.getInstance(LoginActivity.this).delete(resultCode.username);
                    }
                    UserDatabase.getInstance(LoginActivity.this).save(resultCode.username, resultCode.password);

                    // The request data becomes the session user, with the username replaced by the
                    // one the server returned.
                    BaseGameSDKAppService.userinfo = userInfo;
                    BaseGameSDKAppService.userinfo.username = resultCode.username;
                    BaseGameSDKAppService.serverid = resultCode.severid;
                    // nrz and frz arrive as strings, and Integer.valueOf throws
                    // NumberFormatException if either one is not numeric.
                    BaseGameSDKAppService.RealNameType = Integer.valueOf(resultCode.nrz);
                    BaseGameSDKAppService.RealNameDialogType = Integer.valueOf(resultCode.frz);
                    loginCallback.logintime = resultCode.logintime;
                    loginCallback.sign = resultCode.sign;
                    loginCallback.username = resultCode.username;
                    loginCallback.RealNameType = BaseGameSDKAppService.RealNameType;
                    // lmit is copied into timeend here only when nrz is "2"; a successful identity
                    // check below also sets it.
                    if (resultCode.nrz.equals("2")) {
                        BaseGameSDKAppService.timeend = Double.valueOf(resultCode.lmit);
                    }
                    // nrz "0" with rz "1" holds success back behind the real-name dialog; every
                    // other combination completes the login at once.
                    if (resultCode.nrz.equals("0") && resultCode.rz.equals("1")) {
                        final AuthDialog auth_dialog = new AuthDialog(LoginActivity.this);
                        auth_dialog.setCanceledOnTouchOutside(false);
                        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's text fields take
                        // keyboard input.
                        auth_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        auth_dialog.setView(new EditText(LoginActivity.this));
                        auth_dialog.setCancelable(false);
                        auth_dialog.show();
                        auth_dialog.setAuthListener(new AuthDialog.AuthListener() {
                            @Override
                            public void onSkip() {
                                // Skipping closes the dialog and completes the login without
                                // identity data.
                                if (auth_dialog != null && auth_dialog.isShowing()) {
                                    auth_dialog.dismiss();
                                }
                                notifyLoginSuccess();
                            }

                            @Override
                            public void onSubmit(final String name, String identify) {
                                // An empty name or ID only shows a toast and leaves the dialog
                                // open for another try.
                                if (name.equals("")) {
                                    Toast.makeText(LoginActivity.this, getText(MResource.getIdByName(LoginActivity.this, "string", "toast_auth_name_null")), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (identify.equals("")) {
                                    Toast.makeText(LoginActivity.this, getText(MResource.getIdByName(LoginActivity.this, "string", "toast_auth_id_null")), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Keys: i is the session username, r the entered name, id the ID
                                // number and g the game id; a JSONException is only printed, so a
                                // failed put still sends the partial object.
                                JSONObject authObject = new JSONObject();
                                try {
                                    authObject.put("i", BaseGameSDKAppService.userinfo.username);
                                    authObject.put("r", name);
                                    authObject.put("id", identify);
                                    authObject.put("g", BaseGameSDKAppService.gameid);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ApiClient.getInstance(LoginActivity.this).verifyIdentity(authObject.toString(), new ApiCallback<ResultCode>() {
                                    @Override
                                    public void OnSuccess(ResultCode resultCode) {
                                        if (resultCode != null) {
                                            // On code 1 the returned real-name values replace
                                            // those set at login and the login completes; other
                                            // codes show resultCode.data in a toast and leave the
                                            // dialog open.
                                            if (resultCode.code == 1) {
                                                BaseGameSDKAppService.RealNameType = Integer.valueOf(resultCode.nrz);
                                                loginCallback.RealNameType = BaseGameSDKAppService.RealNameType;
                                                BaseGameSDKAppService.RealNameDialogType = Integer.valueOf(resultCode.frz);
                                                BaseGameSDKAppService.timeend = Double.valueOf(resultCode.lmit);
                                                notifyLoginSuccess();
                                            } else {
                                                Toast.makeText(LoginActivity.this, resultCode.data + "", Toast.LENGTH_SHORT).show();
                                                Logger.msg("identify error = resultCode.code:" + resultCode.code
                                                        + "/ resultCode.data: " + resultCode.data);
                                                if (loginEventListener != null) {
                                                    loginEventListener.onLoginEvent("登录失败(identify)：" + resultCode.data, resultCode.code+"", name, LoginEventType.LOGIN_FAILED);
                                                }
                                            }
                                        } else {
                                            Logger.msg("identify resultCode == null");
                                            if (loginEventListener != null) {
                                                loginEventListener.onLoginEvent("登录失败(identify)：resultCode == null", "-99", name, LoginEventType.LOGIN_FAILED);
                                            }
                                        }
                                    }
                                    @Override
                                    public void OnFailed(Exception exception) {
                                        Logger.msg("identify OnFailed : " + exception.getMessage());
                                        if (loginEventListener != null) {
                                            loginEventListener.onLoginEvent("登录失败(identify)：" + exception.getMessage(), "-99", name, LoginEventType.LOGIN_FAILED);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        notifyLoginSuccess();
                    }
                } else {
                    // The server's code and msg are used only when msg is non-empty; for example
                    // code 5 with an empty msg reports code 0 with the localized
                    // toast_request_error text.
                    int code = 0;
                    String msg = "";
                    if (resultCode != null && !StringUtils.isEmpty(resultCode.msg)) {
                        code = resultCode.code;
                        msg = resultCode.msg;
                    } else {
                        msg = LoginActivity.this.getText(MResource.getIdByName(LoginActivity.this, "string", "toast_request_error")).toString();
                    }
                    LoginErrorMsg errorMsg = new LoginErrorMsg(code, msg);
                    loginListener.loginError(errorMsg);
                    Logger.msg("登录失败 errorMsg：" + errorMsg.msg);
                    if (loginEventListener != null) {
                        loginEventListener.onLoginEvent("登录失败：" + msg, code+"", username, LoginEventType.LOGIN_FAILED);
                    }
                }
            }
            @Override
            public void OnFailed(Exception exception) {
                // Transport failures always report code 0, with the exception message or the same
                // fallback text.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                String msg = "";
                if (exception != null && !StringUtils.isEmpty(exception.getMessage())) {
                    msg = exception.getMessage();
                } else {
                    msg = LoginActivity.this.getText(MResource.getIdByName(LoginActivity.this, "string", "toast_request_error")).toString();
                }
                LoginErrorMsg errorMsg = new LoginErrorMsg(0, msg);
                loginListener.loginError(errorMsg);
                Logger.msg("登录失败 errorMsg：" + errorMsg.msg);
                if (loginEventListener != null) {
                    loginEventListener.onLoginEvent("登录失败：" + msg, "0", username, LoginEventType.LOGIN_FAILED);
                }
            }
        });
    }

    /**
     * Must run after loginCallback is filled; it marks the session logged in, notifies
     * BaseGameSDKAppService through a login_success extra, hands loginCallback to loginListener
     * and closes this screen.
     */
    public final void notifyLoginSuccess() {
        if (loginEventListener != null) {
            loginEventListener.onLoginEvent("登录成功", "-99", loginCallback.username, LoginEventType.LOGIN_SUCCESS);
        }
        BaseGameSDKAppService.isLogin = true;
        Intent i = new Intent(LoginActivity.this, BaseGameSDKAppService.class);
        i.putExtra("login_success", "login_success");
        startService(i);
        loginListener.loginSuccess(loginCallback);
        finish();
    }

    /**
     * The back key does nothing, so it cannot close this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroy() {
        // Reported on every destroy, including the finish after a successful login.
        if (loginEventListener != null) {
            loginEventListener.onLoginEvent("登录界面已隐藏", "-99", "", LoginEventType.LOGIN_VIEW_DISMISSED);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Encoded credentials returned by the launched activity
        if (requestCode == 9629 && resultCode == 9629) {
            // The launched activity must return an Intent carrying "u" and "p"; both are decoded
            // before doLogin.
            String username = ResponseCodec.decode(data.getStringExtra("u"));
            String password = ResponseCodec.decode(data.getStringExtra("p"));
            doLogin(username, password);
        }
    }
}
