/*
 * Holds one page of a paged list: now_page, total_page and ListsBean entries made of twelve String
 * fields. There is no logic; setters store values as given and getters return them, so unset
 * counters read 0 and an unset list reads null.
 */
package com.midevio.sdk.domain;

import java.util.List;

public class DjqEdResult {
    private int now_page;
    private int total_page;
    /**
     * Returned by reference from getLists, so edits to that list change this object.
     */
    private List<ListsBean> lists;

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public List<ListsBean> getLists() {
        return lists;
    }

    public void setNow_page(int now_page) {
        this.now_page = now_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public void setLists(List<ListsBean> lists) {
        this.lists = lists;
    }

    /**
     * Has the same fields as DeductionInfo minus av, plus use, all still Strings, but the two
     * classes share no type.
     */
    public static class ListsBean {
        private String gamename;
        private String id;
        private String coupon_name;
        /**
         * coupon_money and pay_money are text, so parse them before comparing or adding.
         */
        private String coupon_money;
        private String start_time;
        private String end_time;
        /**
         * status and use are free-text Strings, and this class checks no allowed values.
         */
        private String status;
        /**
         * av_time sits beside start_time and end_time, with no ordering among them enforced.
         */
        private String av_time;
        private String pay_money;
        private String use;
        /**
         * gid is a String here, whereas CouponListResult entries hold it as an int.
         */
        private String gid;
        private String agent;
        /**
         * Getters and setters are listed in a different order from the fields; the order has no
         * effect on behaviour.
         */
        public String getId() {
            return id;
        }

        public String getCoupon_money() {
            return coupon_money;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getAgent() {
            return agent;
        }

        public String getGamename() {
            return gamename;
        }

        public String getGid() {
            return gid;
        }

        public String getCoupon_name() {
            return coupon_name;
        }

        public String getStatus() {
            return status;
        }

        public String getAv_time() {
            return av_time;
        }

        public String getPay_money() {
            return pay_money;
        }

        public String getUse() {
            return use;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setCoupon_money(String coupon_money) {
            this.coupon_money = coupon_money;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public void setAgent(String agent) {
            this.agent = agent;
        }

        public void setGamename(String gamename) {
            this.gamename = gamename;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public void setCoupon_name(String coupon_name) {
            this.coupon_name = coupon_name;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setAv_time(String av_time) {
            this.av_time = av_time;
        }

        public void setPay_money(String pay_money) {
            this.pay_money = pay_money;
        }

        public void setUse(String use) {
            this.use = use;
        }
    }
}
