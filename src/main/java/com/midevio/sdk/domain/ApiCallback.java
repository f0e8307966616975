/*
 * Generic callback: OnSuccess gets a T result, OnFailed gets the Exception.
 */
package com.midevio.sdk.domain;

public interface ApiCallback<T> {
    public void OnSuccess(T data);
    public void OnFailed(Exception e);
}
