/*
 * Feeds a list of DeductionInfo coupons into list rows, one row per element. getView inflates a
 * row layout on first use and caches the row's child views in a ViewHolder kept in the row's tag.
 * On every call it fills the game name, amount, spending condition and validity text from the
 * element at that position. An av value of "1" marks the row usable and selects its left panel;
 * any other value marks it unusable.
 */
package com.midevio.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midevio.sdk.domain.DeductionInfo;
import com.midevio.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class DeductionAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor's list, which is held by reference and not copied; a null list
     * makes getCount throw.
     */
    public List<DeductionInfo> deductionList = new ArrayList<>();


    public Context context;

    public DeductionAdapter(Context context, List<DeductionInfo> deductionList) {
        this.deductionList = deductionList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return deductionList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as an Integer, not the DeductionInfo, so callers must index
        // deductionList themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The layout and view ids are looked up by name at run time; inflating with a null
            // root ignores the root layout parameters.
            convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "wancms_deduction_layout"), null);
            holder = new ViewHolder();
            holder.setGameNameView(convertView.findViewById(MResource.getIdByName(context, "id", "deduction_gamename")));
            holder.setMoneyView(convertView.findViewById(MResource.getIdByName(context, "id", "deduction_money")));
            holder.setConditionsView(convertView.findViewById(MResource.getIdByName(context, "id", "deduction_conditions")));
            holder.setTimeView(convertView.findViewById(MResource.getIdByName(context, "id", "deduction_time")));
            holder.setUseView(convertView.findViewById(MResource.getIdByName(context, "id", "deduction_use")));
            holder.setLeftLayout(convertView.findViewById(MResource.getIdByName(context, "id", "wancms_deduction_left")));
            // The tag lets a recycled row skip the inflation and the id lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.getGameNameView().setText("游戏名称：" + deductionList.get(position).getGamename());
        holder.getMoneyView().setText(deductionList.get(position).getCoupon_money());
        holder.getConditionsView().setText("使用条件：满" + deductionList.get(position).getPay_money() + "元可用");
        holder.getTimeView().setText("有效期：" + deductionList.get(position).getAv_time());
        // Example: an av of "1" gives a selected panel and 可用, while "0" or null gives 不可用. Both
        // branches set the selection because a recycled row keeps its previous state.
        if ("1".equals(deductionList.get(position).getAv())) {
            holder.getLeftLayout().setSelected(true);
            holder.getUseView().setText("可用");
        } else {
            holder.getUseView().setText("不可用");
            holder.getLeftLayout().setSelected(false);
        }

        return convertView;
    }

    /**
     * A non-static inner class that holds one row's child views, so they are found once per
     * inflated row.
     */
    public class ViewHolder {

        public TextView gameNameView;

        public TextView moneyView;

        public TextView conditionsView;

        public TextView timeView;

        public TextView useView;

        public LinearLayout leftLayout;

        public LinearLayout getLeftLayout() {
            return leftLayout;
        }

        public void setLeftLayout(LinearLayout leftLayout) {
            this.leftLayout = leftLayout;
        }

        public TextView getGameNameView() {
            return gameNameView;
        }

        public void setGameNameView(TextView gameNameView) {
            this.gameNameView = gameNameView;
        }

        public TextView getMoneyView() {
            return moneyView;
        }

        public void setMoneyView(TextView moneyView) {
            this.moneyView = moneyView;
        }

        public TextView getConditionsView() {
            return conditionsView;
        }

        public void setConditionsView(TextView conditionsView) {
            this.conditionsView = conditionsView;
        }

        public TextView getTimeView() {
            return timeView;
        }

        public void setTimeView(TextView timeView) {
            this.timeView = timeView;
        }

        public TextView getUseView() {
            return useView;
        }

        public void setUseView(TextView useView) {
            this.useView = useView;
        }
    }
}
