/*
 * Builds a dialog of three inputs and three buttons in its constructor, and each button's listener
 * reads the inputs only when it is clicked. The get-code and OK requests run on their own: OK
 * sends whatever the fields hold, whether or not a code was requested. Both request listeners
 * share the three EditText fields. BaseGameSDKAppService.userinfo supplies the username of the row
 * rewritten in UserDatabase.
 */
package com.midevio.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.db.UserDatabase;
import com.midevio.sdk.domain.ABCResult;
import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.AppUtils;
import com.midevio.sdk.util.Logger;
import com.midevio.sdk.util.MResource;

/**
 * Changes the logged-in account's password with a code sent to its bound mobile: "get code" asks
 * Sdkhome/yzm, "OK" sends the code, the mobile and the new password to Sdkhome/forgetpassword,
 * and on success stores the new password for quick login.
 */
public class ChangePasswordDialog extends AlertDialog {

    // Code type for an account that is logged in (type "5" would leave the username out)
    private static final String CODE_TYPE = "2";

    /**
     * Kept as fields because the click listeners, created later in the constructor, read them at
     * click time.
     */
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;

    public ChangePasswordDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "change_password_dialog"), null);
        phoneEdit = view.findViewById(MResource.getIdByName(context, "id", "password_phone"));
        codeEdit = view.findViewById(MResource.getIdByName(context, "id", "password_code"));
        passwordEdit = view.findViewById(MResource.getIdByName(context, "id", "password_new"));
        view.findViewById(MResource.getIdByName(context, "id", "password_get_code")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the mobile is needed for a code. Trimming makes input of only spaces count
                // as empty, so it stops here.
                String phone = phoneEdit.getText().toString().trim();
                if (phone.equals("")) {
                    toast(AppUtils.getStringResource(getContext(), "modify_password_empty"));
                    return;
                }
                ApiClient.getInstance(getContext()).getPhoneVerifyCode(CODE_TYPE, phone, new ApiCallback<ABCResult>() {
                    @Override
                    public void OnSuccess(ABCResult result) {
                        // The server's message is toasted whatever its status, so a refused
                        // request still shows its reason.
                        toast(result.b);
                    }

                    @Override
                    public void OnFailed(Exception e) {
                        Logger.msg("ChangePasswordDialog yzm OnFailed : " + e.getMessage());
                        toast(AppUtils.getStringResource(getContext(), "toast_request_error"));
                    }
                });
            }
        });
        view.findViewById(MResource.getIdByName(context, "id", "password_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                // All three must be non-empty after trimming. The password that is sent and stored
                // is the trimmed one, so leading or trailing spaces typed by the player are
                // dropped.
                if (phone.equals("") || code.equals("") || password.equals("")) {
                    toast(AppUtils.getStringResource(getContext(), "modify_password_empty"));
                    return;
                }
                ApiClient.getInstance(getContext()).changePassword(code, phone, password, new ApiCallback<ABCResult>() {
                    @Override
                    public void OnSuccess(ABCResult result) {
                        toast(result.b);
                        // Only status "1" saves and closes. Any other status leaves the dialog
                        // open with its inputs intact, so the player can correct them after
                        // reading the toast.
                        if ("1".equals(result.a)) {
                            // save uses CONFLICT_REPLACE, which drops the old row of this username
                            // and inserts a new one with a higher AUTOINCREMENT id. This account
                            // therefore becomes the one getLastUser returns, now holding the new
                            // password.
                            UserDatabase.getInstance(getContext()).save(BaseGameSDKAppService.userinfo.username, password);
                            dismiss();
                        }
                    }

                    @Override
                    public void OnFailed(Exception e) {
                        Logger.msg("ChangePasswordDialog OnFailed : " + e.getMessage());
                        toast(AppUtils.getStringResource(getContext(), "toast_request_error"));
                    }
                });
            }
        });
        view.findViewById(MResource.getIdByName(context, "id", "password_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setView(view);
    }

    /**
     * Short toast on the dialog's context, used both for local validation messages and for server
     * replies.
     */
    private void toast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
