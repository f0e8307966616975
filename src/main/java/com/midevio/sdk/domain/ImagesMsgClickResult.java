/*
 * Result object extending WLResultObject that carries a nested status payload and prints itself as
 * JSON through a fresh Gson instance.
 */
package com.midevio.sdk.domain;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ImagesMsgClickResult extends WLResultObject {

    public static class Data {
        @SerializedName("status")
        public String status;
    }

    public Data data = null;

    public ImagesMsgClickResult(String message, int status) {
        super(message, status);
    }

    /**
     * Reads status from data, so data must be assigned first, since it starts as null.
     */
    public String getResultStatus(){
        return data.status;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
