/*
 * Getter/setter bean for a record-list response. It holds code and msg as strings, ttb, djq and
 * discount typed as Object, and a list of DataBean rows. Each row holds pay_money, pay_bank,
 * pay_time and orderid. The three Object fields store whatever value is set, so callers must check
 * or cast the runtime type before use. Here code is a String, unlike the int code in
 * PtbChannelListResult, so comparisons must use string equality.
 */
package com.midevio.sdk.domain;

import java.util.List;

public class PtbRecordResult {

    private String code;
    private String msg;
    /**
     * ttb, djq and discount are typed as Object, so any value kind fits and no shape is enforced.
     */
    private Object ttb;
    private Object djq;
    private Object discount;
    /**
     * data is null until set, and a null list differs from an empty one, so check for null before
     * iterating.
     */
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getTtb() {
        return ttb;
    }

    public Object getDjq() {
        return djq;
    }

    public Object getDiscount() {
        return discount;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTtb(Object ttb) {
        this.ttb = ttb;
    }

    public void setDjq(Object djq) {
        this.djq = djq;
    }

    public void setDiscount(Object discount) {
        this.discount = discount;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * pay_money is a float, so a value such as 0.1 is held only approximately and sums can drift;
     * pay_time is a long and orderid a String.
     */
    public static class DataBean {

        private float pay_money;
        private String pay_bank;
        private long pay_time;
        private String orderid;

        public float getPay_money() {
            return pay_money;
        }

        public String getPay_bank() {
            return pay_bank;
        }

        public long getPay_time() {
            return pay_time;
        }

        public String getOrderid() {
            return orderid;
        }

        public void setPay_money(float pay_money) {
            this.pay_money = pay_money;
        }

        public void setPay_bank(String pay_bank) {
            this.pay_bank = pay_bank;
        }

        public void setPay_time(long pay_time) {
            this.pay_time = pay_time;
        }

        public void setOrderid(String orderid) {
            this.orderid = orderid;
        }
    }

}
