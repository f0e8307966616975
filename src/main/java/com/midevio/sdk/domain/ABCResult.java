package com.midevio.sdk.domain;

/**
 * Reply of the form {a: status ("1" = ok), b: message, c: payload}.
 */
public class ABCResult {
    public String a;
    public String b;
    public Object c;
}
