/*
 * Holds one page of a paged listing: now_page, total_page and the ListsBean entries, each made
 * only of String fields. It has no logic; values go in through setters and come out through
 * getters.
 */
package com.midevio.sdk.domain;

import java.util.List;

public class DealResult {


    private int now_page;
    private int total_page;
    /**
     * Null until setLists runs, so check it before iterating.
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
     * Every field here, id included, is a String, unlike the int ids in the CouponListResult
     * entries.
     */
    public static class ListsBean {
        private String title;
        private String gamename;

        public String getDevicetype() {
            return devicetype;
        }

        public void setDevicetype(String devicetype) {
            this.devicetype = devicetype;
        }

        /**
         * Fields are declared between and after the accessors; Java allows this, and placement
         * does not change what any accessor reads.
         */
        private String devicetype;
        /**
         * Kept as text, so any arithmetic on prices needs parsing first.
         */
        private String prices;
        public String getTitle() {
            return title;
        }

        public String getGamename() {
            return gamename;
        }

        public String getId() {
            return id;
        }

        public String getPic1() {
            return pic1;
        }

        public String getPrices() {
            return prices;
        }

        public String getTime() {
            return time;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setGamename(String gamename) {
            this.gamename = gamename;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPic1(String pic1) {
            this.pic1 = pic1;
        }

        public void setPrices(String prices) {
            this.prices = prices;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getServer() {
            return server;
        }

        public void setServer(String server) {
            this.server = server;
        }

        /**
         * server, time, id and pic1 are all unparsed Strings, with no format checked here.
         */
        private String server;
        private String time;
        private String id;
        private String pic1;
    }


}
