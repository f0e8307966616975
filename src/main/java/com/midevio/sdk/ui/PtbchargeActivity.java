/*
 * Runs a screen where the user buys a balance in fixed amounts and pays for it through a chosen
 * channel. loadAmounts fetches the amount list, buildAmountGrid turns it into selectable cells,
 * and each selection goes through selectAmount and updateSummary, which reloads the payment
 * channels for that price converted with usdRate. The channels live in the static channelList,
 * which PaymentAdapter, startPayment and onClick all read, while selectedIndex and
 * selectedPosition track the chosen amount and channel. startPayment opens the URL the server
 * returns, and onResume refreshes the shown balance each time the screen returns to the
 * foreground.
 */
package com.midevio.sdk.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.BaseGameSDKManager;
import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.ChannelMessage;
import com.midevio.sdk.domain.PtbChannelListResult;
import com.midevio.sdk.domain.ResultCode;
import com.midevio.sdk.domain.SDKSettingObj;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.AppUtils;
import com.midevio.sdk.util.DialogUtil;
import com.midevio.sdk.util.ImageLoader;
import com.midevio.sdk.util.Logger;
import com.midevio.sdk.util.MResource;
import com.midevio.sdk.util.UConstants;
import com.midevio.sdk.view.ChargeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click listener only for the pay button; the record and back buttons
 * get their own anonymous listeners in onCreate.
 */
public class PtbchargeActivity extends BaseActivity implements android.view.View.OnClickListener {

    public TextView usernameView;
    public ListView listView;
    public Button payButton;
    /**
     * Static and replaced on every channel load; it stays null until the first load succeeds,
     * which is why onClick checks it before paying.
     */
    public static List<ChannelMessage> channelList;
    public GridLayout gridLayout;
    /**
     * Holds one cell per entry of amounts at the same index, so selectAmount can walk both arrays
     * in step.
     */
    public List<TextView> optionViews = new ArrayList();

