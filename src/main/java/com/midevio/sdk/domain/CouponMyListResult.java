/*
 * Holds one page of a paged list: the page counters now_page and total_page, plus the ListsBean
 * entries for that page. It has no logic, and values are set and read field by field. An empty or
 * missing reply leaves both counters at 0 and lists null, which must be handled before iterating.
 */
package com.midevio.sdk.domain;

import java.util.List;

public class CouponMyListResult {

    private int now_page;
    /**
     * Defaults to 0 when never set, so a 0 here cannot be told apart from a missing value.
     */
    private int total_page;
    private List<ListsBean> lists;

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    /**
     * Returns the stored list itself, or null, so changes to the returned list change this object.
     */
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
     * One entry. The ids id, gid and cid are ints, while the money fields and is_get are Strings.
     */
    public static class ListsBean {
        private int id;
        private String agent;
        private int gid;
        private String pay_money;
        /**
         * coupon_money and pay_money are text, so parse them before any arithmetic or comparison.
         */
        private String coupon_money;
        private String coupon_name;
        private String start_time;
        private String end_time;
        /**
         * A String rather than a boolean, so any test on it compares text, not true or false.
         */
        private String is_get;
        private String gamename;
        private String pic1;
        /**
         * Like start_time and end_time, this is kept as an unparsed String with no format checked
         * here.
         */
        private String time;
        private int cid;

        public int getId() {
            return id;
        }

        public String getAgent() {
            return agent;
        }

        public int getGid() {
            return gid;
        }

        public String getPay_money() {
            return pay_money;
        }

        public String getCoupon_money() {
            return coupon_money;
        }

        public String getCoupon_name() {
            return coupon_name;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getIs_get() {
            return is_get;
        }

        public String getGamename() {
            return gamename;
        }

        public String getPic1() {
            return pic1;
        }

        public String getTime() {
            return time;
        }

        public int getCid() {
            return cid;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setAgent(String agent) {
            this.agent = agent;
        }

        public void setGid(int gid) {
            this.gid = gid;
        }

        public void setPay_money(String pay_money) {
            this.pay_money = pay_money;
        }

        public void setCoupon_money(String coupon_money) {
            this.coupon_money = coupon_money;
        }

        public void setCoupon_name(String coupon_name) {
            this.coupon_name = coupon_name;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public void setIs_get(String is_get) {
            this.is_get = is_get;
        }

        public void setGamename(String gamename) {
            this.gamename = gamename;
        }

        public void setPic1(String pic1) {
            this.pic1 = pic1;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setCid(int cid) {
            this.cid = cid;
        }
    }
}
