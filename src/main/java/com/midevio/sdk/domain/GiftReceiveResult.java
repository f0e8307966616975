package com.midevio.sdk.domain;

/**
 * Reply of Card/receive: {a: status ("1" = ok), b: message, c: payload}.
 */
public class GiftReceiveResult {
    public String a;
    public String b;
    public Object c;

    public String getA() {
        return a;
    }
}
