/*
 * Logout outcome callback: a LogoutcallBack on success, a LogoutErrorMsg on failure.
 */
package com.midevio.sdk.domain;

public interface OnLogoutListener {
    void logoutSuccess(LogoutcallBack logoutcallBack);
    void logoutError(LogoutErrorMsg msg);
}
