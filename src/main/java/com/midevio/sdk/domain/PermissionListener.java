/*
 * Permission request result: granted, or denied with a list of permission strings.
 */
package com.midevio.sdk.domain;

import java.util.List;

public interface PermissionListener {

    void onGranted();

    void onDenied(List<String> permission);
}
