/*
 * Carries the username handed to logout success callbacks.
 */
package com.midevio.sdk.domain;

public class LogoutcallBack {
	public String username;
}
