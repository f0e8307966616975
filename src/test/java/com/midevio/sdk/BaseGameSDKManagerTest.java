/*
 * Robolectric tests of BaseGameSDKManager against a local test API server started by
 * TestSupport.server. setUp resets the SDK's static singletons and BaseGameSDKAppService fields,
 * starts a plain game activity with the SDK, and waits until settings and contacts have arrived.
 * Each test then drives the manager and checks the server's records, static service fields,
 * started intents and services, toasts and dialogs. Listener callbacks append to got with a suffix
 * from thread(), so assertions cover both the result and that it arrived on the main looper.
 * Network replies post back to the main looper, so waits use waitUntil, which idles that looper
 * between polls.
 */
package com.midevio.sdk;

import static com.midevio.sdk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.DeviceMsg;
import com.midevio.sdk.domain.LoginErrorMsg;
import com.midevio.sdk.domain.LoginEventType;
import com.midevio.sdk.domain.LogincallBack;
import com.midevio.sdk.domain.OnLoginEventListener;
import com.midevio.sdk.domain.OnLoginListener;
import com.midevio.sdk.domain.OnPaymentListener;
import com.midevio.sdk.domain.OnRecycleListener;
import com.midevio.sdk.domain.OnSetRoleListener;
import com.midevio.sdk.domain.OnSignOutDialogListener;
import com.midevio.sdk.domain.PaymentCallbackInfo;
import com.midevio.sdk.domain.PaymentErrorMsg;
import com.midevio.sdk.domain.ResultCode;
import com.midevio.sdk.domain.SDKSettingObj;
import com.midevio.sdk.domain.WancmsUserInfo;
import com.midevio.sdk.floatwindow.FloatView;
import com.midevio.sdk.sideview.HomePanel;
import com.midevio.sdk.ui.CurrencyDialog;
import com.midevio.sdk.ui.LoginActivity;
import com.midevio.sdk.ui.SignOutDialog;
import com.midevio.sdk.ui.StopDialog;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.AppUtils;
import com.midevio.sdk.util.MResource;
import com.midevio.sdk.util.LocalStore;
import com.midevio.standin.ApiServerStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaseGameSDKManagerTest {
    /**
     * Account name used for logIn and for checking the server's records.
     */
    static final String USER = "gamer";
    ApiServerStandIn server;
    Activity game;
    BaseGameSDKManager sdk;
    final List<String> got = new ArrayList<>();

    /** A game activity that started the SDK, which has its settings and contacts from the stand-in. */
    public static Activity startedGame() {
        // The client, manager, float ball and panel are static singletons, so without nulling them
        // getInstance would hand back the previous test's objects.
        ApiClient.instance = null;
        BaseGameSDKManager.instance = null;
        FloatView.instance = null;
        HomePanel.instance = null;
        BaseGameSDKAppService.isopenfloat = true;
        BaseGameSDKAppService.isLogin = false;
        BaseGameSDKAppService.exchangeObj = null;
        // Emptied, like service_qq below, so the wait further down only passes once the new SDK
        // has fetched fresh values.
        BaseGameSDKAppService.logo_img = BaseGameSDKAppService.signout_logo = "";
        BaseGameSDKAppService.service_qq = null;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BaseGameSDKManager.getInstance(game);
        // Settings (logo) and contacts (service_qq) are separate requests, so the wait needs both.
        waitUntil(() -> BaseGameSDKAppService.service_qq != null && !BaseGameSDKAppService.logo_img.isEmpty());
        return game;
    }

    /** What a login leaves behind: the user logged in on the stand-in and in the SDK's state. */
    public static void logIn(Activity game, ApiServerStandIn server, String user) {
        server.addAccount(user, "secret1", true);
        // Builds the login data by hand instead of going through LoginActivity, giving a logged-in
        // state without any screen.
        WancmsUserInfo info = new WancmsUserInfo();
        info.username = user;
        info.password = "secret1";
        info.trumpetusername = "";
        BaseGameSDKAppService.dm = new DeviceMsg();
        // The reply is ignored; completion is detected by polling the server's login record below.
        ApiClient.getInstance(game).login(info.buildJson(game).toString(), ignore());
        waitUntil(() -> server.loggedIn(user));
        // The SDK's static login state is set here, after the server confirms the login.
        BaseGameSDKAppService.userinfo = info;
        BaseGameSDKAppService.isLogin = true;
    }

    /**
     * A no-op callback for calls whose outcome the test checks some other way.
     */
    static <T> ApiCallback<T> ignore() {
        return new ApiCallback<T>() {
            public void OnSuccess(T r) {
            }

            public void OnFailed(Exception e) {
            }
        };
    }

    /**
     * Resolves SDK view ids by name, the same way the SDK's own views do.
     */
    int id(String name) {
        return MResource.getIdByName(game, "id", name);
    }

    static String thread() {
        // Robolectric runs the test on the main looper, so callbacks invoked directly from the
        // test also report "@ui".
        return Looper.myLooper() == Looper.getMainLooper() ? "@ui" : "@bg";
    }

    @Before
    public void setUp() {
        server = TestSupport.server();
        game = startedGame();
        // getInstance in startedGame stored the manager in this static field.
        sdk = BaseGameSDKManager.instance;
    }

    @Test
    public void startReadsMetaDataStartsTheServiceAndFetchesSettingsAndContact() {
        // The default test locale maps to "en".
        assertEquals("en", BaseGameSDKAppService.language);
        assertEquals(BaseGameSDKAppService.class.getName(),
                shadowOf(game.getApplication()).getNextStartedService().getComponent().getClassName());
        // appid, gameid and agentid come from the app's meta-data, as the test name states.
        assertEquals("1001", BaseGameSDKAppService.appid);
        assertEquals("2001", BaseGameSDKAppService.gameid);
        assertEquals("agent_default", BaseGameSDKAppService.agentid);
        // The base URL comes from the server list that TestSupport.server points the SDK at via a
        // system property.
        assertEquals(server.baseUrl(), ApiClient.getInstance(game).getBaseUrl());
        String b = server.baseUrl();
        // site_host is the base URL with a trailing slash.
        assertEquals(b + "/", BaseGameSDKAppService.site_host);
        assertEquals(b + "/img/logo.png", BaseGameSDKAppService.logo_img);
        assertEquals(b + "/img/round.png", BaseGameSDKAppService.round_img);
        assertEquals(b + "/img/signout.png", BaseGameSDKAppService.signout_logo);
        assertEquals("10000", BaseGameSDKAppService.service_qq);
        assertEquals("400-000-0000", BaseGameSDKAppService.service_tel);
    }

    @Test
    public void languageFollowsTheLocale() {
        // Each row is language, country and expected SDK language: zh_CN gives zh-Hans, zh_TW and
        // zh_HK give zh-Hant, and any other locale (here fr_FR) gives en.
        String[][] cases = {{"zh", "CN", "zh-Hans"}, {"zh", "TW", "zh-Hant"}, {"zh", "HK", "zh-Hant"}, {"fr", "FR", "en"}};
        for (String[] c : cases) {
            Configuration conf = new Configuration();
            conf.setLocale(new Locale(c[0], c[1]));
            // Constructing a manager directly recomputes the static language from the given
            // context's locale.
            new BaseGameSDKManager(game.createConfigurationContext(conf));
            assertEquals(c[2], BaseGameSDKAppService.language);
        }
    }

    @Test
    public void showLoginOverloadsOpenLoginActivityAndListenersGetResultsOnTheUiThread() throws Exception {
        OnLoginListener l = new OnLoginListener() {
            public void loginSuccess(LogincallBack c) {
                got.add("success " + c.username + thread());
            }

            public void loginError(LoginErrorMsg e) {
                got.add("error " + e.code + thread());
            }
        };
        OnLoginEventListener events = (m, code, status, type) -> got.add(type + thread());
        sdk.showLogin(game, l);
        sdk.showLogin(game, false, l);
        sdk.showLogin(game, l, events);
        sdk.showLogin(game, false, l, events);
        // The last two calls pass false, which leaves the static flag false.
        assertFalse(BaseGameSDKAppService.alwaysShowLogin);
        Intent it = null;
        // Each of the four calls started one LoginActivity. After the loop, it holds the last
        // intent, which the login further down is built from.
        for (int i = 0; i < 4; i++) {
            it = shadowOf(game).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
            // Online, quick login is offered.
            assertTrue(it.getBooleanExtra("isShowQuikLogin", false));
        }
        // Called from a background thread. "@ui" in the result shows the listener installed in
        // LoginActivity reposts to the main thread.
        Thread t = new Thread(() -> LoginActivity.loginListener.loginError(new LoginErrorMsg(-8, "x")));
        t.start();
        t.join();
        // The repost only runs while waitUntil idles the main looper.
        waitUntil(() -> got.size() == 1);
        assertEquals("error -8@ui", got.get(0));

        server.addAccount(USER, "secret1", true);
        // The listeners from the last showLogin call, including the event listener, are the ones
        // in effect here.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, it).setup().get();
        // A full login through the activity produces the LOGIN_START and LOGIN_SUCCESS events and
        // sets isLogin.
        login.doLogin(USER, "secret1");
        waitUntil(() -> got.contains("success " + USER + "@ui"));
        assertTrue(got.contains(LoginEventType.LOGIN_START + "@ui"));
        assertTrue(got.contains(LoginEventType.LOGIN_SUCCESS + "@ui"));
        assertTrue(BaseGameSDKAppService.isLogin);
        assertTrue(server.loggedIn(USER));
    }

    @Test
    public void showLoginWithoutNetworkToastsAndOffersNoQuickLogin() {
        offline(true);
        sdk.showLogin(game, null);
        assertEquals(AppUtils.getStringResource(game, "net_error"), ShadowToast.getTextOfLatestToast());
        Intent it = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
        // The default is true, so this also fails if the extra is missing; it has to be present
        // and false.
        assertFalse(it.getBooleanExtra("isShowQuikLogin", true));
    }

    /**
     * The real network info, saved on the first offline call so that offline(false) can restore
     * it.
     */
    NetworkInfo network;

    void offline(boolean off) {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) {
            network = cm.getActiveNetworkInfo();
        }
        // A null active network is how the shadow reports no connectivity.
        shadowOf(cm).setActiveNetworkInfo(off ? null : network);
    }

    OnSetRoleListener roleListener() {
        return new OnSetRoleListener() {
            public void setRoleError(String msg) {
                got.add("error" + thread());
            }

            public void setRoleSuccess() {
                got.add("success" + thread());
            }
        };
    }

    @Test
    public void setRoleDateNeedsLoginAndReachesTheStandIn() throws Exception {
        // Before login the error is reported at once; got is checked with no wait.
        sdk.setRoleDate(game, "10", "Hero", "s1", "r1", "Server 1", new JSONObject(), roleListener());
        assertEquals(List.of("error@ui"), got);
        logIn(game, server, USER);
        sdk.setRoleDate(game, "10", "Hero", "s1", "r1", "Server 1", new JSONObject("{\"vip\":\"3\"}"), roleListener());
        waitUntil(() -> got.size() == 2);
        assertEquals("success@ui", got.get(1));
        // Compares, in order, five fields the server stored for the role against the five values
        // passed to setRoleDate.
        Map<String, String> role = server.roles(USER).get(0);
        assertEquals("10 Hero s1 r1 Server 1", role.get("c") + " " + role.get("d") + " " + role.get("e") + " "
                + role.get("f") + " " + role.get("x"));
        // The extra JSON reaches the server as text containing its key.
        assertTrue(role.get("h").contains("vip"));
        assertEquals("Server 1", BaseGameSDKAppService.servername);
    }

    PaymentErrorMsg payError;

    OnPaymentListener payListener() {
        // Reset so each refusal check sees only its own call's error.
        payError = null;
        return new OnPaymentListener() {
            public void paymentError(PaymentErrorMsg m) {
                payError = m;
            }

            public void paymentSuccess(PaymentCallbackInfo i) {
            }
        };
    }

    void assertPayRefused(String money, String text) {
        sdk.showPay(game, "r1", money, "s1", "Gems", "60 gems", "a", payListener());
        // Refusals are posted to the main looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppUtils.getStringResource(game, text), payError.msg);
        assertEquals(-1, payError.code);
        // A delta of 0 requires money to be exactly -1.
        assertEquals(-1, payError.money, 0);
        // Refusal must come before any screen: no started activity and no dialog since the test
        // began.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void showPayChecksNetworkThenLoginThenAmountBeforeAnyScreen() {
        offline(true);
        // The checks run in this order: network first (even "abc" is refused for network), then
        // login, then amount format.
        assertPayRefused("abc", "net_error");
        offline(false);
        assertPayRefused("abc", "demo_login_first");
        logIn(game, server, USER);
        assertPayRefused("abc", "demo_pls_input_number");
        assertPayRefused("1.2.3", "demo_pls_input_number");
    }

    @Test
    public void showPayFetchesAMissingExchangeListThenOpensTheCurrencyDialog() {
        logIn(game, server, USER);
        // Overrides the exchange reply for this call only. finally restores the default because
        // the server is shared by the later tests in this sandbox.
        server.reply("pay/exchange", "{\"code\":1,\"msg\":\"ok\",\"data\":{}}"); // no currencies, no rates
        try {
            sdk.showPay(game, "r1", "6", "s1", "Gems", "60 gems", "a", payListener());
            waitUntil(() -> payError != null);
        } finally {
            server.reply("pay/exchange", null);
        }
        // An empty exchange list makes showPay fail with code -1. exchangeObj stays null, so the
        // next call fetches again.
        assertEquals(-1, payError.code);
        assertNull(BaseGameSDKAppService.exchangeObj);
        sdk.showPay(game, "r1", "6", "s1", "Gems", "60 gems", "a", payListener());
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CurrencyDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The default server reply has these three currencies.
        assertEquals(List.of("USD", "CNY", "TWD"), BaseGameSDKAppService.exchangeObj.currency);
        assertNull(payError);
    }

    @Test
    public void recycleWithListenerLogsOutHidesTheBallAndStopsTheService() {
        logIn(game, server, USER);
        // Shows the ball so the test can check that recycle hides it.
        sdk.showFloatView(null);
        assertEquals(View.VISIBLE, FloatView.floatLayout.getVisibility());
        sdk.recycle(new OnRecycleListener() {
            public void recycleSuccess() {
                got.add("success" + thread());
            }

            public void recycleError() {
                got.add("error");
            }
        });
        waitUntil(() -> !got.isEmpty());
        assertEquals(List.of("success@ui"), got);
        assertFalse(server.loggedIn(USER));
        assertFalse(BaseGameSDKAppService.isLogin);
        assertEquals(View.GONE, FloatView.floatLayout.getVisibility());
        assertEquals(BaseGameSDKAppService.class.getName(),
                shadowOf(game.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Logout records a logout_time entry that contains the user name.
        assertTrue(LocalStore.getInstance(game).getString("logout_time").contains(USER));
    }

    /**
     * Drains the shadow's queue of started services and returns the last one, skipping the start
     * from setUp.
     */
    Intent lastStartedService() {
        Intent last = null;
        for (Intent i; (i = shadowOf(game.getApplication()).getNextStartedService()) != null; ) {
            last = i;
        }
        return last;
    }

    @Test
    public void restartedServiceFetchesBalanceAndStopsThePlayerOnTimeSyncMinus2() {
        logIn(game, server, USER);
        server.setBalance(USER, 50);
        sdk.ReStartServer();
        // Idles two seconds of looper time so a delayed restart has run before the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent start = lastStartedService();
        // A restart after login carries "login_success" as the value of the login_success extra.
        assertEquals("login_success", start.getStringExtra("login_success"));
        BaseGameSDKAppService.isrunnumber = 0;
        // The service is built from the restart intent, so its loop runs as it would on a device.
        Robolectric.buildService(BaseGameSDKAppService.class, start).create().startCommand(0, 1);
        // ttb picks up the balance of 50 set on the server above.
        waitUntil(() -> BaseGameSDKAppService.ttb == 50);
        server.stopUser(USER);
        // Once the server stops the user, the service sets isreadsend.
        waitUntil(() -> BaseGameSDKAppService.isreadsend);
        BaseGameSDKAppService.timestart = 0; // the loop's next round (within 10 s) syncs the time
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof StopDialog);
        Dialog stop = ShadowDialog.getLatestDialog();
        assertTrue(stop.isShowing());
        // The stop dialog cannot be cancelled, so the player cannot dismiss it.
        assertFalse(shadowOf(stop).isCancelable());
        // isreadsend is cleared once the stop dialog is shown.
        assertFalse(BaseGameSDKAppService.isreadsend);
    }

    @Test
    public void payResultPollingSetsPayResultOnceTheOrderIsPaid() throws Exception {
        logIn(game, server, USER);
        // Creates an order on the server; polling below follows its status.
        ApiClient.getInstance(game).chargePtbBalance(100, "f", "10", "wx", ignore());
        waitUntil(() -> server.newestOrder(USER) != null);
        // PayResult is static and may hold an earlier test's value.
        BaseGameSDKAppService.PayResult = 0;
        // The "payResult" extra selects the service's polling mode.
        Intent poll = new Intent(game, BaseGameSDKAppService.class).putExtra("login_success", "payResult");
        Robolectric.buildService(BaseGameSDKAppService.class, poll).create().startCommand(0, 1);
        // A real sleep, so at least one polling round runs while the order is still unpaid;
        // PayResult must stay 0.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, BaseGameSDKAppService.PayResult);
        server.markPaid(USER);
        waitUntil(() -> BaseGameSDKAppService.PayResult == 1);
        // After the paid status is seen, PaySure is false, so polling has stopped.
        assertFalse(BaseGameSDKAppService.PaySure);

        // a service destroyed while the status isn't 1 stops polling too
        ServiceController<BaseGameSDKAppService> again = Robolectric.buildService(BaseGameSDKAppService.class, poll).create().startCommand(0, 1);
        // PaySure is true while this second polling service runs; destroying it clears the flag.
        waitUntil(() -> BaseGameSDKAppService.PaySure);
        again.destroy();
        assertFalse(BaseGameSDKAppService.PaySure);
    }

    @Test
    public void signOutDialogShowsTheLogoOpensTheGuideAndReportsExitAndCancel() {
        sdk.showSignOutDialog();
        SignOutDialog plain = (SignOutDialog) ShadowDialog.getLatestDialog();
        ImageView logo = plain.findViewById(id("sign_out_img"));
        Object before = logo.getDrawable();
        // Waits until the placeholder drawable is replaced by the loaded logo.
        waitUntil(() -> logo.getDrawable() != null && logo.getDrawable() != before);
        assertEquals(120, logo.getDrawable().getIntrinsicWidth()); // the stand-in image fitted, not the 96 px error image
        plain.findViewById(id("sign_out_gonglue")).performClick();
        Intent guide = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        // The guide button opens site_host in a VIEW intent.
        assertEquals(BaseGameSDKAppService.site_host, guide.getDataString());
        plain.findViewById(id("sign_out_cancle")).performClick();
        // Without a listener, cancel just dismisses the dialog.
        assertFalse(plain.isShowing());

        OnSignOutDialogListener l = new OnSignOutDialogListener() {
            public void onCloseClick(SignOutDialog d) {
                got.add("close");
            }

            public void onExitClick(SignOutDialog d) {
                got.add("exit");
            }
        };
        sdk.showSignOutDialog(l);
        SignOutDialog d = (SignOutDialog) ShadowDialog.getLatestDialog();
        d.findViewById(id("sign_out_gameout")).performClick();
        assertFalse(d.isShowing());
        sdk.showSignOutDialog(l);
        d = (SignOutDialog) ShadowDialog.getLatestDialog();
        d.findViewById(id("sign_out_cancle")).performClick();
        assertFalse(d.isShowing());
        // Each click both calls the listener and dismisses the dialog, in click order: exit, then
        // close.
        assertEquals(List.of("exit", "close"), got);
    }

    @Test
    public void settingsListenerLoginLogoAndApiDomName() {
        // Cleared so the check below proves getSDKSetting sets the static logo itself.
        BaseGameSDKAppService.logo_img = "";
        sdk.getSDKSetting(new ApiCallback<SDKSettingObj>() {
            public void OnSuccess(SDKSettingObj o) {
                // Records the callback's logo and the static one; both must be the server's logo
                // URL.
                got.add(o.logo_img + " " + BaseGameSDKAppService.logo_img);
            }

            public void OnFailed(Exception e) {
                got.add("failed");
            }
        });
        waitUntil(() -> !got.isEmpty());
        String logo = server.baseUrl() + "/img/logo.png";
        assertEquals(logo + " " + logo, got.get(0));

        ImageView v = new ImageView(game);
        v.setLayoutParams(new ViewGroup.LayoutParams(48, 48));
        BaseGameSDKAppService.logo_img = ""; // fetched again, then loaded
        // The view is sized 48 by 48 before loading, and the drawable resource is passed as the
        // second argument.
        sdk.downloadLoginLogoImg(v, R.drawable.wancms_signout);
        waitUntil(() -> v.getDrawable() != null);
        assertEquals(logo, BaseGameSDKAppService.logo_img);
        // The API domain name is a fixed value in this configuration.
        assertEquals("sdk.gamesdk.api", sdk.getApiDomName());
    }
}
