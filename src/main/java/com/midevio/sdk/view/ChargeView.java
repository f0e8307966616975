/*
 * Builds and runs a payment screen for one in-game order. It inflates a layout, reads the order
 * from the hosting activity's intent, fetches the payment channels and lists them. Whenever the
 * channel or coupon changes, it recomputes the amount due. The price methods share money,
 * couponMoney, discount, rate and usdRate and write payMoney, which the pay button passes to the
 * selected channel's charge handler. The constructor runs readIntent before loadChannels because
 * the channel request and the first price refresh read money and moneyType. channelList is static,
 * so every instance shares it and it keeps its contents after a screen closes.
 */
package com.midevio.sdk.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.R;
import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.ChannelMessage;
import com.midevio.sdk.domain.DeductionInfo;
import com.midevio.sdk.domain.OnChargerListener;
import com.midevio.sdk.domain.PaymentErrorMsg;
import com.midevio.sdk.domain.SetOnSelectDeduction;
import com.midevio.sdk.ui.ChargeActivity;
import com.midevio.sdk.ui.DeductionDialog;
import com.midevio.sdk.ui.DjqDialog;
import com.midevio.sdk.ui.PtbchargeActivity;
import com.midevio.sdk.ui.RmbChargeActivity;
import com.midevio.sdk.ui.TtbChargeActivity;
import com.midevio.sdk.ui.UsdtDialog;
import com.midevio.sdk.ui.ZeroPayActivity;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.AppUtils;
import com.midevio.sdk.util.Logger;
import com.midevio.sdk.util.MResource;
import com.midevio.sdk.util.UConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

/**
 * Implements SetOnSelectDeduction so that DeductionDialog can return the chosen coupon through
 * getDeduction. The click handlers, the adapter and the price methods locate the current channel
 * through selectedIndex in the shared channelList.
 */
public class ChargeView  extends BaseChargeView implements SetOnSelectDeduction {
    public final static String TAG = ChargeView.class.getName();

    private Context context;
    private ListView payListView;
    /**
     * Null until the first successful channel load. The pay button checks for null, but the list
     * click handler, refreshBalanceText and getDeduction index into it directly.
     */
    public static List<ChannelMessage> channelList;
    private InputMethodManager inputMethodManager;
    private RelativeLayout deductionLayout;
    private TextView propNameText;
    private TextView priceText;
    private TextView amountText;
    private TextView equalAmountText;
    private TextView discountText;
    private Button payButton;
    private Button ptbChargeButton;
    private ImageView clearButton;
    private TextView deductionText;
    private FragmentActivity activity;
    private PayMethodAdapter adapter;
    private String roleId;
    private String serverId;
    /**
     * Order amount from the intent's "money" extra, defaulting to 1. Each price method starts from
     * this value.
     */
    private double money;
    private String moneyType = "";
    /**
     * Amount due. It is in money units after refreshPriceWithCoupon, refreshPriceDirect and
     * refreshPriceByChannel. It is in platform coins (multiplied by UConstants.getPtbRatio and
     * rounded up) after refreshPtbPrice or the channel 1 branch of getDeduction.
     */
    private double payMoney = 0;
    /**
     * Multiplier on the price, where 1 means no discount. The label shows it times ten, so 0.8
     * appears as "(8.0" followed by the sdk_charge_text12 string and ")".
     */
    private double discount = 1d;
    /**
     * Sent as the "cid" extra. It stays "0" until getDeduction stores the chosen coupon's id.
     */
    private String couponId = "0";
    /**
     * Coupon value subtracted from money before the discount. It is 0 until getDeduction parses
     * one.
     */
    private double couponMoney = 0d;
    private String productName;
    private String productDesc;
    private String callbackUrl;
    private String attach;
    private DeductionInfo deductionInfo;
    private boolean portrait;
    /**
     * Exchange rates from BaseGameSDKAppService.exchangeObj, looked up in readIntent: rate for
     * moneyType and usdRate for "USD". Both stay 1 until then.
     */
    private double rate = 1d;
    private double usdRate = 1d;
    private TextView balanceText;
    private TextView fanliText;
    private String separator = " ";

    /**
     * Position in channelList of the chosen channel. It starts at 0, matching the adapter, which
     * marks row 0 as selected.
     */
    private int selectedIndex = 0;

    DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    /**
     * Converts each double through Double.toString so that BigDecimal works on the short decimal
     * form, not the binary expansion. For example, 10.1 minus 3.05 gives 7.05, rounded half-up to
     * two places.
     */
    public static double subtractExact(double a, double b) {
        BigDecimal bigA = new BigDecimal(Double.toString(a));
        BigDecimal bigB = new BigDecimal(Double.toString(b));
        return bigA.subtract(bigB).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
    /**
     * Rounds in two steps: half-up to three places, then up (ceiling) to the requested places. For
     * example, "5.9849" becomes 5.985 and then 5.99 with places 2, and "12.0004" becomes 12.000
     * and then 12 with places 0. A string such as "NaN" or "Infinity" makes the BigDecimal
     * constructor throw NumberFormatException.
     */
    public static Double roundTo(String value, int places) {
        return new BigDecimal(value)
                .setScale(3, RoundingMode.HALF_UP)
                .setScale(places, RoundingMode.CEILING)
                .doubleValue();
    }
    /**
     * Same two-step rounding at two places. Callers pass a double concatenated with "", such as
     * payMoney*usdRate+"".
     */
    public static Double roundToCents(String value) {
        return roundTo(value, 2);
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Formats with at least one and at most two fraction digits, so 3 becomes "3.0", 12.5 becomes
     * "12.5" and 1.234 becomes "1.24".
     */
    public static String formatMoney(double money) {
        return formatNumber(money, 1, 2);
    }

    /**
     * Applies the same half-up-to-three-then-ceiling-to-two rounding as roundTo, then formats with
     * a US-locale DecimalFormat. That gives '.' as the decimal point and, because grouping is off,
     * no thousands separators. When maxDecimal is below 2, DecimalFormat rounds again with its
     * default half-even mode: 12.345 becomes 12.35 and then "12.4" with (1, 1), or "12" with (0,
     * 0).
     */
    public static String formatNumber(double number, int minDecimal, int maxDecimal) {
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(number));
        bigDecimal = bigDecimal.setScale(3, RoundingMode.HALF_UP);
        bigDecimal = bigDecimal.setScale(2, RoundingMode.CEILING);

        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
        decimalFormat.setMinimumFractionDigits(minDecimal);
        decimalFormat.setMaximumFractionDigits(maxDecimal);
        decimalFormat.setGroupingUsed(false);
        return decimalFormat.format(bigDecimal);
    }
    // 设置ListView高度的方法
    public static void fixListViewHeight(ListView listView) {
        try {
            PayMethodAdapter listAdapter = (PayMethodAdapter) listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()是Adapter中的总数
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);  // 计算子项的宽高
                totalHeight += listItem.getMeasuredHeight();  // 累加ListView的实际高度
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Dividers sit only between rows, hence count minus one. For example, three 60px rows
            // with a 1px divider give 182.
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Requests the channel list for the current money, moneyType and app id, so readIntent must
     * have run first. The callback updates views and channelList. A null list in a successful
     * reply leaves the screen as it was.
     */
    public final void loadChannels(FragmentActivity activity){
        // 获取支付渠道列表
        ApiClient apiClient = ApiClient.getInstance(activity);
        apiClient.getChannelMessages(money, moneyType, BaseGameSDKAppService.appid, new ApiCallback<List<ChannelMessage>>() {
            @Override
            public void OnFailed(Exception e)
            {
                // On failure the payment listener is told and the screen closes; channelList keeps
                // whatever it held before.
                Logger.msg("getChannelMsg OnFailed : "+e.getMessage());
                // The failure is reported with code -1 and the order amount through the static
                // listener held by ChargeActivity.
                ChargeActivity.paymentListener.paymentError(new PaymentErrorMsg(-1, e.getMessage(), money));
                activity.finish();
            }

            @Override
            public void OnSuccess(List<ChannelMessage> channelMessages) {
                if(channelMessages!=null){

                    // refreshPriceWithCoupon does not read channelList, so it can run before the
                    // list is stored. On the first load couponMoney is still 0, so it shows money
                    // times discount.
                    refreshPriceWithCoupon();
                    //設定列表內容
                    channelList = channelMessages;

                    // Moves the channel with id 1 to the end of the list. If no channel has id 1,
                    // nothing is appended.
                    ChannelMessage temp = null;
                    for (int i = 0; i < channelList.size(); i++) {
                        if (channelList.get(i).channelId == 1) {
                            temp = channelList.get(i);
                            channelList.remove(i);
                        }
                    }
                    if (temp != null)
                        channelList.add(temp);

                    // A new adapter is created on each successful load. It reads the static
                    // channelList, and fixListViewHeight then resizes the list to the new row
                    // count.
                    adapter = new PayMethodAdapter();
                    payListView.setAdapter(adapter);

                    //設定列表高度
                    ChargeView.fixListViewHeight(payListView);
                }
            }
        });
    }

    /**
     * Wires every view and listener first, then reads the order and starts the channel request.
     * context is the application context, used for inflating and resource lookups. activity is
     * used for the window, the fragment manager, the intent and starting screens.
     */
    public ChargeView(final FragmentActivity activity, OnChargerListener callback){
        super();
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.activity =activity;
        context = activity.getApplicationContext();
        // Orientation is read once here. The list click handler uses it later to choose the
        // soft-input mode, so a rotation that keeps this instance alive does not update it.
        portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Layout and view ids are resolved at runtime by type and name through MResource, not
        // through generated R fields.
        rootView = inflater.inflate(MResource.getIdByName(context, "layout", "ttw_charge"), null);
        payListView = rootView.findViewById(MResource.getIdByName(context, "id","lv_pay"));

        deductionLayout = rootView.findViewById(MResource.getIdByName(context, "id","charge_rl_deduction"));
        fanliText = rootView.findViewById(MResource.getIdByName(context, "id","charge_text_fanli"));

        // If a fixed companion package is installed, this kills its running processes that this
        // app can see, then relaunches it with actionId 6 in the extras. Otherwise it opens a web
        // page in a browser, with the agent id appended to the query string.
        fanliText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppUtils.isPackageInstalled(context,"com.yyxqp.gamebox")){
                    //获取一个ActivityManager
                    ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                    //获得当前运行的appProcess
                    List<ActivityManager.RunningAppProcessInfo> infos = activityManager.getRunningAppProcesses();
                    //遍历进程名单比较
                    for (ActivityManager.RunningAppProcessInfo info : infos) {
                        if (info.processName.equals("com.yyxqp.gamebox")) {
                            android.os.Process.killProcess(info.pid);
                        }
                    }

                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.yyxqp.gamebox");
                    Bundle bundle=new Bundle();
                    bundle.putInt("actionId", 6);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }else {
                    Intent intent =new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.portal.example/?utm_source=game&utm_medium=sdk" + BaseGameSDKAppService.agentid));
                    // The browser intent is started from the application context, and starting an
                    // activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });

        priceText = rootView.findViewById(MResource.getIdByName(context, "id","price"));
        // Adds strike-through to the paint's flags, keeping the others such as anti-aliasing.
        priceText.getPaint().setFlags(priceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        propNameText = rootView.findViewById(MResource.getIdByName(context, "id", "PropName"));
        amountText = rootView.findViewById(MResource.getIdByName(context, "id", "values"));
        equalAmountText = rootView.findViewById(MResource.getIdByName(context, "id", "values2"));
        discountText = rootView.findViewById(MResource.getIdByName(context, "id", "discount"));
        clearButton = rootView.findViewById(MResource.getIdByName(context, "id", "clear"));
        payButton = rootView.findViewById(MResource.getIdByName(context, "id", "btn_pay"));
        deductionText = rootView.findViewById(MResource.getIdByName(context, "id", "tv_deduction"));
        ptbChargeButton = rootView.findViewById(MResource.getIdByName(context, "id", "ptb_charge"));


        // Opens the coin top-up screen, passing the order's currency type so the screen can show
        // matching amounts.
        ptbChargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(activity, PtbchargeActivity.class);
                intent.putExtra("money_type", moneyType);
                activity.startActivity(intent);
            }
        });

        // Dispatches the order to the selected channel. It checks coins first, then handles a zero
        // amount, then routes by channel id. The click stays disabled while the handlers are
        // called.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to pay with until the channels have loaded.
                if (channelList == null)
                    return;
                // Clears the shared payment result before each attempt.
                BaseGameSDKAppService.PayResult = 0;

                payButton.setClickable(false);
                // The order extras go onto the hosting activity's own intent, not a new one, and
                // each charge handler below is given that same activity through loadArguments.
                Intent intent = activity.getIntent();
                intent.putExtra("roleid", roleId);
                intent.putExtra("serverid", serverId);
                intent.putExtra("money", money);
                intent.putExtra("paymoney", payMoney);
                intent.putExtra("cid", couponId);

                // Coin cost is rounded up to a whole coin, so 99.2 becomes 100. The coin screen
                // opens only when the coin channel is selected and the balance in
                // BaseGameSDKAppService.ttb is below this cost.
                double needUsd = Math.ceil(payMoney * usdRate);
                if ((needUsd > BaseGameSDKAppService.ttb)
                        && (channelList.get(selectedIndex).channelId == 1)) {

                    Intent intentP = new Intent(activity, PtbchargeActivity.class);
                    intentP.putExtra("money_type", moneyType);
                    activity.startActivity(intentP);
                    payButton.setClickable(true);//解除-按鈕的onClick()
                    return;
                }
                // Anything below 0.001, including a negative amount, counts as nothing to pay.
                // It goes to ZeroPayActivity as 0, with request code 400 instead of a channel.
                if (payMoney - 0 < 0.001) { //應付金額為零
                    payMoney = Math.max(0, payMoney);
                    Intent iZeroPay = new Intent(context, ZeroPayActivity.class);

                    iZeroPay.putExtra("discount", discount);
                    iZeroPay.putExtra("roleid", roleId);
                    iZeroPay.putExtra("money", money);
                    iZeroPay.putExtra("serverid", serverId);
                    iZeroPay.putExtra("productname", productName);
                    iZeroPay.putExtra("productdesc", productDesc);
                    iZeroPay.putExtra("fcallbackurl", "");
                    iZeroPay.putExtra("attach", attach);
                    iZeroPay.putExtra("price", payMoney);
                    iZeroPay.putExtra("paymoney", payMoney);
                    iZeroPay.putExtra("cid", couponId);
                    iZeroPay.putExtra("id", channelList.get(selectedIndex).channelId);
                    activity.startActivityForResult(iZeroPay, 400);
                    return;
                } else {
                    Logger.msg("平台币API" + (balanceText != null ? balanceText.getText().toString() : ""));
                    // Channel 1 pays with coins, and channels 2 and 3 pay with coupons through
                    // DjqDialog under the type strings "djq" and "pt_djq". Any other id is a
                    // regular channel routed by its type string.
                    switch (channelList.get(selectedIndex).channelId) {
                        default: //一般渠道
                            String type = channelList.get(selectedIndex).type;
                            intent.putExtra("type", type);
                            intent.putExtra("f", channelList.get(selectedIndex).f);

                            if(type.equals("usdt")) {
                                // For "usdt", the money and paymoney extras put above are
                                // overwritten with USD-converted values. For example, money 100
                                // with usdRate 0.5 becomes 50.0.
                                intent.putExtra("money", money*usdRate);
                                intent.putExtra("paymoney", payMoney*usdRate);
                                UsdtDialog dialog = new UsdtDialog();
                                dialog.loadArguments(activity);
                                dialog.submitCharge();
                            }else {
                                RmbChargeActivity rmbChargeActivity = new RmbChargeActivity();
                                rmbChargeActivity.loadArguments(activity);
                                rmbChargeActivity.submitCharge();
                            }
                            break;

                        case 1: //平台幣
                            TtbChargeActivity ttbChargeActivity = new TtbChargeActivity();
                            // The coin handler gets couponId and payMoney directly. After
                            // refreshPtbPrice or getDeduction on this channel, payMoney holds
                            // coins.
                            ttbChargeActivity.setPaymentInfo(couponId,payMoney);
                            ttbChargeActivity.loadArguments(activity);
                            ttbChargeActivity.submitTtbCharge();
                            break;

                        case 2: // 代金券
                            DjqDialog dialog = new DjqDialog();
                            dialog.loadArguments(activity);
                            dialog.submitDjqCharge("djq");
                            break;

                        case 3: // 平台币代金券
                            DjqDialog dialog2 = new DjqDialog();
                            dialog2.loadArguments(activity);
                            dialog2.submitDjqCharge("pt_djq");
                            break;
                    }
                }
                payButton.setClickable(true);//解除-按鈕的onClick()
            }
        });


        // Closes the whole hosting activity, not just this view.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        // Shows the coupon picker for the current money. Passing this view as the listener lets
        // the picker's choice come back through getDeduction.
        deductionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeductionDialog dialog = new DeductionDialog();
                dialog.init(ChargeView.this, money);
                dialog.show(ChargeView.this.activity.getSupportFragmentManager(), DeductionDialog.class.getName());
            }
        });

        // getChildAt counts only laid-out children. Because fixListViewHeight sizes the list to
        // hold every row, the child index matches the adapter position. The previous row's marker
        // is reset before selectedIndex moves to the clicked position.
        payListView.setOnItemClickListener(new ListView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //設定 radio button
                ImageView selectImage  = adapterView.getChildAt(selectedIndex).findViewById(MResource.getIdByName(adapterView.getContext(),"id","select"));
                selectImage.setImageResource(MResource.getIdByName(adapterView.getContext(),"drawable","wancms_crossout1"));

                selectImage = view.findViewById(MResource.getIdByName(adapterView.getContext(),"id","select"));
                selectImage.setImageResource(MResource.getIdByName(adapterView.getContext(),"drawable","wancms_crossout2"));

                selectedIndex = position;
                // Coupon channels 2 and 3 use the undiscounted subtraction, channel 1 uses the
                // coin price, and other channels apply the discount. Each refresh overwrites
                // payMoney.
                if(channelList.get(position).channelId == 2 || channelList.get(position).channelId == 3){ //代金券,平台幣代金券
                    refreshPriceDirect();
                }else if (channelList.get(position).channelId == 1) { //平台幣
                    refreshPtbPrice();
                }else { //一般渠道
                    refreshPriceByChannel();
                }

                // id comes from getItemId, which returns the position. In landscape, only
                // positions 0 and 5 change the soft-input mode. In portrait, position 5 gets
                // ADJUST_NOTHING and every other position gets ADJUST_RESIZE.
                if(id<0)
                    return;
                int index = (int)id;

                if (!portrait) {// 橫屏
                    if (index == 5||index == 0)
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                } else
                    // 豎屏
                    activity.getWindow().setSoftInputMode(index == 5? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING:WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });

        // readIntent must come first, because loadChannels and the price refresh in its callback
        // read money, moneyType and the rates.
        readIntent();
        loadChannels(activity);
    }
    public View getView(){
        return rootView;
    }
    /**
     * Copies the order from the activity's intent into fields and looks up both exchange rates.
     * money and discount default to 1. money_type has no default, and the price methods call
     * equals on moneyType, so the intent has to carry it.
     */
    public void readIntent() {
        Intent intent = this.activity.getIntent();

        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        money = intent.getDoubleExtra("money", 1);
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        callbackUrl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        discount = intent.getDoubleExtra("discount", 1);
        moneyType = intent.getStringExtra("money_type");
        rate = BaseGameSDKAppService.exchangeObj.getRate(moneyType);
        usdRate = BaseGameSDKAppService.exchangeObj.getRate("USD");
        Log.d(TAG,"幣別："+moneyType);
        Log.d(TAG,"匯率："+rate);

    }
    /**
     * Holds a row's views in the row's tag so that a recycled row skips the findViewById lookups.
     */
    public static class ViewHolder {
        public TextView titleText;
        public TextView tagText;
        public TextView balanceText;
        public ImageView iconView;
        public ImageView selectView;
    }

    /**
     * Computes (money - couponMoney) * discount in plain doubles, with no clamping at zero. For
     * example, money 30 with no coupon and discount 0.8 gives 24.0. The amount line shows
     * payMoney*usdRate rounded up to cents.
     */
    public void refreshPriceWithCoupon() {
        propNameText.setText(productName);

        payMoney =(this.money-couponMoney)*discount;
        String amountStr = roundToCents(payMoney*usdRate+"")+AppUtils.getStringResource(activity,"sdk_charge_text11");
        amountText.setText(amountStr);

        String payMoneyStr = formatNumber(payMoney*rate, 1, 1);
        String equalStr = "";
        // The equivalent-amount line stays empty for USD, USDT and OTHER. VND is shown with no
        // decimals, and other currencies with one decimal.
        if (!moneyType.equals("USD")
                && !moneyType.equals("USDT")
                && !moneyType.equals("OTHER")) {  //非美元  USDT
            if(moneyType.equals("VND")){
                equalStr = context.getString(R.string.sdk_charge_equal_sel_money, formatNumber(payMoney*rate, 0, 0), moneyType);
                context.getString(R.string.sdk_charge_equal_sel_money, formatNumber(payMoney*rate, 0, 0), moneyType);
            }else{
                equalStr = context.getString(R.string.sdk_charge_equal_sel_money, payMoneyStr, moneyType);
                context.getString(R.string.sdk_charge_equal_sel_money, payMoneyStr, moneyType);
            }
        }


        equalAmountText.setText(equalStr);
        // The exact comparison hides the label only when discount*10 is exactly 10. A discount of
        // 0.8 shows "(8.0" followed by the sdk_charge_text12 string and ")".
        if(discount*10==10) {
            discountText.setText("");
        }else {
            discountText.setText("(" + discount * 10 + AppUtils.getStringResource(activity,"sdk_charge_text12") + ")");
        }
    }
    /**
     * Used for coupon channels 2 and 3: the price is money minus couponMoney with no discount, so
     * money 30 and coupon 5 give 25.0. The discount label is cleared, and the deduction line shows
     * the coupon value or the select prompt.
     */
    public void refreshPriceDirect() {
        propNameText.setText(productName);

        payMoney =subtractExact(this.money,couponMoney);
        String amountStr = roundToCents(payMoney*usdRate+"")+AppUtils.getStringResource(activity,"sdk_charge_text11");
        amountText.setText(amountStr);

        String payMoneyStr = formatNumber(payMoney*rate, 1, 1);
        String equalStr = "";
        if (!moneyType.equals("USD")
                && !moneyType.equals("USDT")
                && !moneyType.equals("OTHER")) {  //非美元  USDT
            if(moneyType.equals("VND")){
                equalStr = context.getString(R.string.sdk_charge_equal_sel_money, formatNumber(payMoney*rate, 0, 0), moneyType);
                context.getString(R.string.sdk_charge_equal_sel_money, formatNumber(payMoney*rate, 0, 0), moneyType);
            }else{
                equalStr = context.getString(R.string.sdk_charge_equal_sel_money, payMoneyStr, moneyType);
                context.getString(R.string.sdk_charge_equal_sel_money, payMoneyStr, moneyType);
            }
        }

        equalAmountText.setText(equalStr);

        discountText.setText("");

        if(couponMoney > 0)
            deductionText.setText(couponMoney+AppUtils.getStringResource(activity,"sdk_charge_text11")+AppUtils.getStringResource(activity,"sdk_charge_text4"));
        else
            deductionText.setText(AppUtils.getStringResource(activity,"charge_coupon_select"));
    }
    /**
     * Builds BigDecimals from the raw doubles, applies the discount unless the channel id is 2,
     * then rounds half-up to cents and clamps at 0. For example, money 30, coupon 5 and discount
     * 0.9 give 22.5.
     */
    public void refreshPriceByChannel() {
        propNameText.setText(productName);

        // new BigDecimal(double) keeps the exact binary value, so 0.1 carries a long tail. The
        // rounding to cents below removes it.
        BigDecimal moneyValueObj = new BigDecimal(money);
        BigDecimal couponMoneyValueObj = new BigDecimal(couponMoney);

        final int channelId = channelList.get(selectedIndex).channelId;
        BigDecimal todiscountPrice = moneyValueObj.subtract(couponMoneyValueObj);
        BigDecimal payMoneyValueObj = channelId == 2 ? todiscountPrice : todiscountPrice.multiply(new BigDecimal(discount));

        payMoney = Math.max(0, payMoneyValueObj.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        String amountStr = roundToCents(payMoney*usdRate+"")+AppUtils.getStringResource(activity,"sdk_charge_text11");
        amountText.setText(amountStr);

        String payMoneyStr = formatNumber(payMoney*rate, 1, 1);
        String equalStr = "";
        if (!moneyType.equals("USD")
                && !moneyType.equals("USDT")
                && !moneyType.equals("OTHER")) {  //非美元  USDT
            if(moneyType.equals("VND")){
                equalStr = context.getString(R.string.sdk_charge_equal_sel_money, formatNumber(payMoney*rate, 0, 0), moneyType);
                context.getString(R.string.sdk_charge_equal_sel_money, formatNumber(payMoney*rate, 0, 0), moneyType);
            }else{
                equalStr = context.getString(R.string.sdk_charge_equal_sel_money, payMoneyStr, moneyType);
                context.getString(R.string.sdk_charge_equal_sel_money, payMoneyStr, moneyType);
            }
        }

        equalAmountText.setText(equalStr);

        // The discount label is hidden when there is no discount or when the channel is 2.
        if(!(discount*10==10 || channelList.get(selectedIndex).channelId == 2))
            discountText.setText("("+discount*10+AppUtils.getStringResource(activity,"sdk_charge_text12")+")");
        else
            discountText.setText("");

        if(couponMoney > 0)
            deductionText.setText(couponMoney+AppUtils.getStringResource(activity,"sdk_charge_text11")+AppUtils.getStringResource(activity,"sdk_charge_text4"));
        else
            deductionText.setText(AppUtils.getStringResource(activity,"charge_coupon_select"));
    }
    /**
     * Prices the order in platform coins as ceil((money - couponMoney) * discount * ratio). For
     * example, money 30, coupon 5, discount 0.8 and ratio 10 give 200 coins. The amount line uses
     * the sdk_charge_text13 suffix, not the money suffix.
     */
    public void refreshPtbPrice() {
        propNameText.setText(productName);
        // The logged figure uses the full money times usdRate and ignores the coupon and discount
        // applied on the next line.
        Logger.msg("應付平台幣 = " + Math.ceil(money * UConstants.getPtbRatio() * usdRate)+"( Appid = "+BaseGameSDKAppService.appid+" )");
        payMoney =  Math.ceil(subtractExact(this.money,couponMoney)*discount*UConstants.getPtbRatio());


        String amountStr = roundTo(payMoney*usdRate+"", 0)+AppUtils.getStringResource(activity,"sdk_charge_text13");
        amountText.setText(amountStr);


        // Divides the coins back by the ratio before converting with rate, so that 200 coins at
        // ratio 10 are shown as 20 money units times rate.
        String payMoneyStr = formatNumber(payMoney*rate/UConstants.getPtbRatio(), 1, 1);
        String equalStr = "";
        if (!moneyType.equals("USD")
                && !moneyType.equals("USDT")
                && !moneyType.equals("OTHER")) {  //非美元  USDT
            if(moneyType.equals("VND")){
                equalStr = context.getString(R.string.sdk_charge_equal_sel_money, formatNumber(payMoney*rate/UConstants.getPtbRatio(), 0, 0), moneyType);
                context.getString(R.string.sdk_charge_equal_sel_money, formatNumber(payMoney*rate/UConstants.getPtbRatio(), 0, 0), moneyType);
            }else{
                equalStr = context.getString(R.string.sdk_charge_equal_sel_money, payMoneyStr, moneyType);
                context.getString(R.string.sdk_charge_equal_sel_money, payMoneyStr, moneyType);
            }
        }

        equalAmountText.setText(equalStr);
        if(discount*10==10) {
            discountText.setText("");
        }else {
            discountText.setText("(" + discount * 10 + AppUtils.getStringResource(activity,"sdk_charge_text12") + ")");
        }

        if(couponMoney > 0)
            deductionText.setText(couponMoney+AppUtils.getStringResource(activity,"sdk_charge_text11")+AppUtils.getStringResource(activity,"sdk_charge_text4"));
        else
            deductionText.setText(AppUtils.getStringResource(activity,"charge_coupon_select"));
    }


    /**
     * Builds one row per channel in the static channelList. getCount returns 0 while the list is
     * null. getItemId returns the position, which the list click handler treats as the index.
     */
    public class PayMethodAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if(channelList !=null)
                return channelList.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int i) {
            return channelList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, final ViewGroup parent) {
            ViewHolder viewHolder = null;
            if(view == null){
                // Rows are inflated with no parent, and fixListViewHeight later measures them with
                // no size limit.
                view = inflater.inflate(MResource.getIdByName(context,"layout","ttw_charge_list"),null);
                viewHolder = new ViewHolder();
                viewHolder.titleText = view.findViewById(MResource.getIdByName(context,"id","tv_paymethod"));
                viewHolder.iconView = view.findViewById(MResource.getIdByName(context,"id","iv_payicon"));
                viewHolder.balanceText = view.findViewById(MResource.getIdByName(context,"id","tv_balance"));
                viewHolder.selectView = view.findViewById(MResource.getIdByName(context,"id","select"));
                viewHolder.tagText = view.findViewById(MResource.getIdByName(context,"id","tag_text"));

                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }
            int channelId = channelList.get(i).channelId;
            // Row 0 gets the selected marker whenever it is drawn, matching the initial
            // selectedIndex of 0.
            if(i == 0)
                viewHolder.selectView.setImageResource(MResource.getIdByName(context,"drawable","wancms_crossout2"));

            // The extra tag is shown only on the coin channel row.
            viewHolder.tagText.setVisibility(channelId == 1 ? View.VISIBLE : View.GONE);
            switch(channelId){
                case 1: //平台幣支付
                    viewHolder.titleText.setText(channelList.get(i).channelDes);
                    // The coin balance is rounded up to cents and then truncated by intValue, so
                    // 123.456 shows as 123.
                    viewHolder.balanceText.setText("("+AppUtils.getStringResource(activity,"sdk_charge_text14")+" : "+roundToCents(BaseGameSDKAppService.ttb+"").intValue()+")");
                    viewHolder.balanceText.setVisibility(View.VISIBLE);
                    // Keeps this row's balance view in the field so that refreshBalanceText and
                    // getDeduction can recolor it later. The field stays null until the coin row
                    // is drawn.
                    balanceText = viewHolder.balanceText;

                    // Purple when the balance covers the undiscounted money times the coin ratio,
                    // red otherwise.
                    if (BaseGameSDKAppService.ttb >= money * UConstants.getPtbRatio())
                        balanceText.setTextColor(Color.parseColor("#AD6DEF"));
                    else
                        balanceText.setTextColor(Color.parseColor("#f01e27"));

                    viewHolder.iconView.setImageResource(MResource.getIdByName(context, "drawable", "wancms_pay_ptb_normal"));
                    break;

                case 2: //代金券支付
                    // For currencies other than CNY, adds the coupon balance converted with rate
                    // and formatted by formatMoney. For CNY, the CNY figure alone is shown.
                    String moneyStr = moneyType.equals("CNY") ? "" : context.getString(R.string.sdk_charge_djq_equal_sel_money,formatMoney(BaseGameSDKAppService.djq*rate),moneyType);

                    viewHolder.titleText.setText(channelList.get(i).channelDes);
                    viewHolder.balanceText.setText("("+AppUtils.getStringResource(activity,"sdk_charge_text14")+" : "+BaseGameSDKAppService.djq+" CNY"+moneyStr+")");
                    viewHolder.iconView.setImageResource(MResource.getIdByName(context,"drawable","wancms_djqnormol_btn"));
                    viewHolder.balanceText.setVisibility(View.VISIBLE);
                    Log.d(ChargeView.getTag(),"代金券數量："+BaseGameSDKAppService.djq);
                    break;

                case 3: //平台代金券
                    moneyStr = moneyType.equals("CNY") ? "" : context.getString(R.string.sdk_charge_djq_equal_sel_money,formatMoney(BaseGameSDKAppService.ptDjq*rate),moneyType);

                    viewHolder.titleText.setText(channelList.get(i).channelDes);
                    viewHolder.balanceText.setText("("+AppUtils.getStringResource(activity,"sdk_charge_text14")+" : "+BaseGameSDKAppService.ptDjq+" CNY"+moneyStr+")");
                    viewHolder.iconView.setImageResource(MResource.getIdByName(context,"drawable","wancms_djqnormol_btn_3"));
                    viewHolder.balanceText.setVisibility(View.VISIBLE);
                    Log.d(ChargeView.getTag(),"平台代金券數量："+BaseGameSDKAppService.ptDjq);
                    break;

                default:
                    viewHolder.titleText.setText(channelList.get(i).channelDes);
                    viewHolder.balanceText.setVisibility(View.GONE);
                    // Regular channels load their icon from the network, using the channel's aa
                    // field.
                    AppUtils.loadNetworkImage(channelList.get(i).aa,viewHolder.iconView,0);
                    break;
            }
            return view;
        }
    }
    /**
     * Does nothing until the adapter has drawn the coin row. balanceText is set only by the
     * adapter, which runs after channelList is loaded, so the lookup below has a list to read.
     */
    public void refreshBalanceText(){
        if (balanceText == null)
            return;

        // Same text as in the adapter except the spacing before the colon. The balance is
        // truncated to a whole number after rounding up to cents.
        balanceText.setText("("+AppUtils.getStringResource(activity,"sdk_charge_text14")+": "+roundToCents(BaseGameSDKAppService.ttb+"").intValue()+")");

        // Compares against payMoney in coins (times the ratio unless refreshPtbPrice has already
        // left it in coins), unlike the adapter, which uses the undiscounted money.
        if (BaseGameSDKAppService.ttb >= (channelList.get(selectedIndex).channelId == 1 ? payMoney : payMoney * UConstants.getPtbRatio()))
            balanceText.setTextColor(Color.parseColor("#AD6DEF"));
        else
            balanceText.setTextColor(Color.parseColor("#f01e27"));
    }

    /**
     * Picks the soft-input mode from the clicked view's id: ADJUST_NOTHING for the view named
     * tv_moblieCard, ADJUST_RESIZE for any other.
     */
    @Override
    public void onClick(View view) {
        activity.getWindow().setSoftInputMode(view.getId() == MResource.getIdByName(context, "id", "tv_moblieCard")
                ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void getDeduction(final DeductionInfo deduction) {
        deductionInfo = deduction;

        if(channelList.get(selectedIndex).channelId == 1){
            couponMoney=Double.parseDouble(deduction.getCoupon_money());
            propNameText.setText(productName);
            // Same coin formula as refreshPtbPrice. For example, money 30, coupon 5, discount 0.8
            // and ratio 10 give 200 coins.
            payMoney =Math.ceil(subtractExact(this.money,couponMoney)*discount*UConstants.getPtbRatio());
            String amountStr = roundToCents(payMoney*usdRate+"")+AppUtils.getStringResource(activity,"sdk_charge_text13");
            amountText.setText(amountStr);

            String payMoneyStr = formatNumber(payMoney*rate/UConstants.getPtbRatio(), 1, 1);
            String equalStr = "";
            if (!moneyType.equals("USD")
                    && !moneyType.equals("USDT")
                    && !moneyType.equals("OTHER")) {  //非美元  USDT
                if(moneyType.equals("VND")){
                    equalStr = context.getString(R.string.sdk_charge_equal_sel_money, formatNumber(payMoney*rate/UConstants.getPtbRatio(), 0, 0), moneyType);
                    context.getString(R.string.sdk_charge_equal_sel_money, formatNumber(payMoney*rate, 0, 0), moneyType);
                }else{
                    equalStr = context.getString(R.string.sdk_charge_equal_sel_money, payMoneyStr, moneyType);
                    context.getString(R.string.sdk_charge_equal_sel_money, payMoneyStr, moneyType);
                }
            }
            equalAmountText.setText(equalStr);
            deductionText.setText(deduction.getCoupon_money() + AppUtils.getStringResource(activity,"sdk_charge_text11") + AppUtils.getStringResource(activity, "sdk_charge_text4"));
            if(discount*10==10) {
                discountText.setText("");
            }else {
                discountText.setText("(" + discount * 10 + AppUtils.getStringResource(activity,"sdk_charge_text12") + ")");
            }
            if (balanceText != null) {
                // payMoney is already in coins here, so the balance is compared with it directly.
                if (BaseGameSDKAppService.ttb >= payMoney)
                    balanceText.setTextColor(Color.parseColor("#AD6DEF"));
                else
                    balanceText.setTextColor(Color.parseColor("#f01e27"));
            }

            couponId=deduction.getId();
        }else if(channelList.get(selectedIndex).channelId == 2){
            // Channel 2 ignores the discount, so money 30 with a coupon of 5 gives 25.0 through
            // the two-place subtraction.
            couponMoney=Double.parseDouble(deduction.getCoupon_money());
            propNameText.setText(productName);
            payMoney =subtractExact(this.money,couponMoney);
            String amountStr = roundToCents(payMoney*usdRate+"")+AppUtils.getStringResource(activity,"sdk_charge_text11");
            amountText.setText(amountStr);

            String payMoneyStr = formatNumber(payMoney*rate, 1, 1);
            String equalStr = "";
            if (!moneyType.equals("USD")
                    && !moneyType.equals("USDT")
                    && !moneyType.equals("OTHER")) {  //非美元  USDT
                if(moneyType.equals("VND")){
                    equalStr = context.getString(R.string.sdk_charge_equal_sel_money, formatNumber(payMoney*rate, 0, 0), moneyType);
                    context.getString(R.string.sdk_charge_equal_sel_money, formatNumber(payMoney*rate, 0, 0), moneyType);
                }else{
                    equalStr = context.getString(R.string.sdk_charge_equal_sel_money, payMoneyStr, moneyType);
                    context.getString(R.string.sdk_charge_equal_sel_money, payMoneyStr, moneyType);
                }
            }
            equalAmountText.setText(equalStr);
            deductionText.setText(couponMoney+AppUtils.getStringResource(activity,"sdk_charge_text11")+AppUtils.getStringResource(activity,"sdk_charge_text4"));

            couponId = deductionInfo.getId();
            discountText.setText("");
            couponId=deduction.getId();

            if (balanceText != null) {
                if (BaseGameSDKAppService.ttb >= payMoney*10){
                    balanceText.setTextColor(Color.parseColor("#AD6DEF"));
                }
                else{
                    balanceText.setTextColor(Color.parseColor("#f01e27"));
                }
            }
        }else {
            // BigDecimal.valueOf goes through Double.toString, so money keeps its short decimal
            // form. The coupon is parsed straight from its string, which avoids binary tails
            // before the ceiling step.
            BigDecimal moneyValueObj = BigDecimal.valueOf(money);
            BigDecimal couponMoneyValueObj = new BigDecimal(deduction.getCoupon_money());
            BigDecimal todiscountPrice = moneyValueObj.subtract(couponMoneyValueObj);
            BigDecimal payMoneyValueObj = todiscountPrice.multiply(BigDecimal.valueOf(discount));

            // Rounds a fraction of a cent up. For example, money 10, coupon 3 and discount 0.85
            // give exactly 5.95, and discount 0.855 gives 5.985, which rounds up to 5.99. The
            // result is then clamped to 0.
            payMoneyValueObj = payMoneyValueObj.setScale(2, BigDecimal.ROUND_CEILING);
            // couponMoney is kept for later refreshes, which subtract it again when the channel
            // changes.
            couponMoney=couponMoneyValueObj.doubleValue();
            payMoney = Math.max(0, payMoneyValueObj.doubleValue());
            String amountStr = roundToCents(payMoney*usdRate+"")+AppUtils.getStringResource(activity,"sdk_charge_text11");
            amountText.setText(amountStr);

            String payMoneyStr = formatNumber(payMoney*rate, 1, 1);
            String equalStr = "";
            if (!moneyType.equals("USD")
                    && !moneyType.equals("USDT")
                    && !moneyType.equals("OTHER")) {  //非美元  USDT
                if(moneyType.equals("VND")){
                    equalStr = context.getString(R.string.sdk_charge_equal_sel_money, formatNumber(payMoney*rate, 0, 0), moneyType);
                    context.getString(R.string.sdk_charge_equal_sel_money, formatNumber(payMoney*rate, 0, 0), moneyType);
                }else{
                    equalStr = context.getString(R.string.sdk_charge_equal_sel_money, payMoneyStr, moneyType);
                    context.getString(R.string.sdk_charge_equal_sel_money, payMoneyStr, moneyType);
                }
            }
            equalAmountText.setText(equalStr);
            // The deduction line uses the coupon string exactly as received, not the parsed
            // double.
            deductionText.setText(deduction.getCoupon_money() + AppUtils.getStringResource(activity,"sdk_charge_text11") + AppUtils.getStringResource(activity, "sdk_charge_text4"));
            couponId=deduction.getId();


            if (balanceText != null) {
                if (BaseGameSDKAppService.ttb >= payMoney*10){
                    balanceText.setTextColor(Color.parseColor("#AD6DEF"));
                }
                else{
                    balanceText.setTextColor(Color.parseColor("#f01e27"));
                }
            }
        }

    }
}
