/*
 * Robolectric tests of the payment flow against an ApiServerStandIn server. showPay opens a
 * currency dialog, and the chosen currency starts ChargeActivity, which loads pay channels and
 * coupons and places orders. setUp logs a user in, resets PayResult, fetches exchange rates into
 * BaseGameSDKAppService.exchangeObj and clears the static channel lists so each test loads its
 * own. The helpers open the activity as a game would and lay out the channel list so item clicks
 * find child rows. They also open the coupon dialog and take the activity started for result on
 * pay. Outcomes are read from the listener's paid and failed fields and from the server's order
 * and balance records.
 */
package com.midevio.sdk.ui;

import static com.midevio.sdk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.BaseGameSDKManager;
import com.midevio.sdk.BaseGameSDKManagerTest;
import com.midevio.sdk.TestSupport;
import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.ExchangeResult;
import com.midevio.sdk.domain.OnPaymentListener;
import com.midevio.sdk.domain.PaymentCallbackInfo;
import com.midevio.sdk.domain.PaymentErrorMsg;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.MResource;
import com.midevio.sdk.view.ChargeView;
import com.midevio.standin.ApiServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The pay screens against the stand-in (exchange USD 0.25, CNY 1, TWD 4; discount 0.8; channels
 * 2 voucher, 3 platform voucher, 22 web, 5 usdt, 1 coins, which ChargeView moves last).
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeActivityTest {
    /**
     * The default payer; tests that need their own coupons or channels log in under another name.
     */
    private static final String USER = "payer";
    private ApiServerStandIn server;
    private Activity game;
    /**
     * Set by the payment listener given to showPay; null until the SDK reports a result.
     */
    private PaymentCallbackInfo paid;
    private PaymentErrorMsg failed;

    @Before
    public void setUp() {
        server = TestSupport.server();
        game = BaseGameSDKManagerTest.startedGame();
        BaseGameSDKManagerTest.logIn(game, server, USER);
        // PayResult is static and a later test polls for it to equal 1, so it starts each test at
        // 0.
        BaseGameSDKAppService.PayResult = 0;
        ApiClient.getInstance(game).getExchange("2001", new ApiCallback<ExchangeResult>() {
            public void OnSuccess(ExchangeResult r) {
                BaseGameSDKAppService.exchangeObj = r.data;
            }

            public void OnFailed(Exception e) {
            }
        });
        // open indexes exchangeObj.currency, so every test waits until the rates are set.
        waitUntil(() -> BaseGameSDKAppService.exchangeObj != null);
        // Both channel lists are static and nulling them makes the next screen fetch channels
        // again instead of reusing another test's list.
        ChargeView.channelList = null;
        PtbchargeActivity.channelList = null;
        shadowOf(game.getApplication()).clearStartedServices();
    }

    /** Starts ChargeActivity as a game does: showPay, the currency chosen in its dialog, the discount. */
    private ChargeActivity charge(double money, String currency) {
        ChargeActivity a = open(money, currency);
        ListView list = view(a, "lv_pay");
        waitUntil(() -> list.getAdapter() != null);
        // Measuring and laying out the list at a large height creates a child view for each row,
        // so getChildAt in pick returns a row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return a;
    }

    /** The same, without waiting for the pay channels. */
    private ChargeActivity open(double money, String currency) {
        shadowOf(game).clearNextStartedActivities();
        // The amount goes in as its decimal string, so 64 becomes 64.0.
        BaseGameSDKManager.getInstance(game).showPay(game, "r1", String.valueOf(money), "s1", "Gem pack", "60 gems", "a1",
                new OnPaymentListener() {
                    public void paymentSuccess(PaymentCallbackInfo info) {
                        paid = info;
                    }

                    public void paymentError(PaymentErrorMsg msg) {
                        failed = msg;
                    }
                });
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CurrencyDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView currencies = ShadowDialog.getLatestDialog().findViewById(MResource.getIdByName(game, "id", "currency_sel_list"));
        // The currency is tapped at its index in the server's currency list, the order the dialog
        // shows.
        int i = BaseGameSDKAppService.exchangeObj.currency.indexOf(currency);
        currencies.performItemClick(null, i, i);
        // The currency pick starts ChargeActivity asynchronously; its intent is taken from the
        // application shadow and used to build the activity.
        waitUntil(() -> shadowOf(game.getApplication()).peekNextStartedActivity() != null);
        Intent it = shadowOf(game.getApplication()).getNextStartedActivity();
        shadowOf(game).clearNextStartedActivities(); // also its record as a start for result
        return Robolectric.buildActivity(ChargeActivity.class, it).setup().get();
    }

    private static <T extends View> T view(Activity a, String id) {
        return a.findViewById(MResource.getIdByName(a, "id", id));
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private static void pick(ChargeActivity a, int channelId) {
        ListView list = view(a, "lv_pay");
        // The channel is found by id because ChargeView reorders the list with coins last; an id
        // that is absent clicks nothing.
        for (int i = 0; i < ChargeView.channelList.size(); i++) {
            if (ChargeView.channelList.get(i).channelId == channelId) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
    }

    /** Opens the coupon dialog as ChargeView does, waits for the server's coupons, gives a view of it. */
    private static View coupons(ChargeActivity a, String id) {
        // Tapping the deduction row shows DeductionDialog as a fragment; the wait ends once its
        // view exists and its list has an adapter filled from the server's coupons.
        view(a, "charge_rl_deduction").performClick();
        AtomicReference<View> root = new AtomicReference<>();
        waitUntil(() -> {
            DeductionDialog d = (DeductionDialog) a.getSupportFragmentManager().findFragmentByTag(DeductionDialog.class.getName());
            root.set(d == null ? null : d.getView());
            return root.get() != null && ((ListView) root.get().findViewById(
                    MResource.getIdByName(a, "id", "fragment_deduction_listview"))).getAdapter() != null;
        });
        return root.get().findViewById(MResource.getIdByName(a, "id", id));
    }

    private static ShadowActivity.IntentForResult pay(ChargeActivity a) {
        // Paying starts a payment page or ZeroPayActivity for result; the test waits for that
        // record and takes it off the queue.
        view(a, "btn_pay").performClick();
        waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void currencyChoiceListsServerCurrenciesAndGoesOnWithTheChosenOne() {
        List<String> chosen = new ArrayList<>();
        CurrencyDialog dialog = new CurrencyDialog(game, "Gem pack", "10", chosen::add);
        dialog.show();
        ListView list = dialog.findViewById(MResource.getIdByName(game, "id", "currency_sel_list"));
        // The dialog lists each currency with the price converted, so 10 at rate 4 shows 40.0 TWD,
        // and it hands the chosen code to the callback before closing.
        assertEquals(3, list.getCount());
        assertEquals("40.0 TWD", list.getAdapter().getItem(2));
        list.performItemClick(null, 2, 2);
        assertEquals(List.of("TWD"), chosen);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void checkoutShowsProductDiscountedAmountChannelsAndCoupons() {
        server.giveCoupon(USER, 1); // 5 off orders from 10
        ChargeActivity a = charge(64, "TWD");
        assertEquals("Gem pack", text(a, "PropName"));
        assertEquals("12.8 USD", text(a, "values")); // 64 x 0.8 x 0.25
        // values2 shows the discounted amount in the chosen currency: 64 x 0.8 x 4 = 204.8.
        assertEquals("≈ 204.8 TWD", text(a, "values2"));
        // Five channels come back, and the coins channel, id 1, is moved to the last place.
        assertEquals(5, ChargeView.channelList.size());
        assertEquals(1, ChargeView.channelList.get(4).channelId);

        pick(a, 22);
        ((ListView) coupons(a, "fragment_deduction_listview")).performItemClick(null, 0, 0);
        assertEquals("11.8 USD", text(a, "values")); // (64 - 5) x 0.8 = 47.2, x 0.25
        assertEquals("≈ 188.8 TWD", text(a, "values2"));
        pay(a);
        // The order is placed in base units, (64 - 5) x 0.8 = 47.2, not in USD.
        assertEquals(47.2, server.newestOrder(USER).money, 0);

        pick(a, 1); // coins: ceil(59 x 0.8 x 10) = 472, ≈ 472 / 10 x 4
        assertEquals("≈ 188.8 TWD", text(a, "values2"));
        ((ListView) coupons(a, "fragment_deduction_listview")).performItemClick(null, 0, 0);
        // Tapping the first coupon again on the coins channel leaves the TWD figure at 188.8.
        assertEquals("≈ 188.8 TWD", text(a, "values2"));

        pick(a, 22);
        // Choosing no coupon restores the discount-only price: 64 x 0.8 x 0.25 = 12.8 USD.
        coupons(a, "fragment_deduction_none").performClick();
        assertEquals("12.8 USD", text(a, "values"));
        assertEquals("≈ 204.8 TWD", text(a, "values2"));
    }

    @Test
    public void eachChannelPricesTheOrderItsWay() {
        // At 10 base units and rate 0.25 the full price is 2.5 USD, and the 0.8 discount makes
        // 2.0.
        ChargeActivity a = charge(10, "USD");
        pick(a, 2); // vouchers: no discount
        assertEquals("2.5 USD", text(a, "values"));
        pick(a, 22); // web channels: discount
        assertEquals("2.0 USD", text(a, "values"));
        pick(a, 1); // coins: ceil(10 x 0.8 x 10) = 80, shown x 0.25
        assertEquals("20.0Coins", text(a, "values"));
    }

    @Test
    public void withoutACoinChannelTheListHasNoBlankRowAndCouponAndPayWork() {
        BaseGameSDKManagerTest.logIn(game, server, "nocoins");
        server.giveCoupon("nocoins", 1); // 5 off orders from 10
        // A second user and a canned reply with only a WeChat channel leave no coins row in the
        // list.
        server.reply("pay/getpaywaynew", "{\"ttb\":\"0\",\"djq\":\"0\",\"pt_djq\":\"0\",\"pay_ratio\":10,"
                + "\"data\":[{\"z\":22,\"c\":\"WeChat Pay\",\"b\":\"wx\",\"d\":\"\",\"f\":\"22\",\"p\":\"\",\"aa\":\"\"}]}");
        try {
            ChargeActivity a = charge(10, "USD");
            assertEquals(1, ChargeView.channelList.size());
            pick(a, 22);
            ((ListView) coupons(a, "fragment_deduction_listview")).performItemClick(null, 0, 0);
            assertEquals("1.0 USD", text(a, "values")); // (10 - 5) x 0.8 x 0.25
            pay(a);
            // The order goes out in base units: (10 - 5) x 0.8 = 4.0.
            assertEquals(4.0, server.newestOrder("nocoins").money, 0.001);
        } finally {
            // Passing null in finally clears the canned reply even when an assertion fails.
            server.reply("pay/getpaywaynew", null);
        }
    }

    @Test
    public void failedChannelRequestReachesTheGameAndClosesTheScreen() {
        // An unparseable channel reply makes the channel request fail; open is used instead of
        // charge because no adapter ever arrives.
        server.reply("pay/getpaywaynew", "not json");
        try {
            ChargeActivity a = open(10, "USD");
            view(a, "btn_pay").performClick(); // before the channels: nothing to pay with
            waitUntil(() -> failed != null);
            assertEquals(-1, failed.code);
            assertTrue(a.isFinishing());
        } finally {
            server.reply("pay/getpaywaynew", null);
        }
    }

    @Test
    public void webChannelOrdersOpensPageAndPollsUnpaidErrorPaidSuccess() {
        ChargeActivity a = charge(10, "USD");
        pick(a, 22);
        // The web channel opens an ACTION_VIEW page with request code 200 whose address ends with
        // the server's order id.
        ShadowActivity.IntentForResult page = pay(a);
        ApiServerStandIn.Order order = server.newestOrder(USER);
        assertEquals("/sdkapicoupon/h5pay/pay", order.path);
        assertEquals(200, page.requestCode);
        assertEquals(Intent.ACTION_VIEW, page.intent.getAction());
        assertTrue(page.intent.getDataString().endsWith(order.id));
        // Paying also starts BaseGameSDKAppService with login_success set to payResult.
        Intent poll = shadowOf(a).getNextStartedService();
        assertEquals("payResult", poll.getStringExtra("login_success"));
        // The page returns while the order is still unpaid, so the game gets code -1, no success,
        // and the screen closes.
        shadowOf(a).receiveResult(page.intent, Activity.RESULT_OK, null);
        assertEquals(-1, failed.code);
        assertNull(paid);
        assertTrue(a.isFinishing());

        ChargeActivity b = charge(10, "USD");
        pick(b, 22);
        page = pay(b);
        // After the order is marked paid, the started service is run by hand; it sets PayResult to
        // 1, so the page returning now reports success.
        server.markPaid(USER);
        Robolectric.buildService(BaseGameSDKAppService.class, shadowOf(b).getNextStartedService())
                .create().startCommand(0, 1);
        waitUntil(() -> BaseGameSDKAppService.PayResult == 1);
        shadowOf(b).receiveResult(page.intent, Activity.RESULT_OK, null);
        assertEquals(8.0, paid.money, 0.001); // paymoney: 10 x 0.8
    }

    @Test
    public void usdtChannelOrdersInUsd() {
        ChargeActivity a = charge(10, "USD");
        pick(a, 5);
        ShadowActivity.IntentForResult page = pay(a);
        ApiServerStandIn.Order order = server.newestOrder(USER);
        assertEquals("/sdkapicoupon/h5pay/paybyusd", order.path);
        assertEquals(2.0, order.money, 0.001); // 10 x 0.8 in USD
        assertEquals(200, page.requestCode);
        // Like the web channel, usdt opens its page with request code 200 and starts the payResult
        // service.
        assertEquals("payResult", shadowOf(a).getNextStartedService().getStringExtra("login_success"));
    }

    @Test
    public void platformCoinsPayWhenEnoughElseOpenTopUp() {
        server.setBalance(USER, 100);
        ChargeActivity a = charge(10, "USD");
        // With 100 coins the 80-coin price, 10 x 0.8 x 10, is taken straight from the balance, the
        // screen closes and a login_success service start follows.
        pick(a, 1);
        view(a, "btn_pay").performClick();
        waitUntil(() -> paid != null);
        assertEquals(80, server.balance(USER)); // 80 coins at USD 0.25 are 20
        assertTrue(a.isFinishing());
        assertEquals("login_success", shadowOf(a).getNextStartedService().getStringExtra("login_success"));

        server.setBalance(USER, 10);
        ChargeActivity b = charge(10, "TWD");
        // With 10 coins the price is not covered, so pay opens PtbchargeActivity for the chosen
        // currency and leaves the balance untouched.
        pick(b, 1);
        view(b, "btn_pay").performClick();
        Intent topUp = shadowOf(b).getNextStartedActivity();
        assertEquals(PtbchargeActivity.class.getName(), topUp.getComponent().getClassName());
        assertEquals("TWD", topUp.getStringExtra("money_type"));
        assertEquals(10, server.balance(USER));
    }

    @Test
    public void vouchersOfBothKindsPay() {
        // Runs the same flow for the voucher channel, 2 with djq, and the platform voucher
        // channel, 3 with pt_djq; each pays 10 at full price from 50, leaving 40.
        for (String[] kind : new String[][]{{"2", "djq"}, {"3", "pt_djq"}}) {
            server.setVoucher(USER, kind[1], 50);
            paid = null;
            ChargeActivity a = charge(10, "USD");
            pick(a, Integer.parseInt(kind[0]));
            view(a, "btn_pay").performClick();
            waitUntil(() -> paid != null);
            assertEquals(40, server.voucher(USER, kind[1]), 0.001);
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void couponThatCoversTheOrderPaysThroughZeroPay() {
        server.giveCoupon(USER, 3); // 100 off
        ChargeActivity a = charge(10, "USD");
        pick(a, 3);
        ((ListView) coupons(a, "fragment_deduction_listview")).performItemClick(null, 0, 0);
        // The 100-off coupon exceeds the price of 10, so pay starts ZeroPayActivity with request
        // code 400 instead of a payment page.
        ShadowActivity.IntentForResult zero = pay(a);
        assertEquals(400, zero.requestCode);
        ZeroPayActivity z = Robolectric.buildActivity(ZeroPayActivity.class, zero.intent).setup().get();
        waitUntil(() -> paid != null);
        ApiServerStandIn.Order order = server.newestOrder(USER);
        assertEquals("/sdkapicoupon/alipayapp/apppay", order.path);
        assertFalse(order.id.startsWith("SI")); // the client's order id, not one the stand-in made
        assertEquals("3", order.couponId);
        assertTrue(z.isFinishing());
        // Result code 3 coming back from ZeroPayActivity closes ChargeActivity too.
        shadowOf(a).receiveResult(zero.intent, 3, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void couponLargerThanThePriceReachesTheGameThroughZeroPayOnEveryChannel() {
        BaseGameSDKManagerTest.logIn(game, server, "zero");
        server.giveCoupon("zero", 3); // 100 off; the voucher channel uses it up, so it comes last
        // Each pass opens a new screen on one channel, coins, usdt, then vouchers, and picks the
        // same coupon.
        for (int channel : new int[]{1, 5, 2}) {
            paid = null;
            ChargeActivity a = charge(10, "USD");
            pick(a, channel);
            ((ListView) coupons(a, "fragment_deduction_listview")).performItemClick(null, 0, 0);
            ShadowActivity.IntentForResult zero = pay(a);
            assertEquals(400, zero.requestCode);
            ZeroPayActivity z = Robolectric.buildActivity(ZeroPayActivity.class, zero.intent).setup().get();
            waitUntil(() -> paid != null);
            assertTrue(z.isFinishing());
            // Each zero-pay order reaches the server with money 0.
            assertEquals(0, server.newestOrder("zero").money, 0);
        }
    }

    @Test
    public void failedVoucherChargeInZeroPayReachesTheGame() {
        BaseGameSDKManagerTest.logIn(game, server, "zerofail");
        server.giveCoupon("zerofail", 3); // 100 off
        // An unparseable reply on the voucher charge makes ZeroPayActivity's charge fail, so the
        // game must get paymentError and no success.
        server.reply("ttbpay/djqpay", "not json");
        try {
            ChargeActivity a = charge(10, "USD");
            pick(a, 2);
            ((ListView) coupons(a, "fragment_deduction_listview")).performItemClick(null, 0, 0);
            ZeroPayActivity z = Robolectric.buildActivity(ZeroPayActivity.class, pay(a).intent).setup().get();
            waitUntil(() -> failed != null);
            assertNull(paid);
            assertTrue(z.isFinishing());
        } finally {
            server.reply("ttbpay/djqpay", null);
        }
    }

    @Test
    public void topUpCoinsThenSeeTheRecord() {
        server.setBalance(USER, 0);
        Intent i = new Intent(game, PtbchargeActivity.class);
        i.putExtra("money_type", "TWD");
        PtbchargeActivity p = Robolectric.buildActivity(PtbchargeActivity.class, i).setup().get();
        waitUntil(() -> p.paymentAdapter != null);
        GridLayout grid = view(p, "gridLayout");
        assertEquals(4, grid.getChildCount()); // 10, 30, 50, 100 USD
        // The second tile, 30 USD, gives 300 coins.
        grid.getChildAt(1).performClick();
        assertEquals("You get:300 Coins", text(p, "buy_ptb"));
        view(p, "btn_pay").performClick();
        waitUntil(() -> shadowOf(p).peekNextStartedActivityForResult() != null);
        ApiServerStandIn.Order order = server.newestOrder(USER);
        assertEquals(300, order.coins);
        assertEquals(200, shadowOf(p).getNextStartedActivityForResult().requestCode);
        // Once the order is marked paid, the server credits the 300 coins.
        assertTrue(server.markPaid(USER));
        assertEquals(300, server.balance(USER));

        // The record screen lists the one top-up with its USD amount and the same order id the
        // server stored.
        view(p, "charge_record").performClick();
        Intent record = shadowOf(p).getNextStartedActivity();
        PtbRecordActivity r = Robolectric.buildActivity(PtbRecordActivity.class, record).setup().get();
        LinearLayout rows = view(r, "ptb_record_list");
        waitUntil(() -> rows.getChildCount() == 1);
        assertEquals("30.0 USD", ((TextView) rows.getChildAt(0).findViewById(
                MResource.getIdByName(r, "id", "ptb_record_money"))).getText().toString());
        assertEquals(order.id, ((TextView) rows.getChildAt(0).findViewById(
                MResource.getIdByName(r, "id", "ptb_record_order"))).getText().toString());
    }
}
