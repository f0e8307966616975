/*
 * Data holder for a reply with no logic of its own. Two String fields, a and b, sit beside c, a
 * CBean that nests a list of DataBean entries plus a float money and an int number. Values go in
 * through setters and come out through getters level by level, so reading one entry means calling
 * getC, then getData, then taking an index. Unset object fields stay null and numeric ones stay 0,
 * so c and its data list must be null-checked before use.
 */
package com.midevio.sdk.domain;

import java.util.List;

public class CouponListResult {

    // Field names match the JSON keys of the server response
    private String a;
    private String b;
    /**
     * Null until setC runs, and every nested getter is reached through it.
     */
    private CBean c;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public CBean getC() {
        return c;
    }

    public void setA(String a) {
        this.a = a;
    }

    public void setB(String b) {
        this.b = b;
    }

    public void setC(CBean c) {
        this.c = c;
    }

    /**
     * Static nested class, so instances can exist without an outer CouponListResult.
     */
    public static class CBean {
        private List<DataBean> data;
        /**
         * Stored as a float, so values with many decimal places can round, while the entries'
         * amounts are kept as Strings.
         */
        private float money;
        private int number;

        public List<DataBean> getData() {
            return data;
        }

        public float getMoney() {
            return money;
        }

        public int getNumber() {
            return number;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public void setMoney(float money) {
            this.money = money;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        /**
         * One entry of the list. The ids are ints, while coupon_money and pay_money are text, so
         * comparing or adding amounts needs parsing first.
         */
        public static class DataBean {
            private int id;
            private String agent;
            private int gid;
            private int cid;
            private String coupon_money;
            /**
             * start_time, end_time and time are raw Strings, and no format or ordering between
             * them is checked here.
             */
            private String start_time;
            private String end_time;
            private String time;
            private String name;
            private String pay_money;
            /**
             * Stored as given; nothing here keeps remain_number between 0 and total_number.
             */
            private int remain_number;
            private int total_number;
            private String gamename;
            private String pic1;

            public int getId() {
                return id;
            }

            public String getAgent() {
                return agent;
            }

            public int getGid() {
                return gid;
            }

            public int getCid() {
                return cid;
            }

            /**
             * Accessor names keep the underscore of their fields, for example getCoupon_money and
             * setCoupon_money for coupon_money.
             */
            public String getCoupon_money() {
                return coupon_money;
            }

            public String getStart_time() {
                return start_time;
            }

            public String getEnd_time() {
                return end_time;
            }

            public String getTime() {
                return time;
            }

            public String getName() {
                return name;
            }

            public String getPay_money() {
                return pay_money;
            }

            public int getRemain_number() {
                return remain_number;
            }

            public int getTotal_number() {
                return total_number;
            }

            public String getGamename() {
                return gamename;
            }

            public String getPic1() {
                return pic1;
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

            public void setCid(int cid) {
                this.cid = cid;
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

            public void setTime(String time) {
                this.time = time;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPay_money(String pay_money) {
                this.pay_money = pay_money;
            }

            public void setRemain_number(int remain_number) {
                this.remain_number = remain_number;
            }

            public void setTotal_number(int total_number) {
                this.total_number = total_number;
            }

            public void setGamename(String gamename) {
                this.gamename = gamename;
            }

            public void setPic1(String pic1) {
                this.pic1 = pic1;
            }
        }
    }
}
