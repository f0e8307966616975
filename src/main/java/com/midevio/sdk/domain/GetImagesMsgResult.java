/*
 * Pairs the message and state from WLResultObject with a GetImagesMsgObj payload; toString emits
 * Gson JSON that includes inherited fields.
 */
package com.midevio.sdk.domain;

import com.google.gson.Gson;

public class GetImagesMsgResult extends WLResultObject {

    public GetImagesMsgObj data;

    public GetImagesMsgResult(String message, int state, GetImagesMsgObj data) {
        super(message, state);
        this.data = data;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
