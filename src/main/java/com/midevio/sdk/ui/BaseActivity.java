/*
 * Base activity for the SDK screens, holding the shared context, language switching and permission
 * requests. requestRunPermission stores the listener, finds which of the given permissions are
 * missing, and either answers at once or asks the system. onRequestPermissionsResult then reports
 * to the stored listener. Changelanguage rewrites the resources' locale from the service's
 * language value and affects resources read after it.
 */
package com.midevio.sdk.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.domain.PermissionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the SDK's screens: fragment support (AppCompat), the SDK language and run-time permissions.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Request code that ties the system's permission answer back to requestRunPermission; answers
     * with any other code are ignored here.
     */
    private static final int REQUEST_PERMISSIONS = 1001;
    protected Context mContext;
    /**
     * Only the latest listener is kept, so a second request made before the first answer replaces
     * it.
     */
    private PermissionListener permissionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    /** Applies BaseGameSDKAppService.language ("en", "zh-Hans", "zh-Hant") to the resources' locale. */
    public void Changelanguage() {
        String language = BaseGameSDKAppService.language;
        // A null or empty language leaves the current locale unchanged.
        if (language == null || language.isEmpty()) return;
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        // forLanguageTag turns a tag such as "zh-Hant" into a locale with its script set.
        config.setLocale(Locale.forLanguageTag(language));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** Asks for the permissions not yet granted; the answer goes to the listener. */
    public void requestRunPermission(String[] permissions, PermissionListener listener) {
        permissionListener = listener;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When every permission is already granted, the listener is called synchronously and no
        // system prompt appears; an empty permissions array also ends here.
        if (missing.isEmpty()) {
            listener.onGranted();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS || permissionListener == null) return;
        List<String> denied = new ArrayList<>();
        // grantResults lines up with permissions by index. Empty arrays leave denied empty, which
        // reports onGranted.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            permissionListener.onGranted();
        } else {
            permissionListener.onDenied(denied);
        }
    }
}
