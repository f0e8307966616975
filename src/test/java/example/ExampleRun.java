/*
 * Plays one session of ExampleGameActivity, where each step waits for the screen the previous call
 * opened. shown polls until the latest dialog is of the wanted type and showing. started drains
 * the application's queue of started activities until one for the wanted screen appears. find
 * looks up a dialog's view by its resource name through MResource.
 */
package example;

import static com.midevio.sdk.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.TestSupport;
import com.midevio.sdk.floatwindow.FloatView;
import com.midevio.sdk.ui.ChargeActivity;
import com.midevio.sdk.ui.LoginActivity;
import com.midevio.sdk.ui.NewsDialog;
import com.midevio.sdk.util.MResource;
import com.midevio.standin.ApiServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs ExampleGameActivity under Robolectric against the stand-in server, with this class as the
 * player: it types the account, picks a currency, closes the news and presses exit.
 * Run: mvn -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    ExampleGameActivity game;

    View find(Dialog d, String id) {
        return d.findViewById(MResource.getIdByName(game, "id", id));
    }

    Dialog shown(Class<?> type) {
        // Both checks are needed, because an older dialog of the same type can still be the latest
        // one before the new one shows.
        waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    Intent started(Class<?> screen) {
        Intent[] hit = {null};
        waitUntil(() -> {
            // Pulls every queued intent, keeping the last one for this screen; intents for other
            // screens are consumed and dropped.
            for (Intent i; (i = shadowOf(game.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    hit[0] = i;
                }
            }
            return hit[0] != null;
        });
        return hit[0];
    }

    @Test
    public void run() {
        ApiServerStandIn server = TestSupport.server(); // points midevio.serverlist at the stand-in
        server.addAccount("player1", "secret1", true);
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Start-up has reached the point where service_qq is set before anything else runs, so the
        // report below prints it filled in.
        waitUntil(() -> BaseGameSDKAppService.service_qq != null);
        game.report("start", "language " + BaseGameSDKAppService.language + ", gameid " + BaseGameSDKAppService.gameid
                + ", site_host " + BaseGameSDKAppService.site_host + ", service qq " + BaseGameSDKAppService.service_qq);

        game.login();
        // Robolectric does not bring up started activities by itself, so the login screen is built
        // from the intent that login() started, and doLogin enters the account.
        Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get().doLogin("player1", "secret1");
        // Waits for both effects of the example's loginSuccess: the role reaching the server and
        // the ball's layout existing.
        waitUntil(() -> !server.roles("player1").isEmpty() && FloatView.floatLayout != null);
        game.report("showFloatView", "ball " + (FloatView.floatLayout.getVisibility() == View.VISIBLE ? "shown" : "hidden"));

        game.buy();
        ListView currencies = (ListView) find(shown(Dialog.class), "currency_sel_list");
        // Clicking the first currency leads to ChargeActivity; the report shows the amount, the
        // currency, and a discount defaulting to 1 when the extra is missing.
        currencies.performItemClick(null, 0, 0);
        Intent pay = started(ChargeActivity.class);
        game.report("showPay", "pay screen ChargeActivity for " + pay.getDoubleExtra("money", 0)
                + " " + pay.getStringExtra("money_type") + ", discount " + pay.getDoubleExtra("discount", 1));

        game.news();
        for (int i = 0; i < 2; i++) {
            NewsDialog news = (NewsDialog) shown(NewsDialog.class);
            find(news, "img_news_close").performClick();
        }

        game.onBackPressed();
        // The exit button starts the recycle, whose success finishes the activity, so the test
        // waits on isFinishing.
        find(shown(Dialog.class), "sign_out_gameout").performClick();
        waitUntil(game::isFinishing);
        game.report("stand-in", "player1 logged in: " + server.loggedIn("player1"));
    }
}