    public List<TextView> amountViews = new ArrayList();
    public TextView buyPtbView;
    public TextView ptbBalanceView;
    /**
     * Stays null until loadAmounts parses the server reply.
     */
    public double[] amounts ;
    public double selectedAmount = 0;
    /**
     * Stays -1 until the first selectAmount call, and onClick refuses to pay while it is -1.
     */
    public int selectedIndex = -1;
    public String currencyType = "";
    /**
     * Both rates come from the same exchange table in onCreate, and both default to 1 if never
     * set.
     */
    public double rate = 1, usdRate = 1;
    /**
     * Plain floating-point division, so a zero divisor gives Infinity or NaN rather than an
     * exception.
     */
    public static double divide(double d1, double d2) {
        return d1 / d2;
    }
    public static final String TAG = PtbchargeActivity.class.getName();
    /**
     * Index into channelList of the chosen payment channel; loadChannels resets it to 0 whenever
     * the list is reloaded.
     */
    public int selectedPosition = 0;
    /**
     * Sizes the list to show every row without scrolling: it measures each row at its natural
     * height, adds them up, then adds one divider per gap. For example, 3 rows of 60px with a 2px
     * divider give 180 + 2*2 = 184px. Any exception is swallowed, so the height then stays
     * unchanged.
     */
    public static void fitListViewHeight(ListView listView) {
        try {
            PaymentAdapter adapter = (PaymentAdapter) listView.getAdapter();
            if (adapter == null)
                return;
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listView);
                // 0 is an UNSPECIFIED measure spec in both directions, so each row reports its
                // natural size.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
        } catch (Exception e) {
        }
    }

    public PaymentAdapter paymentAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "charge_ptb_activity"));

        // The currency code comes from the launching intent; it is used as the rate key, shown in
        // each amount label and sent with the channel request.
        currencyType = getIntent().getStringExtra("money_type");

        // An amount is converted as amount / usdRate * rate; for example 10 with usdRate 1 and
        // rate 25000 gives 250000 in currencyType.
        rate = BaseGameSDKAppService.exchangeObj.getRate(currencyType);
        usdRate = BaseGameSDKAppService.exchangeObj.getRate("USD");

        // Logs the currency code and rate read above.
        Log.d(TAG, "\u5e63\u5225\uff1a" + currencyType);
        Log.d(TAG, "\u532f\u7387\uff1a" + rate);

        usernameView = findViewById(MResource.getIdByName(this, "id", "username"));
        usernameView.setText(BaseGameSDKAppService.userinfo.username);

        listView = findViewById(MResource.getIdByName(this, "id", "lv_pay"));
        payButton = findViewById(MResource.getIdByName(this, "id", "btn_pay"));
        payButton.setOnClickListener(this);
        buyPtbView = findViewById(MResource.getIdByName(this, "id", "buy_ptb"));
        ptbBalanceView = findViewById(MResource.getIdByName(this, "id", "ptb_balance"));
        // headImage is bound here, before init, because init may call loadHeadImage right away.
        headImage = findViewById(MResource.getIdByName(this, "id", "head"));

        findViewById(MResource.getIdByName(this, "id", "charge_record"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,
                                PtbRecordActivity.class);
                        startActivity(intent);
                    }
                });

        findViewById(MResource.getIdByName(mContext, "id", "back"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        bindListItemClick();
        init();
        loadAmounts();
    }

    /**
     * If the avatar URL is already known, the head image loads at once. Otherwise the SDK settings
     * are fetched first, and loadHeadImage runs on success and on failure alike; it falls back to
     * the default drawable if the URL is still empty.
     */
    public final void init() {
        gridLayout = findViewById (MResource.getIdByName(mContext, "id", "gridLayout"));

        if (!TextUtils.isEmpty(BaseGameSDKAppService.round_img)) {
            loadHeadImage();
        } else {
            BaseGameSDKManager.getInstance(mContext).getSDKSetting(
                    new ApiCallback<SDKSettingObj>() {
                        @Override
                        public void OnSuccess(SDKSettingObj obj) {
                            loadHeadImage();
                        }

                        @Override
                        public void OnFailed(Exception e) {
                            loadHeadImage();
                        }
                    });
        }


    }

    /**
     * Adds one clickable cell per amount: 3 columns for USD, otherwise 2. Cell i goes to column i
     * % columnCount with weight 1, so the columns share the width; with 5 amounts and 2 columns
     * the cells land in columns 0,1,0,1,0. An empty array returns early, leaving selectedIndex at
     * -1 so the pay button does nothing.
     */
    public final void buildAmountGrid(){
        if(amounts.length == 0)
            return;

        final int columnCount = currencyType.equals("USD") ? 3 : 2;
        // Density converts dp to pixels; for example, a 10dp margin at density 2 becomes 20px.
        float scale = mContext.getResources().getDisplayMetrics().density;

        for(int i = 0; i < amounts.length; i++){
            final int finalIndex = i;
            TextView optionView = new TextView(mContext);

            gridLayout.addView(optionView);
            gridLayout.setColumnCount(columnCount);
            // The params are read after addView because a fresh view has no layout params until
            // the grid assigns its own GridLayout.LayoutParams.
            GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) optionView.getLayoutParams();

            int columnNo = i % columnCount;

            layoutParams.columnSpec = GridLayout.spec(columnNo, 1, 1f);
            // Only column 1 gets side margins, which spaces it from its neighbours on both sides.
            if(columnNo == 1)
                layoutParams.leftMargin = layoutParams.rightMargin = (int)(10f * scale);

            layoutParams.topMargin = layoutParams.bottomMargin = (int)(5f * scale);

            layoutParams.height = (int)(30f * scale);

            String usdText = amounts[i] + AppUtils.getStringResource(mContext, "sdk_charge_text11");
            // The converted value is formatted by ChargeView.formatNumber and shown in parentheses
            // after the code, for example "(250000VND)".
            String localCurrencyText = "(" + ChargeView.formatNumber(amounts[finalIndex] / usdRate * rate, 1, 1) + currencyType + ")";
            if(currencyType.equals("VND")){
                localCurrencyText = "(" + ChargeView.formatNumber(amounts[finalIndex] / usdRate * rate, 1, 1) + currencyType + ")";
            }
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            SpannableString ss = new SpannableString(usdText);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#AD6DEF")), 0, usdText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            optionView.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "ptb_charge_select_bg"));
            ssb.append(ss);

            // USD and USDT show only the base amount, with no converted suffix.
            if (!currencyType.equals("USD") && !currencyType.equals("USDT")) {
                SpannableString ss1 = new SpannableString(localCurrencyText);
                ss1.setSpan(new ForegroundColorSpan(Color.GRAY), 0, localCurrencyText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int pSize = 12;
                // AbsoluteSizeSpan takes pixels here, so the 12dp size is converted to pixels
                // first.
                ss1.setSpan(new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pSize,
                                getResources().getDisplayMetrics())), 0, localCurrencyText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(ss1);
            }

            optionView.setText(ssb);


            optionView.setGravity(Gravity.CENTER);
            layoutParams.setGravity(Gravity.FILL);
            optionView.setLayoutParams(layoutParams);

            optionViews.add(optionView);

            optionView.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View v) {
                    selectAmount(finalIndex);
                }
            });
        }
        // Preselects the first amount, which updates the summary and starts the first channel
        // load.
        selectAmount(0);

    }



    /**
     * Records the amount, marks only that cell as selected and rebuilds the summary, which also
     * reloads the channels. The index must be valid for both amounts and optionViews.
     */
    public void selectAmount(int index) {
        selectedIndex = index;
        selectedAmount = amounts[index];
        for (int i = 0; i < amounts.length; i++) {
            optionViews.get(i).setSelected(i == selectedIndex);
        }
        updateSummary();

    }

    /**
     * Requests the channels for the USD price and currency. On a non-null reply, an empty or
     * missing list shows the server message and stores an empty list; otherwise the returned list
     * is stored. In both cases the selection resets to the first row and a new adapter is
     * installed and sized. A null reply or a failure only shows a message, keeping the previous
     * list and adapter.
     */
    public final void loadChannels(String usdPrice) {

        ApiClient.getInstance(mContext).getPtbChannels(usdPrice, currencyType, new ApiCallback<PtbChannelListResult>() {
            @Override
            public void OnSuccess(PtbChannelListResult channels) {
                if (channels != null) {
                    String msg = "";
                    if (channels.lists == null || channels.lists.isEmpty()) {
                        msg = channels.msg;
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        Logger.msg("GetPtbCharge OnFailed : " + msg);
                        // An empty list rather than null gives the adapter a count of 0 and makes
                        // onClick show the selection prompt.
                        PtbchargeActivity.channelList = new ArrayList<>();
                    } else {
                        PtbchargeActivity.channelList = channels.lists;
                    }
                    // Reset before the adapter is built, so getView marks the first row as chosen.
                    selectedPosition = 0;
                    paymentAdapter = new PaymentAdapter();
                    listView.setAdapter(paymentAdapter);
                   fitListViewHeight(listView);
                } else {
                    String msg = AppUtils.getStringResource(mContext,"ptbchagre sdk_network_getchannel_error : channels == null");
                    Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
                    Logger.msg("GetPtbCharge OnFailed : channels == null");
                }
            }

            @Override
            public void OnFailed(Exception e) {
                String msg = AppUtils.getStringResource(mContext,"ptbchagre sdk_network_getchannel_error : ") + e.getMessage();
                Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
                Logger.msg("GetPtbCharge OnFailed : " + e.getMessage());
            }

        });
    }


    /**
     * The unit count is the amount times the ratio, rounded up; for example 9.99 with a ratio of
     * 10 gives 99.9, shown as 100. The colour span covers only the digits, from the prefix length
     * to that length plus the digit count. The pay button shows the raw amount, and the channels
     * are then reloaded for the price divided by usdRate.
     */
    public final void updateSummary() {
        String ttb = "" + (int) Math.ceil(selectedAmount * UConstants.getPtbRatio());
        String prefix1 = AppUtils.getStringResource(mContext,"ptb_charge_text1") + ":";
        String text = prefix1 + ttb + " " + AppUtils.getStringResource(mContext,"sdk_charge_text13");
        SpannableString ss = new SpannableString(text);
        int start = prefix1.length();
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#AD6DEF")), start, start + ttb.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        buyPtbView.setText(ss);

        // String concatenation uses Double.toString, so 10 is shown as "10.0".
        String priceText = "" + selectedAmount;
        payButton.setText(AppUtils.getStringResource(mContext,"sdk_charge_text16") + " " + priceText + " " + AppUtils.getStringResource(mContext,"sdk_charge_text11"));

        String usdPrice = "" + divide(selectedAmount,usdRate);
        loadChannels(usdPrice);
    }


    /**
     * Expects a JSON object whose "sdkpay" array holds numbers, copies them into amounts in order
     * and builds the grid; the return skips the trailing log. A parse error, an empty reply or a
     * request failure each show a toast and log the message, leaving amounts unset.
     */
    public final void loadAmounts() {
        ApiClient.getInstance(mContext).getPtbMoney(new ApiCallback<String>() {
            @Override
            public void OnSuccess(String result) {
                String msg = null;
                if ( result!= null && !result.equals("")) {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        // getJSONArray throws if the key is missing or not an array, and getDouble
                        // throws on a non-numeric entry; both land in the catch below.
                        JSONArray list = jsonObj.getJSONArray("sdkpay");

                        amounts = new double[list.length()];
                        for(int i = 0; i <amounts.length; i++){
                            amounts[i] =  list.getDouble(i);
                        }

                        buildAmountGrid();
                        return;
                    } catch (JSONException e) {
                        msg = AppUtils.getStringResource(mContext,"ptbchagre sdk_network_GetPtbMoney_error : ") + e.getMessage();
                        Toast.makeText(mContext,msg, Toast.LENGTH_SHORT).show();
                        msg = e.getMessage();
                    }
                } else {
                    msg = AppUtils.getStringResource(mContext,"ptbchagre sdk_network_GetPtbMoney_error : resule == null");
                    Toast.makeText(mContext,msg, Toast.LENGTH_SHORT).show();
                }
                Logger.msg(msg);
            }

            @Override
            public void OnFailed(Exception e) {
                String msg = AppUtils.getStringResource(mContext,"ptbchagre sdk_network_GetPtbMoney_error : ") +  e.getMessage();
                Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
                Logger.msg(e.getMessage());

            }
        });
    }

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    public static class ViewHolder {
        public TextView nameView;
        public TextView balanceView;
        public TextView tagView;
        public ImageView iconView;
        public ImageView selectView;
    }

    /**
     * Reads the static channelList on every call, so a newly assigned list shows up once the
     * adapter redraws; a null list counts as 0 rows.
     */
    public class PaymentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return channelList != null ? channelList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return channelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A row is inflated and its holder built only when there is no view to recycle; a
            // recycled view already carries its holder.
            if (v == null) {
                v = View.inflate(
                        mContext,
                        MResource.getIdByName(mContext, "layout", "ttw_charge_list"),
                        null);
                ViewHolder holder = new ViewHolder();
                holder.nameView = v
                        .findViewById(MResource.getIdByName(mContext, "id", "tv_paymethod"));
                holder.iconView = v
                        .findViewById(MResource.getIdByName(mContext, "id", "iv_payicon"));
                holder.balanceView = v
                        .findViewById(MResource.getIdByName(mContext, "id", "tv_balance"));
                holder.selectView = v
                        .findViewById(MResource.getIdByName(mContext, "id", "select"));
                holder.tagView = v
                        .findViewById(MResource.getIdByName(mContext, "id", "tag_text"));
                v.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) v.getTag();

            // The chosen row gets the crossout2 icon and every other row gets crossout1.
            int state = selectedPosition == position ?
                    MResource.getIdByName(mContext, "drawable", "wancms_crossout2") :
                    MResource.getIdByName(mContext, "drawable", "wancms_crossout1");
            holder.selectView.setImageResource(state);

            int channelId = channelList.get(position).channelId;
            // the tag is only shown for channel 1
            int tagVisibility = channelId == 1 ? View.VISIBLE: View.GONE;
            holder.tagView.setVisibility(tagVisibility);
            // The balance field is hidden on every row.
            holder.balanceView.setVisibility(View.GONE);

            holder.nameView.setText(channelList.get(position).channelDes);
            AppUtils.loadNetworkImage(channelList.get(position).aa, holder.iconView,0);
            return v;
        }
    }

    /**
     * On a tap, the icons on the previously chosen row and the tapped row are swapped directly for
     * immediate feedback. The position is then recorded and the adapter notified, so every row is
     * redrawn from selectedPosition. getChildAt takes an index among the visible children, which
     * fitListViewHeight keeps in line with adapter positions by showing all rows.
     */
    public final void bindListItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ImageView previousSelect = parent.getChildAt(selectedPosition)
                        .findViewById(
                                MResource.getIdByName(parent.getContext(),
                                        "id", "select"));
                previousSelect.setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "wancms_crossout1"));
                ImageView currentSelect = view.findViewById(
                        MResource.getIdByName(parent.getContext(), "id",
                                "select"));
                currentSelect.setImageResource(MResource.getIdByName(
                        parent.getContext(), "drawable", "wancms_crossout2"));
                selectedPosition = position;
                paymentAdapter.notifyDataSetChanged();
            }
        });
    }

    public ImageView headImage;

    /**
     * Loads the avatar from round_img; a null bitmap, a load failure or an empty URL all show the
     * wancms_fload drawable.
     */
    public final void loadHeadImage() {

        if (!TextUtils.isEmpty(BaseGameSDKAppService.round_img)) {
            ImageLoader.loadImage(mContext, BaseGameSDKAppService.round_img,
                    new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap) {
                            if (bitmap != null)
                                headImage.setImageBitmap(bitmap);
                            else headImage
                                    .setImageResource(MResource.getIdByName(
                                            mContext, "drawable",
                                            "wancms_fload"));
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            headImage.setImageResource(MResource.getIdByName(
                                    mContext, "drawable", "wancms_fload"));
                        }
                    });
        } else {
            headImage.setImageResource(MResource.getIdByName(mContext,
                    "drawable", "wancms_fload"));
        }
    }

    /**
     * Branches on the chosen channel type. A "usdt" channel (case-sensitive match) calls
     * chargePtbByUsd with the raw amount as text; every other channel calls chargePtbBalance with
     * the price converted to USD. Both send the amount times the ratio and the channel's f value.
     * A reply whose Msg is "1" opens data as a URI in a viewer with request code 200. Otherwise
     * msg appears in a dialog when isPopup is set, or in a toast; a null reply shows the generic
     * network error.
     */
    public void startPayment() {
        String usdPrice = "" + divide(selectedAmount,usdRate);

        if(channelList.get(selectedPosition).type.equals("usdt")){
            ApiClient.getInstance(mContext).chargePtbByUsd(selectedAmount * UConstants.getPtbRatio(), channelList.get(selectedPosition).f, "" + selectedAmount,
                    channelList.get(selectedPosition).type, new ApiCallback<ResultCode>() {
                        @Override
                        public void OnSuccess(ResultCode resultCode) {
                            if (resultCode == null || !"1".equals(resultCode.Msg)) {
                                String msg = AppUtils.getStringResource(mContext,"sdk_network_error");
                                boolean isPopup = false;
                                if (resultCode != null) {
                                    msg = resultCode.msg;
                                    isPopup = resultCode.isPopup;
                                }
                                if(isPopup){
                                    DialogUtil.showMessageDialog(mContext,msg);
                                }else{
                                    Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
                                }
                                Logger.msg("ptbchagre resultCode == null or msg:" + msg);
                            } else {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri uri = Uri.parse(resultCode.data);
                                intent.setData(uri);
                                // When the user comes back from the payment page, onResume
                                // refreshes the balance.
                                startActivityForResult(intent, 200);
                            }
                        }
                        @Override
                        public void OnFailed(Exception e) {
                            String msg = AppUtils.getStringResource(mContext,"ptbchagre OnFailed : ")+ e.getMessage();
                            Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
                            Logger.msg("ptbchagre resultCode == null or msg:" + msg);
                        }
                    });
        }else{
            ApiClient.getInstance(mContext).chargePtbBalance(selectedAmount * UConstants.getPtbRatio(), channelList.get(selectedPosition).f, usdPrice, channelList.get(selectedPosition).type, new ApiCallback<ResultCode>() {
                @Override
                public void OnSuccess(ResultCode resultCode) {
                    if (resultCode == null || !"1".equals(resultCode.Msg)) {
                        String msg = AppUtils.getStringResource(mContext,"sdk_network_error");
                        boolean isPopup = false;
                        if (resultCode != null){
                            msg = resultCode.msg;
                            isPopup = resultCode.isPopup;
                        }
                        if(isPopup){
                            DialogUtil.showMessageDialog(mContext,msg);
                        }else{
                            Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
                        }
                        Logger.msg("ptbchagre resultCode == null or msg:" + msg);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(resultCode.data);
                        intent.setData(uri);
                        startActivityForResult(intent, 200);
                    }
                }
                @Override
                public void OnFailed(Exception e) {
                    String msg = AppUtils.getStringResource(mContext,"ptbchagre OnFailed : ")+ e.getMessage();
                    Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
                    Logger.msg("ptbchagre resultCode == null or msg:" + msg);

                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        refreshBalance();
    }

    /**
     * Sends the app id under "z" and the username under "b". Code 1 parses data as an integer into
     * the shared balance, keeping the old value if parsing fails, and code -2 sets it to 0. Any
     * non-null reply then redraws the balance text, even for other codes. A null reply or a
     * failure is only logged.
     */
    public final void refreshBalance() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("z", BaseGameSDKAppService.appid);
            jsonObject.put("b", BaseGameSDKAppService.userinfo.username);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance(mContext).refreshTtb(jsonObject.toString(), new ApiCallback<ResultCode>() {
            @Override
            public void OnSuccess(ResultCode obj) {
                if (obj != null) {
                    if (obj.code == 1) {
                        try {
                            BaseGameSDKAppService.ttb = Integer
                                    .parseInt(obj.data);

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (obj.code == -2) {
                        BaseGameSDKAppService.ttb = 0;
                    }
                    refreshBalanceText();
                } else {
                    Logger.msg("refreshTTB resultCode == null");
                }
            }
            @Override
            public void OnFailed(Exception e) {
                Logger.msg("refreshTTB OnFailed : " + e.getMessage());
            }
        });
    }



    /**
     * Uses the same layout as updateSummary: prefix, balance, suffix, with the colour span from
     * the prefix length to that length plus the digit count. For example, a 2-character prefix and
     * balance 350 colour characters 2 to 5.
     */
    public final void refreshBalanceText() {

        String ttb =  "" +  BaseGameSDKAppService.ttb;
        String prefix1 = AppUtils.getStringResource(mContext,"sdk_charge_text13") + ":";
        String text = prefix1 + ttb + " " + AppUtils.getStringResource(mContext,"sdk_charge_text14");
        SpannableString ss = new SpannableString(text);
        int start = prefix1.length();
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#AD6DEF")), start, start + ttb.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ptbBalanceView.setText(ss);
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == payButton.getId()) {
            if (!(channelList != null && !channelList.isEmpty())) {
                String msg =  AppUtils.getStringResource(mContext,"currency_select_type");
                Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
            } else if (selectedIndex == -1) {
                return;
            } else {
                startPayment();
            }
        }
    }

}
