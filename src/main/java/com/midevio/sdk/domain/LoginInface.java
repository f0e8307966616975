/*
 * Two-action contract: log in, or skip the login step.
 */
package com.midevio.sdk.domain;

public interface LoginInface {
	public abstract void goin();   //登陆
	public abstract void jump();  //跳过登录
}
