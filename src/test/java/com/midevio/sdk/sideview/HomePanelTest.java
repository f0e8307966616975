/*
 * Robolectric tests that drive the floating-ball home panel against an ApiServerStandIn server,
 * from the panel's summary rows through its sub-pages and dialogs to logout. setUp logs a new user
 * into a game activity and shows the float ball with a logout listener that records the callback.
 * It then taps the ball to open HomePanel and waits until the panel's main data has arrived and
 * the li3 layout is visible. The helpers find views by resource name through MResource and treat
 * the last entry of panel.childViews as the page on top. They poll with waitUntil because server
 * replies arrive asynchronously. Tests read static state such as HomePanel.instance, FloatView and
 * BaseGameSDKAppService flags, so each works on the panel opened in setUp.
 */
package com.midevio.sdk.sideview;

import static com.midevio.sdk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.BaseGameSDKManager;
import com.midevio.sdk.TestSupport;
import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.LogoutErrorMsg;
import com.midevio.sdk.domain.LogoutcallBack;
import com.midevio.sdk.domain.OnLogoutListener;
import com.midevio.sdk.domain.ResultCode;
import com.midevio.sdk.floatwindow.FloatView;
import com.midevio.sdk.floatwindow.FloatViewTest;
import com.midevio.sdk.floatwindow.FloatWebActivity;
import com.midevio.sdk.floatwindow.KeFuWebActivity;
import com.midevio.sdk.ui.LoginActivity;
import com.midevio.sdk.ui.MainPageView;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.AppUtils;
import com.midevio.sdk.util.MResource;
import com.midevio.sdk.util.Md5Util;
import com.midevio.standin.ApiServerStandIn;

import java.util.concurrent.atomic.AtomicBoolean;

