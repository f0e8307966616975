/*
 * Login flow events, each tied to a fixed int code. The codes are grouped by stage: view shown is
 * 0 and dismissed is 100, while quick register, account register and login use the bases 10, 20
 * and 90. Within each stage, start, success and failed add 0, 1 and 2 to the base.
 */
package com.midevio.sdk.domain;

public enum LoginEventType {
    /**
     * 登录界面显示
     */
    LOGIN_VIEW_SHOW(0),
    /**
     * 快速注册开始
     */
    QUICK_REGISTER_START(10),
    /**
     * 快速注册成功
     */
    QUICK_REGISTER_SUCCESS(11),
    /**
     * 快速注册失败
     */
    QUICK_REGISTER_FAILED(12),
    /**
     * 正常注册开始
     */
    ACCOUNT_REGISTER_START(20),
    /**
     * 正常注册成功
     */
    ACCOUNT_REGISTER_SUCCESS(21),
    /**
     * 正常注册失败
     */
    ACCOUNT_REGISTER_FAILED(22),
    /**
     * 登录开始
     */
    LOGIN_START(90),
    /**
     * 登录成功
     */
    LOGIN_SUCCESS(91),
    /**
     * 登录失败
     */
    LOGIN_FAILED(92),
    /**
     * 登录界面消失
     */
    LOGIN_VIEW_DISMISSED(100),;

    private final int value;

    private LoginEventType(int value) {
        this.value = value;
    }

    /**
     * Scans values() in order and returns null for any unknown code, e.g. fromValue(13) gives
     * null, so callers must check the result.
     */
    public static LoginEventType fromValue(int value) {
        for (LoginEventType type : LoginEventType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    public int getValue() {
        return this.value;
    }
}
