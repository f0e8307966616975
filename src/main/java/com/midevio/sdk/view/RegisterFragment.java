/*
 * Shows a username and password registration form and registers what the user enters through
 * ApiClient. Start, success and failure are reported to an optional OnLoginEventListener.
 * setAccount may be called before or after onCreateView, because both call fillAccount, which
 * writes into the fields only once the views exist and an account has been set. A result code of 1
 * hands the returned username and the typed password to the LoginFormListener's onSubmit. Any
 * other code, or a failed call, goes through one failure path that sends the failed event and
 * calls onError.
 */
package com.midevio.sdk.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.LoginEventType;
import com.midevio.sdk.domain.OnLoginEventListener;
import com.midevio.sdk.domain.ResultCode;
import com.midevio.sdk.ui.LoginActivity;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.MResource;

/**
 * Registration form (layout login_quick_register). setAccount fills it with the one-key account
 * (LoginActivity.autoRegister); registering that account sends the QUICK_REGISTER events, any other
 * the ACCOUNT_REGISTER events. A registered account is handed to the LoginFormListener to log in.
 */
public class RegisterFragment extends Fragment {
    private LoginActivity.LoginFormListener loginFormListener;
    private OnLoginEventListener loginEventListener;
    private EditText usernameEdit;
    private EditText passwordEdit;
    /**
     * The one-key account from setAccount; both stay null until it is called. register compares
     * the typed name against username to pick the QUICK or ACCOUNT event types.
     */
    private String username;
    private String password;

    public RegisterFragment() {
    }

    public void setLoginFormListener(LoginActivity.LoginFormListener l) {
        this.loginFormListener = l;
    }

    public void setLoginEventListener(OnLoginEventListener l) {
        this.loginEventListener = l;
    }

    /** The one-key account; may come before the view exists. */
    public void setAccount(String username, String password) {
        this.username = username;
        this.password = password;
        // Does nothing if the view has not been created yet; onCreateView calls fillAccount again,
        // so the account still appears.
        fillAccount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // The layout and view ids are looked up by name at runtime through MResource, not through
        // R constants.
        View view = inflater.inflate(MResource.getIdByName(context, "layout", "login_quick_register"), container, false);
        usernameEdit = view.findViewById(MResource.getIdByName(context, "id", "et_username"));
        passwordEdit = view.findViewById(MResource.getIdByName(context, "id", "et_password"));
        view.findViewById(MResource.getIdByName(context, "id", "btn_register")).setOnClickListener(
                v -> register(usernameEdit.getText().toString().trim(), passwordEdit.getText().toString()));
        fillAccount();
        return view;
    }

    private void fillAccount() {
        // usernameEdit and passwordEdit are assigned together in onCreateView, so checking one
        // covers both; without an account the fields keep whatever they hold.
        if (usernameEdit != null && username != null) {
            usernameEdit.setText(username);
            passwordEdit.setText(password);
        }
    }

    private void register(final String name, final String pwd) {
        // Fixed at submission and captured by the callback. For example, after setAccount("u123",
        // ...) a typed "u123 " trims to "u123" and gives quick = true, while "u124" gives false.
        // If setAccount was never called, equals(null) is false and the ACCOUNT types are used.
        final boolean quick = name.equals(username);
        // The same "-99" code string is used here and for failures that carry no server code
        // (OnFailed).
        sendEvent("注册开始", "-99", name, quick ? LoginEventType.QUICK_REGISTER_START : LoginEventType.ACCOUNT_REGISTER_START);
        ApiClient.getInstance(getActivity()).register(name, pwd, new ApiCallback<ResultCode>() {
            @Override
            public void OnSuccess(ResultCode resultCode) {
                // Only code 1 counts as success. The event and the login use the username from the
                // result, not the typed name.
                if (resultCode.code == 1) {
                    sendEvent("注册成功", "1", resultCode.username,
                            quick ? LoginEventType.QUICK_REGISTER_SUCCESS : LoginEventType.ACCOUNT_REGISTER_SUCCESS);
                    if (loginFormListener != null) {
                        // pwd is the password the user typed, captured from register's arguments.
                        loginFormListener.onSubmit(resultCode.username, pwd);
                    }
                } else {
                    // The server code becomes the event code (e.g. 3 becomes "3"), and its msg is
                    // wrapped in an Exception so both failure paths share failed.
                    failed(resultCode.code + "", new Exception(resultCode.msg));
                }
            }

            @Override
            public void OnFailed(Exception exception) {
                failed("-99", exception);
            }

            // Failure events carry the typed name, because no server username is available here.
            private void failed(String code, Exception exception) {
                sendEvent("注册失败：" + exception.getMessage(), code, name,
                        quick ? LoginEventType.QUICK_REGISTER_FAILED : LoginEventType.ACCOUNT_REGISTER_FAILED);
                if (loginFormListener != null) {
                    loginFormListener.onError(exception);
                }
            }
        });
    }

    /**
     * With no listener set, events are silently dropped.
     */
    private void sendEvent(String msg, String code, String name, LoginEventType type) {
        if (loginEventListener != null) {
            loginEventListener.onLoginEvent(msg, code, name, type);
        }
    }
}
