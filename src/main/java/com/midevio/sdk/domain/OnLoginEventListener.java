/*
 * Reports each login flow step as message, error code and status strings plus its LoginEventType.
 */
package com.midevio.sdk.domain;

public abstract interface OnLoginEventListener {
	public abstract void onLoginEvent(String msg, String errorCode, String loginStatus, LoginEventType eventType);
}
