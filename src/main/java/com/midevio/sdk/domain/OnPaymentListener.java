/*
 * Payment outcome callback: a PaymentCallbackInfo on success, a PaymentErrorMsg on failure.
 */
package com.midevio.sdk.domain;

public abstract interface OnPaymentListener {

    public abstract void paymentSuccess(PaymentCallbackInfo callbackInfo);

    public abstract void paymentError(PaymentErrorMsg errorMsg);
}
