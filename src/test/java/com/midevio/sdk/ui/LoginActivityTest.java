package com.midevio.sdk.ui;

import static com.midevio.sdk.TestSupport.waitUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.BaseGameSDKManager;
import com.midevio.sdk.BaseGameSDKManagerTest;
import com.midevio.sdk.TestSupport;
import com.midevio.sdk.db.UserDatabase;
import com.midevio.sdk.domain.LoginErrorMsg;
import com.midevio.sdk.domain.LoginEventType;
import com.midevio.sdk.domain.LogincallBack;
import com.midevio.sdk.domain.OnLoginListener;
import com.midevio.sdk.util.MResource;
import com.midevio.sdk.view.AuthDialog;
import com.midevio.standin.ApiServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.midevio.sdk.domain.LoginEventType.*;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private ApiServerStandIn server;
    private Activity game;
    /**
     * Event types handed to the third argument of showLogin, in arrival order; tests compare the
     * whole list, so an extra or missing event fails them.
     */
    private final List<LoginEventType> events = new ArrayList<>();
    /**
     * Last payload given to loginSuccess; it stays null until a success arrives, which is what the
     * waitUntil calls poll for.
     */
    private LogincallBack success;
    /**
     * Last payload given to loginError; it stays null until an error arrives.
     */
    private LoginErrorMsg error;

    @Before
    public void setUp() {
        server = TestSupport.server();
        game = BaseGameSDKManagerTest.startedGame();
        // isCloseQuick is static, so it is set to false here for every test rather than left as an
        // earlier test put it.
        BaseGameSDKAppService.isCloseQuick = false;
    }

    /** Starts LoginActivity as a game does, through BaseGameSDKManager.showLogin. */
    private LoginActivity start(boolean quick) {
        // The static flag is set before showLogin so that it is already in place when the activity
        // is built; with true, quickLoginTakesTheLastStoredAccount gets a login without any click.
        BaseGameSDKAppService.isQuickLogin = quick;
        BaseGameSDKManager.getInstance(game).showLogin(game, new OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack callBack) {
                success = callBack;
            }

            @Override
            public void loginError(LoginErrorMsg msg) {
                error = msg;
            }
        }, (msg, code, username, type) -> events.add(type));
        // Under Robolectric the launch is recorded rather than run, so the queued Intent is taken
        // here and the activity is built from it, with the same extras the game's launch carries.
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Clearing after showLogin drops anything reported so far and any result left by an
        // earlier start in the same test, as in the quick-login test that calls start three times;
        // LOGIN_VIEW_SHOW comes after this, during setup.
        events.clear();
        success = null;
        error = null;
        return Robolectric.buildActivity(LoginActivity.class, it).setup().get();
    }

    /** The view of tab i (0 account, 1 phone, 2 register) once shown. */
    private static View tab(LoginActivity a, int i) {
        // Selecting the page does not mean the fragment's view exists yet, so the helper polls
        // until getView is non-null before returning it.
        a.viewPager.setCurrentItem(i);
        waitUntil(() -> a.fragments.get(i).getView() != null);
        return a.fragments.get(i).getView();
    }

    private static TextView find(View v, String id) {
        // Views are resolved by resource name at run time through MResource, with the view's own
        // context.
        return v.findViewById(MResource.getIdByName(v.getContext(), "id", id));
    }

    /**
     * Always uses the account tab and returns right after the click without waiting; callers wait
     * on success or error themselves.
     */
    private void login(LoginActivity a, String username, String password) {
        View form = tab(a, 0);
        find(form, "et_username").setText(username);
        find(form, "et_password").setText(password);
        find(form, "btn_login").performClick();
    }

    private AuthDialog authDialog() {
        // The latest dialog may still be an older one or not yet showing, so the wait needs both
        // an AuthDialog and isShowing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AuthDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AuthDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void accountLogin() {
        // The third argument is true here; for erin in realNameCheck it is false and the login
        // stops at the AuthDialog, whereas here it completes without one.
        server.addAccount("alice", "pw1", true);
        LoginActivity a = start(false);
        // A wrong password first gives a LOGIN_START and LOGIN_FAILED pair and leaves the activity
        // open for the second attempt on the same form.
        login(a, "alice", "wrong");
        waitUntil(() -> error != null);
        assertEquals("Wrong username or password", error.msg);

        login(a, "alice", "pw1");
        waitUntil(() -> success != null);
        assertEquals("alice", success.username);
        assertTrue(success.sign.length() > 0 && success.logintime > 0);
        // With a delta of 0 the values are compared as doubles, so RealNameType must be exactly 1.
        assertEquals(1, success.RealNameType, 0);
        // Trace: LOGIN_VIEW_SHOW at setup, then one START and FAILED pair for "wrong" and one
        // START and SUCCESS pair for "pw1".
        assertEquals(asList(LOGIN_VIEW_SHOW, LOGIN_START, LOGIN_FAILED, LOGIN_START, LOGIN_SUCCESS), events);
        // The successful login is kept as the last user in UserDatabase, which the quick-login
        // test depends on.
        assertEquals("alice", UserDatabase.getInstance(a).getLastUser().username);
        assertTrue(a.isFinishing());
    }

    @Test
    public void phoneLoginWithIssuedCode() {
        LoginActivity a = start(false);
        View form = tab(a, 1);
        find(form, "et_phone").setText("13800000002");
        find(form, "btn_get_identifycode").performClick();
        waitUntil(() -> server.issuedCode("13800000002") != null);
        // A code of "1" is expected to be rejected with code -8 and the message "Wrong code".
        find(form, "et_yzm").setText("1");
        find(form, "et_pwd").setText("pw2");
        find(form, "btn_phone_login").performClick();
        waitUntil(() -> error != null);
        assertEquals(-8, error.code);
        assertEquals("Wrong code", error.msg);

        find(form, "et_yzm").setText(server.issuedCode("13800000002"));
        find(form, "btn_phone_login").performClick();
        // Clicking skip on the AuthDialog completes the login, and success is asserted right after
        // the click with no wait.
        authDialog().findViewById(MResource.getIdByName(a, "id", "btn_skip")).performClick();
        assertEquals("13800000002", success.username);
        // Phone login is reported with register events: a failed REGISTER pair for the bad code, a
        // successful one for the issued code, then LOGIN_START and LOGIN_SUCCESS.
        assertEquals(asList(LOGIN_VIEW_SHOW, ACCOUNT_REGISTER_START, ACCOUNT_REGISTER_FAILED,
                ACCOUNT_REGISTER_START, ACCOUNT_REGISTER_SUCCESS, LOGIN_START, LOGIN_SUCCESS), events);
    }

    @Test
    public void accountRegistration() {
        LoginActivity a = start(false);
        // Registering with a typed name and password reports ACCOUNT_REGISTER events, then passes
        // through the AuthDialog before the login succeeds.
        View form = tab(a, 2);
        find(form, "et_username").setText("bob");
        find(form, "et_password").setText("pw3");
        find(form, "btn_register").performClick();
        authDialog().findViewById(MResource.getIdByName(a, "id", "btn_skip")).performClick();
        assertEquals("bob", success.username);
        assertEquals(asList(LOGIN_VIEW_SHOW, ACCOUNT_REGISTER_START, ACCOUNT_REGISTER_SUCCESS, LOGIN_START, LOGIN_SUCCESS), events);
    }

    @Test
    public void oneKeyRegistrationFillsTheRegisterForm() {
        LoginActivity a = start(false);
        View form = tab(a, 2);
        // Opening the register tab fills in a generated name starting with "player" and a password
        // of 6 to 9 digits, not at once, so the test polls for it.
        waitUntil(() -> find(form, "et_username").getText().toString().startsWith("player"));
        String username = find(form, "et_username").getText().toString();
        assertTrue(find(form, "et_password").getText().toString().matches("\\d{6,9}"));
        find(form, "btn_register").performClick();
        authDialog().findViewById(MResource.getIdByName(a, "id", "btn_skip")).performClick();
        assertEquals(username, success.username);
        // Because the form was pre-filled, the same button reports QUICK_REGISTER events instead
        // of the ACCOUNT_REGISTER events seen in accountRegistration.
        assertEquals(asList(LOGIN_VIEW_SHOW, QUICK_REGISTER_START, QUICK_REGISTER_SUCCESS, LOGIN_START, LOGIN_SUCCESS), events);
    }

    // The store keeps the last login: after alice then carol, quick login takes carol by itself.
    @Test
    public void quickLoginTakesTheLastStoredAccount() {
        server.addAccount("alice2", "pw", true);
        server.addAccount("carol", "pw4", true);
        // Each start builds a new activity and resets success, so the second wait sees carol's
        // result and not alice2's.
        login(start(false), "alice2", "pw");
        waitUntil(() -> success != null);
        login(start(false), "carol", "pw4");
        waitUntil(() -> success != null);

        // Nothing is typed or clicked: with quick login on, the activity logs in the stored last
        // user by itself, giving a single START and SUCCESS pair after the view is shown.
        start(true);
        waitUntil(() -> success != null);
        assertEquals("carol", success.username);
        assertEquals(asList(LOGIN_VIEW_SHOW, LOGIN_START, LOGIN_SUCCESS), events);
    }

    @Test
    public void withoutQuickLoginTheFormIsOnlyFilled() {
        // Saving straight to UserDatabase makes dora the last user without a server account, which
        // is enough to fill the form.
        UserDatabase.getInstance(RuntimeEnvironment.getApplication()).save("dora", "pw5");
        LoginActivity a = start(false);
        View form = tab(a, 0);
        waitUntil(() -> find(form, "et_username").getText().toString().equals("dora"));
        assertEquals("pw5", find(form, "et_password").getText().toString());
        assertNull(success);
        // Without quick login the stored account only fills the fields: no login is started and no
        // success arrives.
        assertFalse(events.contains(LOGIN_START));
    }

    @Test
    public void realNameCheck() {
        // false marks erin as not verified, so her login stops at the AuthDialog for name and ID.
        server.addAccount("erin", "pw6", false);
        LoginActivity a = start(false);
        login(a, "erin", "pw6");
        AuthDialog dialog = authDialog();
        TextView name = dialog.findViewById(MResource.getIdByName(a, "id", "et_name"));
        TextView id = dialog.findViewById(MResource.getIdByName(a, "id", "et_identify"));
        View submit = dialog.findViewById(MResource.getIdByName(a, "id", "btn_submit"));
        // Submitting with empty fields gives a toast per missing field, the name checked before
        // the ID number.
        submit.performClick();
        assertEquals("Enter your real name", ShadowToast.getTextOfLatestToast());
        name.setText("Erin");
        submit.performClick();
        assertEquals("Enter your ID number", ShadowToast.getTextOfLatestToast());
        id.setText("11010519491231002X");
        submit.performClick();
        waitUntil(() -> success != null);
        assertEquals("erin", success.username);
        assertEquals(1, success.RealNameType, 0);
        // The verified state is also written to the static BaseGameSDKAppService.RealNameType,
        // compared here as an int.
        assertEquals(1, BaseGameSDKAppService.RealNameType);
    }

    @Test
    public void redirectCodeOpensUrlDialog() {
        server.addAccount("finn", "pw7", true);
        server.redirectLogin("finn", server.baseUrl() + "/new");
        LoginActivity a = start(false);
        login(a, "finn", "pw7");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UrlDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(server.baseUrl() + "/new", find(dialog.findViewById(android.R.id.content), "tv_url").getText().toString());
        find(dialog.findViewById(android.R.id.content), "btn_open").performClick();
        // The open button starts an Intent on the activity whose data is the redirect URL, to be
        // handled by a browser.
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/new", browser.getDataString());
        // A redirect ends as LOGIN_FAILED and never calls loginSuccess.
        assertEquals(LOGIN_FAILED, events.get(events.size() - 1));
        assertNull(success);
    }
}
