/*
 * Close and exit click callbacks, each handed the SignOutDialog that raised it.
 */
package com.midevio.sdk.domain;

import com.midevio.sdk.ui.SignOutDialog;

public interface OnSignOutDialogListener {

    void onCloseClick(SignOutDialog signOutDialog);

    void onExitClick(SignOutDialog signOutDialog);
}
