package com.midevio.sdk.floatwindow;

/**
 * Shows a pay page in an in-app web view (extras "url" and "title"), for devices whose browser
 * hand-off is unreliable. Closing it answers the request that started it.
 */
public class XiaoMiFloatWebActivity extends FloatWebActivity {
}