import androidx.viewpager.widget.PagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomePanelTest {
    private ApiServerStandIn server;
    private Activity game;
    private String user;
    private HomePanel panel;
    /**
     * Set by the logout listener registered in setUp; it stays null until the SDK reports a
     * successful logout.
     */
    private LogoutcallBack loggedOut;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // The nanoTime suffix makes the user name differ from test to test, so server data tied to
        // another test's user is not picked up here.
        user = "panel" + System.nanoTime();
        game = FloatViewTest.loggedInGame(server, user);
        BaseGameSDKManager.getInstance(game).showFloatView(new OnLogoutListener() {
            @Override
            public void logoutSuccess(LogoutcallBack callBack) {
                loggedOut = callBack;
            }

            @Override
            public void logoutError(LogoutErrorMsg msg) {
            }
        });
        // Tapping the ball opens the panel and sets HomePanel.instance, which is read on the next
        // line.
        FloatView.instance.floatView.performClick();
        panel = HomePanel.instance;
        // The panel loads mainData asynchronously and the tests assert on the text it fills in, so
        // setUp waits for both the data and the visible li3 layout.
        waitUntil(() -> panel.mainData != null && panel.li3Layout.getVisibility() == View.VISIBLE);
    }

    /**
     * Looks a view up by its resource name through MResource, searching only below the given view.
     */
    private <T extends View> T find(View in, String id) {
        return in.findViewById(MResource.getIdByName(game, "id", id));
    }

    private void click(String id) {
        find(HomePanel.rootView, id).performClick();
    }

    /**
     * Pages opened from the panel stack up in childViews, so the last entry is the page on top;
     * with no page open, List.get(-1) throws.
     */
    private LinearLayout page() {
        return panel.childViews.get(panel.childViews.size() - 1);
    }

    /** Waits for the top page's list to hold n rows and returns it. */
    private ListView rows(int n) {
        ListView list = find(page(), "page_list");
        // The adapter fills from a server reply, so the count is polled; waiting for an exact
        // count also checks how many rows came back.
        waitUntil(() -> list.getAdapter().getCount() == n);
        return list;
    }

    /**
     * Adapter items are display strings, so row assertions compare the text a user sees.
     */
    private String row(ListView list, int position) {
        return (String) list.getAdapter().getItem(position);
    }

    private void back() {
        find(page(), "page_back").performClick();
    }

    /**
     * Only the latest toast is compared, so the wait ends only when the newest toast has exactly
     * this text.
     */
    private void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Activities started from the panel are recorded on the application shadow; each call takes
     * the next one off that queue.
     */
    private Intent nextStarted() {
        return shadowOf(game.getApplication()).getNextStartedActivity();
    }

    @Test
    public void showsTheUsersDataAndTopGuidesThenCloses() {
        // The summary values come from the server's replies for the new user: greeting, zero
        // coins, a 10% rebate, its event title and a third guide.
        assertEquals("Hello, " + user, ((TextView) find(HomePanel.rootView, "main_user")).getText().toString());
        assertEquals("Coins:0", ((TextView) find(HomePanel.rootView, "main_ttb")).getText().toString());
        assertEquals("10%", ((TextView) find(HomePanel.rootView, "main_fanli")).getText().toString());
        assertEquals("The stand-in's event", ((TextView) find(HomePanel.rootView, "main_activity")).getText().toString());
        assertEquals("Guide 3", ((TextView) find(HomePanel.rootView, "main_gonglue3")).getText().toString());
        // Closing clears HomePanel.instance and puts the ball's layout back on screen, which the
        // non-null parent confirms.
        click("close");
        assertNull(HomePanel.instance);
        assertNotNull(FloatView.floatLayout.getParent());
    }

    @Test
    public void opensOnAnAddressWithAOneDigitPart() {
        click("close");
        ApiClient.getInstance(game).setBaseUrls(new String[]{server.baseUrl().replace("localhost", "127.0.0.1")});
        FloatView.instance.floatView.performClick();
        assertNotNull(HomePanel.instance);
    }

    @Test
    public void eventRowTappedBeforeTheMainDataOpensNothing() {
        click("close");
        // The panel is reopened without waiting for mainData, so the event row is tapped while the
        // data is still missing and no page may be pushed.
        FloatView.instance.floatView.performClick();
        panel = HomePanel.instance;
        click("mian_re_huodong");
        assertTrue(panel.childViews.isEmpty());
    }

    @Test
    public void accountCentreAndCustomerServiceOpenTheirPages() {
        click("main_coin");
        // main_coin starts FloatWebActivity; building it from that intent loads the account-centre
        // URL into its web view.
        Intent intent = nextStarted();
        ActivityController<FloatWebActivity> centre = Robolectric.buildActivity(FloatWebActivity.class, intent).setup();
        WebView web = centre.get().findViewById(MResource.getIdByName(game, "id", "page_web"));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.baseUrl() + "/appview/User/sdkuser?"));
        // With mainData cleared, destroying the centre must make the panel fetch its data again,
        // which the wait checks.
        panel.mainData = null;
        centre.destroy();
        waitUntil(() -> panel.mainData != null);

        // wancms_re5 opens the customer-service screen, whose QQ field shows the value the server
        // returned.
        click("wancms_re5");
        KeFuWebActivity service = Robolectric.buildActivity(KeFuWebActivity.class, nextStarted()).setup().get();
        assertEquals("QQ: 10000", ((TextView) service.findViewById(MResource.getIdByName(game, "id", "kefu_qq"))).getText().toString());
    }

    @Test
    public void accountCentreAddressIsSignedWithOneQuery() {
        click("main_coin");
        // The address travels as the url extra of the started intent.
        Uri url = Uri.parse(nextStarted().getStringExtra("url"));
        String time = url.getQueryParameter("logintime");
        assertEquals(user, url.getQueryParameter("username"));
        // The sign is the MD5 of one query string of username, app key and logintime in that
        // order; logintime is read back from the URL, so the check does not depend on the clock.
        assertEquals(Md5Util.md5("username=" + user + "&appkey=APP_KEY_PLACEHOLDER&logintime=" + time), url.getQueryParameter("sign"));
        assertEquals("Zh", url.getQueryParameter("language"));
        assertEquals("email", url.getQueryParameter("type"));
        assertEquals("JSG", url.getQueryParameter("version"));
    }

    @Test
    public void copiesTheUserName() {
        click("copy_user");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(user, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void changesThePasswordWithAPhoneCode() {
        // Forcing isBindMobile true makes the row take the bound-phone path that shows this
        // dialog.
        panel.isBindMobile = true;
        click("change_password_lin");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(MResource.getIdByName(game, "id", "password_phone"))).setText("13800000000");
        dialog.findViewById(MResource.getIdByName(game, "id", "password_get_code")).performClick();
        // The server records the code it issued per phone number; the test waits for it and types
        // it back.
        waitUntil(() -> server.issuedCode("13800000000") != null);
        ((EditText) dialog.findViewById(MResource.getIdByName(game, "id", "password_code"))).setText(server.issuedCode("13800000000"));
        ((EditText) dialog.findViewById(MResource.getIdByName(game, "id", "password_new"))).setText("secret2");
        dialog.findViewById(MResource.getIdByName(game, "id", "password_submit")).performClick();
        waitForToast("Password changed");
        assertFalse(dialog.isShowing());

        BaseGameSDKAppService.alwaysShowLogin = true; // the logout reopens the login form, filled from the store
        click("switch_text");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted()).setup().get();
        // The login form is filled asynchronously from the stored account, so the test waits until
        // the new password appears before logging in with it.
        waitUntil(() -> login.fragments.get(0).getView() != null
                && "secret2".equals(((TextView) find(login.fragments.get(0).getView(), "et_password")).getText().toString()));
        find(login.fragments.get(0).getView(), "btn_login").performClick();
        waitUntil(() -> server.loggedIn(user));
    }

    @Test
    public void identityCheckRefusesEmptyFieldsAndMarksTheRowVerified() {
        click("real_name_lin");
        // Submitting with empty fields shows the empty-name toast and keeps the identity page
        // open, so childViews still holds one page.
        find(page(), "identify_submit").performClick();
        assertEquals(AppUtils.getStringResource(game, "toast_auth_name_null"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, panel.childViews.size());
        ((EditText) find(page(), "identify_name")).setText("Zhang San");
        ((EditText) find(page(), "identify_number")).setText("11010519491231002X");
        // A valid name and number close the page, set HomePanel.isRealName and relabel the panel's
        // row as Verified.
        find(page(), "identify_submit").performClick();
        waitUntil(() -> panel.childViews.isEmpty());
        assertTrue(HomePanel.isRealName);
        assertEquals("Verified", ((TextView) find(HomePanel.rootView, "id_card_text")).getText().toString());
    }

    @Test
    public void guideAndEventOpenInAWebPageThatClosesBack() {
        // Each page opens on top of the stack and back pops it; after both pops the stack must be
        // empty.
        click("main_li_1");
        assertEquals(server.baseUrl() + "/page/guide1", shadowOf((WebView) find(page(), "page_web")).getLastLoadedUrl());
        back();
        click("mian_re_huodong");
        assertEquals(server.baseUrl() + "/page/event", shadowOf((WebView) find(page(), "page_web")).getLastLoadedUrl());
        back();
        assertTrue(panel.childViews.isEmpty());
    }

    @Test
    public void moreGuidesListsThemAndOpensOne() {
        click("main_gonglue_more");
        // Position 4 is the fifth guide, so its page loads /page/guide5.
        shadowOf(rows(5)).performItemClick(4);
        assertEquals(server.baseUrl() + "/page/guide5", shadowOf((WebView) find(page(), "page_web")).getLastLoadedUrl());
        back();
        back();
        assertTrue(panel.childViews.isEmpty());
    }

    @Test
    public void couponsListReceiveAndMine() {
        click("main_djq_more");
        // Receives the second of three coupons; page_action then switches to the user's own
        // coupons, which should hold just that one.
        shadowOf(rows(3)).performItemClick(1);
        waitForToast("Received");
        find(page(), "page_action").performClick();
        assertTrue(row(rows(1), 0).startsWith("20 off"));
        back();
        back();
        assertTrue(panel.childViews.isEmpty());
    }

    @Test
    public void subAccountsListAndRename() {
        AtomicBoolean added = new AtomicBoolean();
        String js = "{\"z\":\"" + user + "\",\"c\":\"" + BaseGameSDKAppService.gameid + "\",\"x\":\"alt\"}";
        // The sub-account is created straight through ApiClient and awaited, so the list opened
        // afterwards holds one row.
        ApiClient.getInstance(game).addTrumpet(js, new ApiCallback<ResultCode>() {
            @Override
            public void OnSuccess(ResultCode result) {
                added.set(true);
            }

            @Override
            public void OnFailed(Exception e) {
            }
        });
        waitUntil(added::get);
        click("trumpet_lin");
        ListView list = rows(1);
        shadowOf(list).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("main");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> row(list, 0).startsWith("main "));
        back();
        assertTrue(panel.childViews.isEmpty());
    }

    @Test
    public void messagesGiftsAndTradesList() {
        click("message_lin");
        assertTrue(row(rows(2), 0).startsWith("Message 1"));
        back();
        click("wancms_re3");
        ListView gifts = rows(2);
        // Tapping a gift claims it, and its row then shows a code containing GIFT1-.
        shadowOf(gifts).performItemClick(0);
        waitUntil(() -> row(gifts, 0).contains("GIFT1-"));
        back();
        click("wancms_re4");
        assertTrue(row(rows(2), 1).startsWith("Account 2"));
        back();
        assertTrue(panel.childViews.isEmpty());
    }

    @Test
    public void switchesSideBallAndQuickLogin() {
        boolean left = BaseGameSDKAppService.isleft;
        click("show_direction");
        assertEquals(!left, BaseGameSDKAppService.isleft);
        // After the flip the panel stays pinned to the top and moves to the edge opposite the old
        // side.
        assertEquals(Gravity.TOP | (left ? Gravity.RIGHT : Gravity.LEFT), HomePanel.layoutParams.gravity);

        click("float_open_close");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming in the hide dialog turns isopenfloat off and hides the ball layout.
        dialog.findViewById(MResource.getIdByName(game, "id", "float_gone_sure")).performClick();
        assertFalse(BaseGameSDKAppService.isopenfloat);
        assertEquals(View.GONE, FloatView.floatLayout.getVisibility());

        boolean quick = BaseGameSDKAppService.isQuickLogin;
        click("quick_open_close");
        // The quick-login toggle is checked in the user_setting preferences, where the flipped
        // value is stored.
        assertEquals(!quick, game.getSharedPreferences("user_setting", 0).getBoolean("isquicklogin", quick));
    }

    @Test
    public void logoutTellsTheGameHidesTheBallAndReopensLogin() {
        BaseGameSDKAppService.alwaysShowLogin = true;
        // Logout reports the user name to the game's listener, clears isLogin, hides the ball and
        // starts LoginActivity.
        click("switch_text");
        waitUntil(() -> loggedOut != null);
        assertEquals(user, loggedOut.username);
        assertFalse(BaseGameSDKAppService.isLogin);
        assertEquals(View.GONE, FloatView.floatLayout.getVisibility());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aScrollablePagerPassesATapToItsPage() {
        AtomicBoolean tapped = new AtomicBoolean();
        View page = new View(game);
        // A MainPageView with scrolling on must still let a tap reach its page; a down and an up
        // 50 ms later at the same point count as a click.
        page.setOnClickListener(v -> tapped.set(true));
        MainPageView pager = new MainPageView(game);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(page);
                return page;
            }
        });
        pager.setScrollable(true);
        game.setContentView(pager);
        // Idling the main looper lets the pager attach, lay out and instantiate its page before
        // the touches are sent.
        shadowOf(Looper.getMainLooper()).idle();
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // Idling again runs the click, which View posts rather than calls while handling
        // ACTION_UP.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tapped.get());
    }
}
