/*
 * Tests WebViewLoginActivity, which loads the asset page mock_login.html and exposes a JsBridge to
 * it under the name "AndroidSDK". Since Robolectric runs no JavaScript, the test calls the
 * bridge's onLoginSuccess with the JSON the page would send, first with a wrong password and then
 * with the right one. The static loginListener must receive the error and then the success, and
 * the activity must finish.
 */
package com.midevio.sdk.ui;

import static com.midevio.sdk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.TestSupport;
import com.midevio.sdk.domain.LoginErrorMsg;
import com.midevio.sdk.domain.LogincallBack;
import com.midevio.sdk.domain.OnLoginListener;
import com.midevio.sdk.util.ApiClient;
import com.midevio.standin.ApiServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WebViewLoginActivityTest {
    private LogincallBack success;
    private LoginErrorMsg error;

    // Robolectric runs no JavaScript: the test calls the AndroidSDK object as mock_login.html does.
    @Test
    public void pageLoginReachesTheListener() throws Exception {
        ApiServerStandIn server = TestSupport.server();
        server.addAccount("gina", "pw8", true);
        // The language is fixed to "en" so the error text matches the English string asserted
        // below.
        BaseGameSDKAppService.language = "en";
        WebViewLoginActivity.loginListener = new OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack callBack) {
                success = callBack;
            }

            @Override
            public void loginError(LoginErrorMsg msg) {
                error = msg;
            }
        };
        ActivityController<WebViewLoginActivity> controller = Robolectric.buildActivity(WebViewLoginActivity.class);
        ApiClient.context = null;
        ApiClient.getInstance(controller.get()).setBaseUrls(new String[] {server.baseUrl()});
        WebViewLoginActivity a = controller.setup().get();

        assertEquals("file:///android_asset/mock_login.html", shadowOf(a.webView).getLastLoadedUrl());
        // The asset page must still call AndroidSDK.onLoginSuccess and define getUserName, the
        // half of the exchange that the test stands in for.
        try (InputStream page = a.getAssets().open("mock_login.html")) {
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("AndroidSDK.onLoginSuccess(") && html.contains("function getUserName()"));
        }
        WebViewLoginActivity.JsBridge page = (WebViewLoginActivity.JsBridge) shadowOf(a.webView).getJavascriptInterface("AndroidSDK");

        // Despite its name, the bridge method hands the credentials on for checking, so a bad
        // password comes back as a loginError.
        page.onLoginSuccess("{\"username\":\"gina\",\"password\":\"bad\"}");
        waitUntil(() -> error != null);
        assertEquals("Wrong username or password", error.msg);

        page.onLoginSuccess("{\"username\":\"gina\",\"password\":\"pw8\"}");
        waitUntil(() -> success != null);
        assertEquals("gina", success.username);
        assertTrue(success.sign.length() > 0 && success.logintime > 0);
        assertTrue(a.isFinishing());
    }
}
