/*
 * Value object for a news entry: an id, image and link URLs, and remaining-time text kept as a
 * String. toString renders all four public fields as JSON through a new Gson instance.
 */
package com.midevio.sdk.domain;

import com.google.gson.Gson;

public class NewsObj{

    public  long id;
    public String images_url;
    public String link_url;
    public String time_left;

    public NewsObj(long id, String images_url, String link_url, String time_left) {
        this.id = id;
        this.images_url = images_url;
        this.link_url = link_url;
        this.time_left = time_left;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
