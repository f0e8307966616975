/*
 * Holds a currency list and a rate map; getRate looks up one rate.
 */
package com.midevio.sdk.domain;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

public class ExchangeObj {
    public List<String> currency;
    public Map<String, Double> rate;


    public ExchangeObj(List<String> currency, Map<String, Double> rate) {
        this.currency = currency;
        this.rate = rate;
    }

    public double getRate(String targetType) {
        // A null or empty key, or a key absent from rate, gives -1.0. For example, with rate {"X":
        // 2.5}, "X" gives 2.5 and "Y" gives -1.0.
        if (TextUtils.isEmpty(targetType)) return -1.0;
        return rate.containsKey(targetType) ? rate.get(targetType) : -1.0;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
