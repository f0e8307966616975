/*
 * Plain holder of the login result fields handed to loginSuccess.
 */
package com.midevio.sdk.domain;

public class LogincallBack {

    public String username;
    public String sign;
    public long logintime;

	public double RealNameType;

}
