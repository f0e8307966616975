/*
 * Recycle outcome callback with no payload on either success or error.
 */
package com.midevio.sdk.domain;

public interface OnRecycleListener {

    void recycleSuccess();
    void recycleError();

}
