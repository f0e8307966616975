/*
 * Success payload for payment callbacks: a message plus the money amount as a double.
 */
package com.midevio.sdk.domain;

public class PaymentCallbackInfo {

    public String msg;
    public double money;
}
