/*
 * Account login form. onCreateView inflates login_ordinary, and the login button passes the
 * trimmed account and the untrimmed password to the LoginFormListener. setAccount stores its
 * values and writes them both at once and again when the view is created, so they appear whichever
 * comes first.
 */
package com.midevio.sdk.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.midevio.sdk.ui.LoginActivity;
import com.midevio.sdk.util.MResource;

/**
 * Account + password form of the login screen; submit hands both to the LoginFormListener.
 */
public class AccountLoginFragment extends Fragment {
    private LoginActivity.LoginFormListener loginFormListener;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private String username;
    private String password;

    public AccountLoginFragment() {
    }

    public void setLoginFormListener(LoginActivity.LoginFormListener l) {
        this.loginFormListener = l;
    }

    /** May come before the view exists: the values are kept and filled in when it is created. */
    public void setAccount(String username, String password) {
        this.username = username;
        this.password = password;
        fillAccount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View view = inflater.inflate(MResource.getIdByName(context, "layout", "login_ordinary"), container, false);
        usernameEdit = view.findViewById(MResource.getIdByName(context, "id", "et_username"));
        passwordEdit = view.findViewById(MResource.getIdByName(context, "id", "et_password"));
        // With no listener set, a press does nothing.
        view.findViewById(MResource.getIdByName(context, "id", "btn_login")).setOnClickListener(v -> {
            if (loginFormListener != null) {
                // Only the account is trimmed; spaces around a password are sent as typed.
                loginFormListener.onSubmit(usernameEdit.getText().toString().trim(), passwordEdit.getText().toString());
            }
        });
        fillAccount();
        return view;
    }

    private void fillAccount() {
        // This is a no-op before onCreateView or before setAccount; the username alone decides
        // whether both fields are written.
        if (usernameEdit != null && username != null) {
            usernameEdit.setText(username);
            passwordEdit.setText(password);
        }
    }
}
