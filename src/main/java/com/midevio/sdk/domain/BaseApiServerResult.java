/*
 * Holds a String array. The constructor and setter keep the caller's array reference, so outside
 * edits show through getApiserver.
 */
package com.midevio.sdk.domain;

public class BaseApiServerResult {
    private String[] apiserver;

    public BaseApiServerResult(String[] apiserver) {
        this.apiserver = apiserver;
    }

    public String[] getApiserver() {
        return apiserver;
    }

    public void setApiserver(String[] apiserver) {
        this.apiserver = apiserver;
    }
}
