package com.midevio.sdk.domain;

/**
 * Base of the Gson-read replies that carry code and msg; code 1 is success.
 */
public class WLResultObject {
    public int code;
    public String msg;

    public WLResultObject(String message, int state) {
        this.msg = message;
        this.code = state;
    }

    public boolean isSuccess() {
        return code == 1;
    }
}
