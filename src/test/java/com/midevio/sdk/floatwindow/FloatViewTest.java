/*
 * Robolectric tests of the floating ball over a game activity: showing and hiding it, its icon
 * coming from the server's round image, docking at a screen edge when released near one, and a
 * drag being told apart from a tap. setUp calls loggedInGame, which resets the singletons and
 * service fields, starts the SDK against the test server and marks a fresh account as logged in
 * without any login screen. touch hands raw events to the ball's touch listener directly. finger
 * dispatches events through the view and idles the looper, so the view's own touch handling and
 * any posted work run.
 */
package com.midevio.sdk.floatwindow;

import static com.midevio.sdk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.BaseGameSDKManager;
import com.midevio.sdk.TestSupport;
import com.midevio.sdk.domain.DeviceMsg;
import com.midevio.sdk.domain.WancmsUserInfo;
import com.midevio.sdk.sideview.HomePanel;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.ScreenUtil;
import com.midevio.standin.ApiServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {
    private Activity game;

    /**
     * A game whose SDK manager has its server list, settings and service contacts from the stand-in,
     * with user (a new stand-in account) logged in as a login leaves it.
     */
    public static Activity loggedInGame(ApiServerStandIn server, String user) {
        // Static singletons, reset so this game gets a new client, manager, ball and panel.
        ApiClient.instance = null;
        BaseGameSDKManager.instance = null;
        FloatView.instance = null;
        HomePanel.instance = null;
        // Emptied so the wait below passes only after this SDK has fetched fresh settings and
        // contacts.
        BaseGameSDKAppService.site_host = "";
        BaseGameSDKAppService.round_img = "";
        BaseGameSDKAppService.service_qq = null;
        BaseGameSDKAppService.isopenfloat = true;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BaseGameSDKManager.getInstance(game);
        waitUntil(() -> BaseGameSDKAppService.service_qq != null && !BaseGameSDKAppService.round_img.isEmpty());
        // The account exists on the server, but no login call is made; the static login state is
        // set by hand below.
        server.addAccount(user, "secret1", false);
        WancmsUserInfo info = new WancmsUserInfo();
        info.username = user;
        info.password = "secret1";
        info.trumpetusername = "";
        BaseGameSDKAppService.userinfo = info;
        BaseGameSDKAppService.dm = new DeviceMsg();
        BaseGameSDKAppService.isLogin = true;
        return game;
    }

    @Before
    public void setUp() {
        // nanoTime gives every test its own account on the shared server.
        game = loggedInGame(TestSupport.server(), "ball" + System.nanoTime());
    }

    private static void touch(int action, float x) {
        FloatView view = FloatView.instance;
        // Fixed y of 200; only the action and x vary. The listener is called directly, bypassing
        // view dispatch.
        shadowOf(view.floatView).getOnTouchListener().onTouch(view.floatView, MotionEvent.obtain(0, 0, action, x, 200, 0));
    }

    /** A finger at screen x over the icon's middle, as the window keeps it under the finger. */
    private static void finger(int action, float x) {
        View icon = FloatView.instance.floatView;
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 200, 0);
        // Moves the event so its position relative to the view is the icon's centre while the
        // screen position stays at x, as if the window had followed the finger.
        event.offsetLocation(icon.getMeasuredWidth() / 2f - x, icon.getMeasuredHeight() / 2f - 200);
        icon.dispatchTouchEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showHideAndShowAgainOverTheGame() {
        BaseGameSDKManager.getInstance(game).showFloatView(null);
        assertNotNull(FloatView.floatLayout.getParent());
        assertEquals(View.VISIBLE, FloatView.floatLayout.getVisibility());
        BaseGameSDKManager.getInstance(game).hideFloatViewForce();
        // Hiding happens asynchronously, hence the wait.
        waitUntil(() -> FloatView.floatLayout.getVisibility() == View.GONE);
        BaseGameSDKManager.getInstance(game).showFloatViewForce();
        waitUntil(() -> FloatView.floatLayout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void iconIsTheServersRoundImageFetchedWhenMissing() {
        // Cleared so showFloatView must fetch the round image before the icon can be set.
        BaseGameSDKAppService.round_img = "";
        BaseGameSDKManager.getInstance(game).showFloatView(null);
        FloatView view = FloatView.instance;
        waitUntil(() -> view.iconBitmap != null);
        // The icon shown is exactly the fetched bitmap.
        assertSame(view.iconBitmap, ((BitmapDrawable) view.floatView.getDrawable()).getBitmap());
    }

    @Test
    public void releasedNearAnEdgeDocksThereAsAHalfIcon() {
        BaseGameSDKManager.getInstance(game).showFloatView(null);
        FloatView view = FloatView.instance;
        waitUntil(() -> view.iconBitmap != null);
        int width = ScreenUtil.getScreenWidth(game);

        touch(MotionEvent.ACTION_DOWN, width / 2f);
        // Released at width/12 (e.g. 30 px on a 360 px screen), the ball docks left at x =
        // -statusBarHeight and shows the left half icon.
        touch(MotionEvent.ACTION_UP, width / 12f);
        assertEquals(-view.statusBarHeight, FloatView.layoutParams.x);
        assertSame(view.leftDrawable, view.floatView.getDrawable());

        touch(MotionEvent.ACTION_DOWN, width / 2f);
        // Released at width - width/12 (330 px on 360), it docks right at x = width with the right
        // half icon.
        touch(MotionEvent.ACTION_UP, width - width / 12f);
        assertEquals(width, FloatView.layoutParams.x);
        assertSame(view.rightDrawable, view.floatView.getDrawable());

        // Away from both edges the ball stays where it is let go, whole.
        touch(MotionEvent.ACTION_UP, width / 2f);
        // Centred on the release point: for a 360 px screen and a 48 px icon, x = 180 - 24 = 156.
        assertEquals(width / 2 - view.floatView.getMeasuredWidth() / 2, FloatView.layoutParams.x);
        assertSame(view.iconBitmap, ((BitmapDrawable) view.floatView.getDrawable()).getBitmap());
    }

    @Test
    public void aQuickDragToAnEdgeOpensNoPanelButATapDoes() {
        BaseGameSDKManager.getInstance(game).showFloatView(null);
        int width = ScreenUtil.getScreenWidth(game);
        finger(MotionEvent.ACTION_DOWN, width / 2f);
        // A drag from the middle straight to the edge and released there is treated as a move, so
        // no HomePanel opens.
        finger(MotionEvent.ACTION_MOVE, width / 12f);
        finger(MotionEvent.ACTION_UP, width / 12f);
        assertNull(HomePanel.instance);

        // Down and up at the same point count as a tap, which opens the HomePanel.
        finger(MotionEvent.ACTION_DOWN, width / 12f);
        finger(MotionEvent.ACTION_UP, width / 12f);
        assertNotNull(HomePanel.instance);
    }
}
