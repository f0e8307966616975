/*
 * Pairs a login failure code with its message for error callbacks.
 */
package com.midevio.sdk.domain;

public class LoginErrorMsg {

    public int code = 0;
    public String msg;

    public LoginErrorMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
