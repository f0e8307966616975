/*
 * Contract for types that turn themselves into a JSONObject using a Context, and fill themselves
 * back from one.
 */
package com.midevio.sdk.domain;

import android.content.Context;

import org.json.JSONObject;

public interface JsonParseInterface {
    JSONObject buildJson(Context context);

    void parseJson(JSONObject jObject);

    String getShotName();
}
