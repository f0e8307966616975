package com.midevio.sdk.util;

import static com.midevio.sdk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.TestSupport;
import com.midevio.sdk.domain.ABCResult;
import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.BaseApiServerResult;
import com.midevio.sdk.domain.CouponMyListResult;
import com.midevio.sdk.domain.DeviceMsg;
import com.midevio.sdk.domain.GongLueResult;
import com.midevio.sdk.domain.ResultCode;
import com.midevio.sdk.domain.SDKSettingResult;
import com.midevio.sdk.domain.WancmsUserInfo;
import com.midevio.standin.ApiServerStandIn;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private ApiServerStandIn server;
    private ApiClient client;

    @Before
    public void setUp() {
        server = TestSupport.server();
        BaseGameSDKAppService.language = "en";
        ApiClient.instance = null;
        client = ApiClient.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** Runs one ApiClient call and hands back what its callback got: the data or the exception. */
    private static <T> Object outcome(Consumer<ApiCallback<T>> call) {
        // The callback may fire on another thread, so the result is kept in an AtomicReference and
        // read by polling.
        AtomicReference<Object> got = new AtomicReference<>();
        call.accept(new ApiCallback<T>() {
            @Override
            public void OnSuccess(T data) {
                got.set(data);
            }

            @Override
            public void OnFailed(Exception e) {
                got.set(e);
            }
        });
        waitUntil(() -> got.get() != null);
        return got.get();
    }

    /** The same; a failure fails the test. */
    @SuppressWarnings("unchecked")
    private static <T> T await(Consumer<ApiCallback<T>> call) {
        Object got = outcome(call);
        if (got instanceof Exception) {
            // A failure is rethrown as an AssertionError with the exception kept as its cause, so
            // the test report shows the original error.
            throw new AssertionError((Exception) got);
        }
        return (T) got;
    }

    // The server list comes through the setting; then JSON posts (gzip of Base64 of UTF-8 JSON,
    // both ways, non-ASCII text kept) log in, fetch the SDK settings and read a balance.
    @Test
    public void serverListThenLoginSettingsAndBalance() {
        // A non-ASCII user name checks that UTF-8 text survives the encoding in both directions.
        server.addAccount("玩家", "secret", true);
        server.setBalance("玩家", 42);

        BaseApiServerResult list = await(client::getApiServerList);
        client.setBaseUrls(list.getApiserver());
        assertEquals(server.baseUrl(), client.getBaseUrl());

        ResultCode login = await(cb -> client.login("{\"username\":\"玩家\",\"password\":\"secret\"}", cb));
        assertEquals(1, login.code);
        assertEquals("玩家", login.username);
        assertTrue(login.sign.length() > 0 && login.logintime > 0);

        SDKSettingResult setting = await(cb -> client.getSdkSetting("js", "Zh", cb));
        assertTrue(setting.isSuccess());
        assertEquals(server.baseUrl() + "/", setting.data.site_host);

        // The balance is handed to the callback as an int, here 42 as set above.
        int balance = await(cb -> client.getTtbBalance("{\"z\":\"1\",\"b\":\"玩家\"}", cb));
        assertEquals(42, balance);
    }

    @Test
    public void formPostIsSentAndItsPlainReplyRead() {
        client.setBaseUrls(new String[] {server.baseUrl()});
        ABCResult reply = await(cb -> client.getPhoneVerifyCode("5", "13800000001", cb));
        assertEquals("1", reply.a);
        assertNotNull(server.issuedCode("13800000001"));
    }

    @Test
    public void getIsSentAndItsPlainReplyRead() {
        client.setBaseUrls(new String[] {server.baseUrl()});
        GongLueResult guides = await(cb -> client.getStrategyList("3", "1", cb));
        assertEquals(3, guides.getLists().size());
    }

    @Test
    public void failsOverToTheNextBaseUrl() throws Exception {
        int dead;
        // Port 0 picks a free port and the socket is closed at once, so nothing should be
        // listening on it when the client tries it.
        try (ServerSocket socket = new ServerSocket(0)) {
            dead = socket.getLocalPort();
        }
        // The dead URL comes first; the call must still succeed through the next one, which the
        // client then keeps as its base URL.
        client.setBaseUrls(new String[] {"http://localhost:" + dead, server.baseUrl()});
        SDKSettingResult setting = await(cb -> client.getSdkSetting("js", "Zh", cb));
        assertTrue(setting.isSuccess());
        assertEquals(server.baseUrl(), client.getBaseUrl());
    }

    @Test
    public void couponListReplyThatIsNotJsonFails() {
        client.setBaseUrls(new String[] {server.baseUrl()});
        BaseGameSDKAppService.userinfo = new WancmsUserInfo();
        BaseGameSDKAppService.userinfo.username = "couponer";
        BaseGameSDKAppService.gameid = "2001"; // the form's fields, as a started SDK has them
        BaseGameSDKAppService.agentid = "";
        // The override makes the coupon endpoint reply with "not json"; the finally block passes
        // null to stop overriding for later tests.
        server.reply("sdkhome/mycoupon", "not json");
        try {
            assertTrue(ApiClientTest.<CouponMyListResult>outcome(cb -> client.getMyCouponList("1", cb)) instanceof Exception);
        } finally {
            server.reply("sdkhome/mycoupon", null);
        }
    }

    // A reply starting with '[' is wrapped; a character split between two reads stays whole.
    @Test
    public void plainReplyIsReadWholeAndOneStartingWithBracketWrapped() {
        // Trace: the reply "[1,2]" starts with '[' and comes back wrapped as {"jarray":[1,2]}.
        assertEquals("{\"jarray\":[1,2]}",
                ApiClient.readStreamToString(new ByteArrayInputStream("[1,2]".getBytes(StandardCharsets.UTF_8))));
        // 1000 repeats of a two-character string give 2000 characters of 3 UTF-8 bytes each, 6000
        // bytes plus the wrapper, which must decode unchanged.
        String news = "{\"a\":\"" + "公告".repeat(1000) + "\"}";
        assertEquals(news, ApiClient.readStreamToString(new ByteArrayInputStream(news.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void cancellationReplyThatIsNoGzipFails() throws Exception {
        // A bare HttpServer answers every path with the two bytes "ok", with no gzip, and the
        // cancellation call must then report an exception.
        HttpServer plain = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        plain.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        plain.start();
        // Static user and device info are filled in before the call, as in the coupon test.
        BaseGameSDKAppService.userinfo = new WancmsUserInfo();
        BaseGameSDKAppService.userinfo.username = "leaver";
        BaseGameSDKAppService.dm = new DeviceMsg();
        client.setBaseUrls(new String[] {"http://localhost:" + plain.getAddress().getPort()});
        assertTrue(ApiClientTest.<String>outcome(cb -> client.submitAccountCancellation("reason", cb)) instanceof Exception);
        plain.stop(0);
    }
}
