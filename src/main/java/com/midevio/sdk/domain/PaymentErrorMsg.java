/*
 * Failure payload for payment callbacks with code, message and amount.
 */
package com.midevio.sdk.domain;

public class PaymentErrorMsg {

    public int code;
    public String msg;
    public double money;

    /**
     * The no-arg form leaves code 0, msg null and money 0.0 for filling field by field.
     */
    public PaymentErrorMsg() {
    }

    public PaymentErrorMsg(int code, String msg, double money) {
        this.code = code;
        this.msg = msg;
        this.money = money;
    }

}
