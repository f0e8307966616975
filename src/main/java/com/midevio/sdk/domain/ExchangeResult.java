/*
 * Result carrying the message and state from WLResultObject plus an ExchangeObj data field, which
 * stays null until assigned; toString emits Gson JSON.
 */
package com.midevio.sdk.domain;

import com.google.gson.Gson;

public class ExchangeResult extends WLResultObject {

    public ExchangeObj data;

    public ExchangeResult(String message, int state) {
        super(message, state);
        data = null;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
