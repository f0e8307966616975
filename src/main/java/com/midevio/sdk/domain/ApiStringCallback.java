/*
 * Callback with a String on success and an Exception on failure.
 */
package com.midevio.sdk.domain;

public interface ApiStringCallback {
    public void OnSuccess(String data);
    public void OnFailed(Exception e);
}
