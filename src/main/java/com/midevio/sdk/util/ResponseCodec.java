package com.midevio.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The protocol's text encoding: Base64 (RFC 4648, no line breaks) of the UTF-8 bytes.
 */
public class ResponseCodec {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Null when the text is null or not Base64; callers read null as an empty reply.
     */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.decode(text.trim(), Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
