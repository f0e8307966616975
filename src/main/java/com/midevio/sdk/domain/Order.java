/*
 * Order record whose fields are all strings, including amount and create_time.
 */
package com.midevio.sdk.domain;

public class Order {
    public String orderid; //运营商订单号 *
    public String amount;  //money

    public String paytype;
    public String create_time;
}
