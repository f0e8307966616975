/*
 * Callback with a ResultCode on success and an Exception on failure.
 */
package com.midevio.sdk.domain;

public interface ApiResultCallback {
    public void OnSuccess(ResultCode data);
    public void OnFailed(Exception e);
}
