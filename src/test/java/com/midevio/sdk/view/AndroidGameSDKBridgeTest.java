/*
 * Drives the bridge's page-facing methods as a web page would and reads back what the bridge tells
 * the page. The WebView built in setUp stores every script instead of running it, so each answer
 * is found by parsing the latest H5GameSDK_Android_Callback script for a callback id. call runs a
 * method on its own Looper thread and then drains the main Looper. answer builds on call: it picks
 * an id, calls, and waits until the reply script appears. The tests cover the page's calls before
 * and after login, custom events, logout through the float panel, destruction, and
 * BaseGameSDKWebView's loading, navigation rules and hooks.
 */
package com.midevio.sdk.view;

import static com.midevio.sdk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.BaseGameSDKManager;
import com.midevio.sdk.BaseGameSDKManagerTest;
import com.midevio.sdk.R;
import com.midevio.sdk.TestSupport;
import com.midevio.sdk.domain.LogincallBack;
import com.midevio.sdk.domain.LogoutcallBack;
import com.midevio.sdk.domain.PaymentErrorMsg;
import com.midevio.sdk.floatwindow.FloatView;
import com.midevio.sdk.ui.LoginActivity;
import com.midevio.sdk.ui.NewsDialog;
import com.midevio.sdk.ui.SignOutDialog;
import com.midevio.sdk.util.AppUtils;
import com.midevio.standin.ApiServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

@RunWith(RobolectricTestRunner.class)
public class AndroidGameSDKBridgeTest {
    ApiServerStandIn server;
    Activity game;
    /**
     * Every script passed to evaluateJavascript, in order; JUnit makes a new instance per test, so
     * each test starts with an empty list.
     */
    final List<String> js = new ArrayList<>();
    AndroidGameSDKBridge bridge;
    /**
     * The localized text that every refused call before login must carry as its error.
     */
    String loginFirst;

