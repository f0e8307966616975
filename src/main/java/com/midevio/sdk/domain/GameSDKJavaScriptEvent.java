/*
 * Abstract event hooks that a subclass implements to receive the outcomes of login, payment,
 * logout, float view display, role data, news display and recycle. The class holds no state and
 * every hook is abstract, so a concrete handler must define all fourteen.
 */
package com.midevio.sdk.domain;

/**
 * js 回调java处理的类
 */
public abstract class GameSDKJavaScriptEvent {

    //登录成功的回调
    public abstract void onLoginSuccess(LogincallBack callBack);

    //登录失败的回调
    public abstract void onLoginError(LoginErrorMsg errorMsg);

    //支付成功的回调
    public abstract void onPaymentSuccess(PaymentCallbackInfo callbackInfo);

    //支付失败的回调
    public abstract void onPaymentError(PaymentErrorMsg errorMsg);


    //注销成功的回调
    public abstract void onLogoutSuccess(LogoutcallBack callBack);

    //注销失败的回调
    public abstract void onLogoutError(LogoutErrorMsg errorMsg);


    //显示悬浮窗强制回调
    public abstract void onShowFloatViewForceComplete(boolean success);


    //隐藏悬浮窗强制回调
    public abstract void onHideFloatViewForceComplete(boolean success);


    //设置角色信息完成回调
    public abstract void onSetRoleDataComplete(boolean success);

    //开始显示新闻
    public abstract void onShowNewsStart();

    //显示新闻失败
    public abstract void onShowNewsError(String msg);

    //显示新闻完毕
    public abstract void onShowNewsFinished();

    public abstract void onRecycleSuccess();

    /**
     * Unlike the other error hooks, it receives no message or error object.
     */
    public abstract void onRecycleError();
}
