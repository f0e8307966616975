/*
 * Callbacks for showing news: start, an error with its message, and finished.
 */
package com.midevio.sdk.domain;

public interface OnShowNewsListener {

    void showNewsStart();
    void showNewsError(String errorMsg);
    void  showNewsFinished();

}
