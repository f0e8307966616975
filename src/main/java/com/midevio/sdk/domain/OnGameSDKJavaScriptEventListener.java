/*
 * One listener bundling the outcomes of login, logout, payment, role data, float view show and
 * hide, news display and recycle. It reuses the same payload types as the separate per-feature
 * listeners. Role data and float view results arrive as a single boolean rather than split success
 * and error methods, while news display reports start, error and finish separately.
 */
package com.midevio.sdk.domain;

public interface OnGameSDKJavaScriptEventListener {
    public void onLoginSuccess(LogincallBack callBack);

    public void onLoginError(LoginErrorMsg errorMsg);

    public void onLogoutSuccess(LogoutcallBack callBack);

    public void onLogoutError(LogoutErrorMsg errorMsg);

    public void onPaymentSuccess(PaymentCallbackInfo callbackInfo);

    public void onPaymentError(PaymentErrorMsg errorMsg);

    public void onSetRoleDataComplete(boolean success);

    public void onHideFloatViewForceComplete(boolean success);

    public void onShowFloatViewForceComplete(boolean success);

    public void onShowNewsStart();

    public void onShowNewsError(String errorMsg);

    public void onShowNewsFinished();

    void onRecycleSuccess();

    void onRecycleError();
}
