/*
 * Pairs a logout failure code with its message for error callbacks.
 */
package com.midevio.sdk.domain;

public class LogoutErrorMsg {

    public int code;
    public String msg;

    public LogoutErrorMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
