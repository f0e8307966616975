package com.midevio.sdk.ui;

import static com.midevio.sdk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.TestSupport;
import com.midevio.sdk.domain.LoginErrorMsg;
import com.midevio.sdk.domain.LogincallBack;
import com.midevio.sdk.domain.OnLoginListener;
import com.midevio.sdk.floatwindow.FloatViewTest;
import com.midevio.sdk.util.MResource;
import com.midevio.standin.ApiServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrumpetActivityTest {
    private ApiServerStandIn server;
    private String user;
    private LogincallBack loggedIn;
    private final OnLoginListener listener = new OnLoginListener() {
        @Override
        public void loginSuccess(LogincallBack callBack) {
            loggedIn = callBack;
        }

        @Override
        public void loginError(LoginErrorMsg msg) {
        }
    };

    @Before
    public void setUp() {
        server = TestSupport.server();
        // The nanoTime suffix gives each test its own user, so sub-accounts added in one test
        // cannot appear in another test's list.
        user = "trumpet" + System.nanoTime();
        FloatViewTest.loggedInGame(server, user);
        // The listener is static and is set before any picker is built.
        TrumpetActivity.loginListener = listener;
    }

    /** Opens the picker (as a login does) and adds one sub-account through its dialog. */
    private TrumpetActivity openWithOneSubAccount() {
        TrumpetActivity picker = Robolectric.buildActivity(TrumpetActivity.class).setup().get();
        picker.addButton.performClick();
        // The add dialog's view is the EditText itself; the positive button submits the name, and
        // the wait lasts until the picker's list holds the new entry.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("alt");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> picker.trumpets.size() == 1);
        return picker;
    }

    @Test
    public void listsAndAddsSubAccounts() {
        openWithOneSubAccount();
        assertEquals("Sub-account added", ShadowToast.getTextOfLatestToast());
        // A newly built picker fills its list asynchronously, so the test polls the adapter count
        // before reading row 0.
        TrumpetActivity again = Robolectric.buildActivity(TrumpetActivity.class).setup().get();
        waitUntil(() -> again.adapter.getCount() == 1);
        TextView row = again.adapter.getView(0, null, again.listView)
                .findViewById(MResource.getIdByName(again, "id", "lv_trumpet_username"));
        assertEquals("alt", row.getText().toString());
    }

    @Test
    public void pickingOneLogsInWithItsNameAndSign() {
        TrumpetActivity picker = openWithOneSubAccount();
        shadowOf(picker.listView).performItemClick(0);
        waitUntil(() -> loggedIn != null);
        assertEquals(picker.trumpets.get(0).getUsername(), loggedIn.username);
        assertEquals(picker.trumpets.get(0).getSign(), loggedIn.sign);
        // The picked sub-account's name is also kept in the static userinfo.trumpetusername.
        assertEquals(loggedIn.username, BaseGameSDKAppService.userinfo.trumpetusername);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void refusedPickReopensLoginWithTheSameListener() {
        TrumpetActivity picker = openWithOneSubAccount();
        // With the sub-accounts removed on the server, the next pick is refused.
        server.removeSubAccounts(user);
        shadowOf(picker.listView).performItemClick(0);
        waitUntil(picker::isFinishing);
        // A refused pick resets trumpetusername to "".
        assertEquals("", BaseGameSDKAppService.userinfo.trumpetusername);
        assertEquals(LoginActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        LogincallBack later = new LogincallBack();
        // A success delivered to LoginActivity's static listener must reach this test's listener,
        // which shows that the picker passed its own listener on.
        LoginActivity.loginListener.loginSuccess(later);
        waitUntil(() -> loggedIn == later);
    }
}
