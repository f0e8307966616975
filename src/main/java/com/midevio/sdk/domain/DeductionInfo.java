/*
 * Flat holder of twelve String fields, each with a plain getter and setter and no checks or
 * derived values. Ids, amounts, times and status are all text, so any numeric comparison or date
 * handling is left to whoever reads them. Unset fields stay null.
 */
package com.midevio.sdk.domain;

public class DeductionInfo {
    /**
     * gid and id are Strings here, while CouponListResult entries hold gid as an int, so
     * converting between them needs parsing.
     */
    private String gid;
    /**
     * The amount is kept as text, like coupon_money.
     */
    private String pay_money;
    private String av;
    private String start_time;
    /**
     * Stored independently of start_time and end_time, and no relation among the three is
     * enforced.
     */
    private String av_time;
    private String agent;
    private String coupon_money;
    private String gamename;
    private String id;
    private String coupon_name;
    private String end_time;
    /**
     * Free text; no set of allowed values is checked in this class.
     */
    private String status;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getPay_money() {
        return pay_money;
    }

    public void setPay_money(String pay_money) {
        this.pay_money = pay_money;
    }

    public String getAv() {
        return av;
    }

    public void setAv(String av) {
        this.av = av;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getAv_time() {
        return av_time;
    }

    public void setAv_time(String av_time) {
        this.av_time = av_time;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getCoupon_money() {
        return coupon_money;
    }

    public void setCoupon_money(String coupon_money) {
        this.coupon_money = coupon_money;
    }

    public String getGamename() {
        return gamename;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public void setCoupon_name(String coupon_name) {
        this.coupon_name = coupon_name;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
