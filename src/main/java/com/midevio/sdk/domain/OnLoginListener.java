/*
 * Login outcome callback: a LogincallBack on success, a LoginErrorMsg on failure.
 */
package com.midevio.sdk.domain;

public interface OnLoginListener {
    void loginSuccess(LogincallBack callBack);
    void loginError(LoginErrorMsg msg);


}
