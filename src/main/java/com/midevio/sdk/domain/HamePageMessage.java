/*
 * Single-method callback that passes one boolean to its implementer through sendMessage.
 */
package com.midevio.sdk.domain;

public interface HamePageMessage {

    public void sendMessage(boolean is);
}
