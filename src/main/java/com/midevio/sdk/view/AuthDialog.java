/*
 * Builds the real-name prompt in onCreate from wancms_indentify. Skip calls onSkip; submit calls
 * onSubmit with both fields trimmed. Neither button dismisses the dialog here, so the listener
 * decides when it closes.
 */
package com.midevio.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import com.midevio.sdk.util.MResource;

/**
 * Real-name form (name, ID number) with a skip button (layout wancms_indentify). The listener may be
 * set after show(): it is read when a button is pressed.
 */
public class AuthDialog extends AlertDialog {
    /**
     * Read on each click, so a listener set after show() still gets presses; while null, both
     * buttons do nothing.
     */
    private AuthListener authListener;

    public interface AuthListener {
        void onSkip();
        void onSubmit(String name, String identify);
    }

    public AuthDialog(Context context) {
        super(context);
    }

    public void setAuthListener(AuthListener listener) {
        this.authListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        setContentView(MResource.getIdByName(context, "layout", "wancms_indentify"));
        final EditText nameEdit = findViewById(MResource.getIdByName(context, "id", "et_name"));
        final EditText identifyEdit = findViewById(MResource.getIdByName(context, "id", "et_identify"));
        findViewById(MResource.getIdByName(context, "id", "btn_skip")).setOnClickListener(v -> {
            if (authListener != null) {
                authListener.onSkip();
            }
        });
        // Empty fields go on as empty strings; no check is made here.
        findViewById(MResource.getIdByName(context, "id", "btn_submit")).setOnClickListener(v -> {
            if (authListener != null) {
                authListener.onSubmit(nameEdit.getText().toString().trim(), identifyEdit.getText().toString().trim());
            }
        });
    }
}
