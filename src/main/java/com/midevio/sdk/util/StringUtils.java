package com.midevio.sdk.util;

public class StringUtils {

    /**
     * True for null or "" (a bad reply is read as null).
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
