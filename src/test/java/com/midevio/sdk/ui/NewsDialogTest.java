package com.midevio.sdk.ui;

import static com.midevio.sdk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.BaseGameSDKManager;
import com.midevio.sdk.BaseGameSDKManagerTest;
import com.midevio.sdk.R;
import com.midevio.sdk.TestSupport;
import com.midevio.sdk.domain.NewsObj;
import com.midevio.sdk.domain.OnShowNewsListener;
import com.midevio.sdk.util.MResource;
import com.midevio.standin.ApiServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** News from the stand-in: 1 and 2 run until 2099, 3 has expired. */
@RunWith(RobolectricTestRunner.class)
public class NewsDialogTest {
    ApiServerStandIn server;
    Activity game;
    /**
     * Listener callbacks as strings in arrival order; tests compare the whole list.
     */
    final List<String> got = new ArrayList<>();
    final OnShowNewsListener listener = new OnShowNewsListener() {
        public void showNewsStart() {
            got.add("start");
        }

        public void showNewsError(String m) {
            // The suffix records the thread: "@ui" on the main looper, "@bg" on any other, so a
            // test can require the error to arrive on the UI thread.
            got.add("error " + m + (Looper.myLooper() == Looper.getMainLooper() ? "@ui" : "@bg"));
        }

        public void showNewsFinished() {
            got.add("finished");
        }
    };

    @Before
    public void setUp() {
        server = TestSupport.server();
        game = BaseGameSDKManagerTest.startedGame();
        // commit writes synchronously, so the preferences are empty before the test body runs.
        game.getSharedPreferences("news_prefs", 0).edit().clear().commit();
    }

    View view(NewsDialog d, String id) {
        // Ids are resolved by name against the game's context.
        return d.findViewById(MResource.getIdByName(game, "id", id));
    }

    /** Waits for the shown news dialog to load its picture, checks it is news id, and closes it. */
    NewsDialog closeShown(long id, boolean notToday) {
        // The latest dialog may be an older one, so the wait needs a showing NewsDialog whose
        // progress bar is GONE, meaning its picture has loaded.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof NewsDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((NewsDialog) ShadowDialog.getLatestDialog()).progressBar.getVisibility() == View.GONE);
        NewsDialog d = (NewsDialog) ShadowDialog.getLatestDialog();
        // Exactly one dialog may be showing, so the previous news must be dismissed before the
        // next is shown.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(x -> x.isShowing()).count());
        assertEquals(id, d.news.id);
        if (notToday) {
            // The checkbox is ticked before closing because the "not today" choice is saved when
            // the dialog closes, as the prefs check in a later test shows.
            view(d, "img_news_checkbox").performClick();
        }
        view(d, "img_news_close").performClick();
        assertFalse(d.isShowing());
        return d;
    }

    @Test
    public void showNewsEventBeforeLoginIsAnError() {
        // Without a login, showNewsEvent reports a single error on the main thread, never "start",
        // and shows no dialog.
        BaseGameSDKManager.instance.showNewsEvent(listener);
        assertEquals(1, got.size());
        assertTrue(got.get(0).startsWith("error ") && got.get(0).endsWith("@ui"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newsShowOneAtATimeSkippingExpiredThenNotTodayEachCallStartingOnce() {
        BaseGameSDKManagerTest.logIn(game, server, "reader");
        BaseGameSDKManager.instance.showNewsEvent(listener);
        // Trace: news 1 comes first and is marked not today; only "start" is reported while news 2
        // is still pending.
        closeShown(1, true);
        assertEquals(List.of("start"), got);
        closeShown(2, false);
        // "finished" may arrive after the last dialog closes, so the test polls for the second
        // entry.
        waitUntil(() -> got.size() == 2);
        assertEquals(List.of("start", "finished"), got); // news 3 expired: skipped

        got.clear();
        BaseGameSDKManager.instance.showNewsEvent(listener);
        closeShown(2, false); // news 1 is "not today" now; news 2, at index 1, is the first shown
        waitUntil(() -> got.size() == 2);
        assertEquals(List.of("start", "finished"), got);
    }

    @Test
    public void dialogCountsDownTogglesNotTodayAndATapOpensTheLinkAndReportsTheClick() {
        // Arguments are id, image URL, link URL and end time; the end in 2099 keeps the dialog
        // counting down.
        NewsObj news = new NewsObj(2, server.baseUrl() + "/img/news2.png", server.baseUrl() + "/page/news2", "2099-12-31 23:59");
        // The third argument receives the dialog and here just dismisses it; the expired test
        // passes null.
        NewsDialog d = new NewsDialog(game, news, dialog -> dialog.dismiss());
        d.show();
        waitUntil(() -> d.progressBar.getVisibility() == View.GONE);
        assertFalse(d.defaultNews);
        // Advancing the main looper by two seconds lets the countdown tick; its text must read as
        // a digit run and two two-digit fields joined by " : ".
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(d.countdownText.getText().toString().matches("\\d+ : \\d\\d : \\d\\d"));

        ImageView box = (ImageView) view(d, "img_news_checkbox");
        box.performClick();
        // Drawable instances differ each time, so the pictures are compared through their
        // ConstantState: checkbox_1 when ticked, checkbox_0 when cleared.
        assertEquals(game.getDrawable(R.drawable.ic_news_checkbox_1).getConstantState(), box.getDrawable().getConstantState());
        box.performClick();
        assertEquals(game.getDrawable(R.drawable.ic_news_checkbox_0).getConstantState(), box.getDrawable().getConstantState());

        // A tap on the picture starts an ACTION_VIEW Intent for link_url and reports the click to
        // the server, counted by newsClicks.
        view(d, "img_news_content").performClick();
        Intent open = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(news.link_url, open.getDataString());
        waitUntil(() -> server.newsClicks(2) == 1);

        // The box was ticked and cleared above, so this third click ticks it, and closing then
        // stores "news_2" as true.
        box.performClick();
        view(d, "img_news_close").performClick();
        assertTrue(game.getSharedPreferences("news_prefs", 0).getBoolean("news_2", false));
    }

    @Test
    public void expiredDialogShowsTheTimeoutAndATapOnlyToasts() {
        NewsObj news = new NewsObj(1, server.baseUrl() + "/img/news1.png", server.baseUrl() + "/page/news1", "2020-01-01 00:00");
        // An end time in the past replaces the countdown with the timeout text, and a tap only
        // shows a toast: no activity is started and no click is reported.
        NewsDialog d = new NewsDialog(game, news, null);
        d.show();
        String timeout = game.getString(R.string.news_notify_timeout);
        assertEquals(timeout, ((TextView) view(d, "tv_countdown_time")).getText().toString());
        view(d, "img_news_content").performClick();
        assertEquals(timeout, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
        assertEquals(0, server.newsClicks(1));
    }
}
