/*
 * Phone login form. sendCode posts the number to ApiClient.getIdentifyCode and, on code 1, locks
 * the code button through a 60 second countdown. submit posts phone, code and password to
 * registerByPhone. On code 1 it hands the returned username and the typed password to the
 * LoginFormListener to log in. Each submit reports a start event, then a success or failure event,
 * to the OnLoginEventListener. The countdown timer is cancelled when the view is destroyed.
 */
package com.midevio.sdk.view;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.midevio.sdk.domain.ApiCallback;
import com.midevio.sdk.domain.LoginEventType;
import com.midevio.sdk.domain.OnLoginEventListener;
import com.midevio.sdk.domain.ResultCode;
import com.midevio.sdk.ui.LoginActivity;
import com.midevio.sdk.util.ApiClient;
import com.midevio.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone login (layout login_phone): the SMS code from login/yzm proves the phone, login/phoneRegister
 * signs up or signs in the phone's account with the password given, which then logs in.
 */
public class PhoneLoginFragment extends Fragment {
    private LoginActivity.LoginFormListener loginFormListener;
    private OnLoginEventListener loginEventListener;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private Button codeButton;
    /**
     * Null until a code request is accepted.
     */
    private CountDownTimer countDownTimer;

    public PhoneLoginFragment() {
    }

    public void setLoginFormListener(LoginActivity.LoginFormListener l) {
        this.loginFormListener = l;
    }

    public void setLoginEventListener(OnLoginEventListener l) {
        this.loginEventListener = l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View view = inflater.inflate(MResource.getIdByName(context, "layout", "login_phone"), container, false);
        phoneEdit = view.findViewById(MResource.getIdByName(context, "id", "et_phone"));
        codeEdit = view.findViewById(MResource.getIdByName(context, "id", "et_yzm"));
        passwordEdit = view.findViewById(MResource.getIdByName(context, "id", "et_pwd"));
        codeButton = view.findViewById(MResource.getIdByName(context, "id", "btn_get_identifycode"));
        codeButton.setOnClickListener(v -> sendCode());
        view.findViewById(MResource.getIdByName(context, "id", "btn_phone_login")).setOnClickListener(v -> submit());
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops onTick from writing to a button whose view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    private void sendCode() {
        final Context context = codeButton.getContext();
        String phone = phoneEdit.getText().toString().trim();
        // An empty number is refused locally with the login_phone_error1 text, and no request is
        // sent.
        if (phone.isEmpty()) {
            Toast.makeText(context, MResource.getIdByName(context, "string", "login_phone_error1"), Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject js = new JSONObject();
        try {
            js.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Disabled before the request so repeated taps send one request; a refusal or failure
        // enables it again, otherwise the countdown's end does.
        codeButton.setEnabled(false);
        ApiClient.getInstance(getActivity()).getIdentifyCode(js.toString(), new ApiCallback<ResultCode>() {
            @Override
            public void OnSuccess(ResultCode resultCode) {
                // Any code other than 1 counts as refused and shows the server's msg.
                if (resultCode.code == 1) {
                    startCountDown(context);
                } else {
                    codeButton.setEnabled(true);
                    Toast.makeText(context, resultCode.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnFailed(Exception exception) {
                codeButton.setEnabled(true);
                Toast.makeText(context, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The code button waits 60 s before it may ask again. */
    private void startCountDown(final Context context) {
        final String second = context.getString(MResource.getIdByName(context, "string", "second"));
        // Each tick shows the whole seconds left; for example, 45500 ms left shows 45 followed by
        // the second string.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                codeButton.setText(millisUntilFinished / 1000 + second);
            }

            @Override
            public void onFinish() {
                // setText with a resource id shows the regain string; on this path the button
                // becomes usable again only here.
                codeButton.setText(MResource.getIdByName(context, "string", "regain"));
                codeButton.setEnabled(true);
            }
        }.start();
    }

    private void submit() {
        // The password is not trimmed, matching AccountLoginFragment.
        final String phone = phoneEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString();
        JSONObject js = new JSONObject();
        try {
            js.put("phone", phone);
            js.put("yzm", codeEdit.getText().toString().trim());
            js.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The start event goes out before the request, with code -99 and the phone as the name.
        sendEvent("手机注册开始", "-99", phone, LoginEventType.ACCOUNT_REGISTER_START);
        ApiClient.getInstance(getActivity()).registerByPhone(js.toString(), new ApiCallback<ResultCode>() {
            @Override
            public void OnSuccess(ResultCode resultCode) {
                // On success both the event and the login use the server's username, not the phone
                // number.
                if (resultCode.code == 1) {
                    sendEvent("手机注册成功", "1", resultCode.username, LoginEventType.ACCOUNT_REGISTER_SUCCESS);
                    if (loginFormListener != null) {
                        // The password typed here is reused for the login that follows.
                        loginFormListener.onSubmit(resultCode.username, password);
                    }
                } else {
                    // A refusal passes the server's code as text, e.g. code 0 becomes "0", with
                    // msg as the exception message.
                    failed(resultCode.code + "", new Exception(resultCode.msg));
                }
            }

            @Override
            public void OnFailed(Exception exception) {
                // Transport failures use the fixed code -99.
                failed("-99", exception);
            }

            // Shared by both failure paths: one failure event named by the phone, then onError on
            // the form listener.
            private void failed(String code, Exception exception) {
                sendEvent("手机注册失败：" + exception.getMessage(), code, phone, LoginEventType.ACCOUNT_REGISTER_FAILED);
                if (loginFormListener != null) {
                    loginFormListener.onError(exception);
                }
            }
        });
    }

    /**
     * Events are dropped when no listener is set.
     */
    private void sendEvent(String msg, String code, String name, LoginEventType type) {
        if (loginEventListener != null) {
            loginEventListener.onLoginEvent(msg, code, name, type);
        }
    }
}