    @Before
    public void setUp() {
        server = TestSupport.server();
        game = BaseGameSDKManagerTest.startedGame();
        // The override neither runs the script nor calls the callback, so the bridge can never get
        // a value back from the page.
        WebView page = new WebView(game) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> cb) {
                js.add(script);
            }
        };
        bridge = new AndroidGameSDKBridge(game, page);
        loginFirst = game.getString(R.string.demo_login_first);
    }

    /** Calls a bridge method the way a page does: on the bridge's own Looper thread, then lets the UI thread run. */
    static void call(BiConsumer<String, String> method, String params, String id) throws Exception {
        // A fresh thread with its own Looper stands in for the thread a page call arrives on, so a
        // Handler made there has a Looper to use instead of throwing.
        Thread t = new Thread(() -> {
            Looper.prepare();
            method.accept(params, id);
        });
        t.start();
        // Joining first means anything the method posted to the main Looper is already queued
        // before idle drains it.
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest answer to callback id through window.H5GameSDK_Android_Callback, or null. */
    static JsonObject reply(List<String> js, String id) {
        // For id "cb0" the prefix is `window.H5GameSDK_Android_Callback("cb0", `; cutting that and
        // the last two characters, the closing ");", from `...("cb0", {"success":true});` leaves
        // `{"success":true}`.
        String head = "window.H5GameSDK_Android_Callback(\"" + id + "\", ";
        JsonObject r = null;
        // Iterates over a copy because the bridge may add scripts from other threads while
        // waitUntil polls; later matches overwrite earlier ones, so the newest reply wins.
        for (String s : new ArrayList<>(js)) {
            if (s.startsWith(head)) {
                r = JsonParser.parseString(s.substring(head.length(), s.length() - 2)).getAsJsonObject();
            }
        }
        return r;
    }

    JsonObject answer(BiConsumer<String, String> method, String params) throws Exception {
        // The id stays unique within a test because each answer waits for a reply, and that reply
        // grows js: with js empty the first id is "cb0", and the next is at least "cb1".
        String id = "cb" + js.size();
        call(method, params, id);
        // The reply can be evaluated after call returns, for example after a server round trip, so
        // the test polls for it.
        waitUntil(() -> reply(js, id) != null);
        return reply(js, id);
    }

    @Test
    public void eachMethodAnswersThePageBeforeLogin() throws Exception {
        AndroidGameSDKBridge.JavascriptBridge p = bridge.getJSBridge();
        // Before any login the status call still succeeds, reporting isLoggedIn false.
        assertEquals("{\"success\":true,\"data\":{\"isLoggedIn\":false}}", answer(p::checkLoginStatus, "{}").toString());
        assertEquals("{\"sdkType\":\"JS\",\"serverType\":\"apiserverlist.php\",\"gameId\":\"2001\",\"appId\":\"1001\"}",
                answer(p::getSDKInfo, "{}").get("data").toString());
        assertTrue(answer(p::restartService, "{}").get("success").getAsBoolean());
        // Each of these six calls needs a login: it answers success false, with loginFirst as the
        // error.
        for (BiConsumer<String, String> m : List.<BiConsumer<String, String>>of(p::showPay, p::setRoleData,
                p::showFloatViewForce, p::hideFloatViewForce, p::showNewsEvent, p::recycle)) {
            JsonObject r = answer(m, "{}");
            assertFalse(r.get("success").getAsBoolean());
            assertEquals(loginFirst, r.get("error").getAsString());
        }
        // The sign-out dialog needs no login, and the answer comes together with a SignOutDialog
        // being shown.
        assertTrue(answer(p::showSignOutDialog, "{}").get("success").getAsBoolean());
        assertTrue(ShadowDialog.getLatestDialog() instanceof SignOutDialog);
        // The custom event's answer echoes the eventType the page sent.
        assertEquals("x", answer(p::H5CustomEvent, "{\"eventType\":\"x\",\"eventData\":{}}").get("eventType").getAsString());
        assertTrue(answer(p::h5PreviousPage, "{}").get("success").getAsBoolean());
        // Params that are not JSON give a failed answer instead of an exception.
        assertFalse(answer(p::H5CustomEvent, "not json").get("success").getAsBoolean());
    }

    @Test
    public void afterLoginRolePayNewsFloatAndRecycleAnswerThePage() throws Exception {
        BaseGameSDKManagerTest.logIn(game, server, "webgamer");
        AndroidGameSDKBridge.JavascriptBridge p = bridge.getJSBridge();
        JsonObject r = answer(p::setRoleData,
                "{\"roleId\":\"r9\",\"roleName\":\"Mage\",\"roleLevel\":\"30\",\"serverId\":\"s2\",\"serverName\":\"Two\",\"ext\":{\"vip\":3}}");
        // The page is answered with the completion message, while the upload itself is checked
        // separately below.
        assertEquals(game.getString(R.string.demo_set_role_completed), r.get("message").getAsString());
        // The server may receive the role after the page is answered, so the test waits for it.
        waitUntil(() -> !server.roles("webgamer").isEmpty());
        Map<String, String> role = server.roles("webgamer").get(0);
        // the manager's parameters (rolelevel, rolename, serverId, roleid, severname) go out as c d e f x
        assertEquals("30 Mage s2 r9 Two", role.get("c") + " " + role.get("d") + " " + role.get("e") + " "
                + role.get("f") + " " + role.get("x"));

        // "abc" is not a number, so the pay call is refused before any order is made: error
        // demo_pls_input_number, code -1 and money -1.
        r = answer(p::showPay, "{\"roleId\":\"r9\",\"money\":\"abc\",\"serverId\":\"s2\",\"productName\":\"Gems\","
                + "\"productDesc\":\"60\",\"attach\":\"a\"}");
        assertEquals(AppUtils.getStringResource(game, "demo_pls_input_number"), r.get("error").getAsString());
        assertEquals(-1, r.get("code").getAsInt());
        assertEquals(-1, r.get("money").getAsDouble(), 0);

        // The news call answers type "start" and opens a NewsDialog.
        assertEquals("start", answer(p::showNewsEvent, "{}").get("type").getAsString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof NewsDialog);
        BaseGameSDKManager.instance.showFloatView(null); // as after a login, the ball is up
        // Hide and show act directly on FloatView.floatLayout: GONE after hide, VISIBLE after
        // show.
        assertTrue(answer(p::hideFloatViewForce, "{}").get("success").getAsBoolean());
        assertEquals(View.GONE, FloatView.floatLayout.getVisibility());
        assertTrue(answer(p::showFloatViewForce, "{}").get("success").getAsBoolean());
        assertEquals(View.VISIBLE, FloatView.floatLayout.getVisibility());
        assertEquals("登出成功", answer(p::recycle, "{}").get("message").getAsString());
        assertFalse(server.loggedIn("webgamer"));
    }

    // The page's handler gets the event's JSON text whole: quotes, backslashes and line breaks in it too.
    @Test
    public void customEventReachesThePageAsItsJsonText() {
        JsonObject data = new JsonObject();
        // The text holds a double quote, a backslash, an apostrophe and a newline, each of which
        // must survive being put inside a script.
        data.addProperty("text", "say \"hi\" \\ it's\nover");
        bridge.sendCustomEventToH5("note", data);
        shadowOf(Looper.getMainLooper()).idle();
        String script = js.get(js.size() - 1);
        // The event is passed as a JSON string literal between "Event(" (6 characters, hence + 6)
        // and the first "); ". Gson decodes that literal back to the raw text, which is then
        // parsed as the event object.
        String literal = script.substring(script.indexOf("Event(") + 6, script.indexOf("); "));
        JsonObject event = JsonParser.parseString(new Gson().fromJson(literal, String.class)).getAsJsonObject();
        // JsonObject equality compares the content, so any change to the text made along the way
        // fails here.
        assertEquals(data, event.get("data"));
    }

    @Test
    public void panelLogoutSendsSwitchAccountAndDestroySendsAppWillTerminate() throws Exception {
        BaseGameSDKManagerTest.logIn(game, server, "switcher");
        call(bridge.getJSBridge()::showLogin, "{\"alwaysShow\":true}", "l"); // refused (logged in), keeps alwaysShow
        // onResume hands the bridge's logout listener to FloatView; the one-second idleFor also
        // runs tasks posted with a delay of up to a second.
        bridge.onResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(bridge.onLogoutListener, FloatView.logoutListener);
        LogoutcallBack out = new LogoutcallBack();
        out.username = "switcher";
        // The lambda ignores both arguments and only fires the panel's logoutSuccess on a Looper
        // thread, as a tap in the float panel would.
        call((a, b) -> FloatView.logoutListener.logoutSuccess(out), null, null);
        String event = js.get(js.size() - 1);
        // The switch event carries code -9 and the alwaysShow flag kept from the refused showLogin
        // above.
        assertTrue(event, event.contains("H5GameSDK_Android_Event") && event.contains("\"type\":\"switchAccount\"")
                && event.contains("\"code\":-9") && event.contains("\"alwaysShow\":true"));

        bridge.onDestroy();
        event = js.get(js.size() - 1);
        // The terminate event cannot be cancelled, and it is the last script the page receives.
        assertTrue(event, event.contains("\"type\":\"appWillTerminate\"") && event.contains("\"canCancel\":false"));
        waitUntil(() -> !BaseGameSDKAppService.isLogin); // the destroy's recycle ends within the test
    }

    @Test
    public void resumedWebViewPassesAPanelLogoutAsSwitchAccountAndItsDestroyAsAppWillTerminate() throws Exception {
        BaseGameSDKManagerTest.logIn(game, server, "webswitcher");
        List<String> hooks = new ArrayList<>();
        // This is a real BaseGameSDKWebView, so its scripts are read from Robolectric's shadow
        // instead of from js.
        BaseGameSDKWebView web = new BaseGameSDKWebView(game) {
            public void onGameSDKLogoutSuccess(LogoutcallBack c) {
                hooks.add("logout " + c.username);
            }
        };
        web.onResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LogoutcallBack out = new LogoutcallBack();
        out.username = "webswitcher";
        call((a, b) -> FloatView.logoutListener.logoutSuccess(out), null, null);
        // The web view's own logout hook runs once, with the panel's username.
        assertEquals(List.of("logout webswitcher"), hooks);
        String event = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(event, event.contains("\"type\":\"switchAccount\""));

        // destroy, unlike the bridge's onDestroy above, is also expected to give reason
        // app_destroy.
        web.destroy();
        event = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(event, event.contains("\"type\":\"appWillTerminate\"") && event.contains("\"reason\":\"app_destroy\"")
                && event.contains("\"canCancel\":false"));
        waitUntil(() -> !BaseGameSDKAppService.isLogin); // the destroy's recycle ends within the test
    }

    @Test
    public void webViewLoadsTheGamePageAndItsHooksFire() throws Exception {
        List<String> hooks = new ArrayList<>();
        BaseGameSDKWebView web = new BaseGameSDKWebView(game) {
            public void onH5PageLoaded(String url) {
                hooks.add("loaded " + url);
            }

            public void onSetRoleDataComplete(boolean ok) {
                hooks.add("role " + ok);
            }

            public void onPaymentError(PaymentErrorMsg e) {
                hooks.add("pay " + e.code);
            }

            public void onLoginSuccess(LogincallBack c) {
                hooks.add("login " + c.username);
            }
        };
        String url = server.baseUrl() + "/game/index.html";
        // The shadow must be armed before loading, so that the load fires the client's page-start
        // and page-finish callbacks and onH5PageLoaded runs.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadGameUrl(url);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The bridge stays with the game's site: no plain-HTTP parts in a secure page, no other host's page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false lets the WebView follow a link on the game's own host; true blocks a page on any
        // other host.
        assertFalse(client.shouldOverrideUrlLoading(web, server.baseUrl() + "/game/level2.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://elsewhere.example/game/index.html"));
        // The web view registers its bridge under the name "AndroidGameSDK", the object a page
        // calls.
        AndroidGameSDKBridge.JavascriptBridge p = (AndroidGameSDKBridge.JavascriptBridge) shadowOf(web).getJavascriptInterface("AndroidGameSDK");
        // Empty params fail both calls, which the hooks record as "role false" and "pay -1".
        call(p::setRoleData, "{}", "1");
        call(p::showPay, "{}", "2");
        call(p::showLogin, "{}", "3");
        LogincallBack cb = new LogincallBack();
        cb.username = "hooked";
        // The showLogin call with id 3 leaves a listener on LoginActivity, and a login success
        // through it reaches both the hook and the page.
        call((a, b) -> LoginActivity.loginListener.loginSuccess(cb), null, null);
        // The hooks fire in the order the steps ran: load, role, pay, login.
        assertEquals(List.of("loaded " + url, "role false", "pay -1", "login hooked"), hooks);
        String login = shadowOf(web).getLastEvaluatedJavascript(); // the page's answer to showLogin (id 3)
        assertTrue(login, login.startsWith("window.H5GameSDK_Android_Callback(\"3\", {\"success\":true,\"data\":{\"username\":\"hooked\""));
    }
}
