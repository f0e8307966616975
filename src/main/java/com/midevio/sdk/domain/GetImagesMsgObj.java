package com.midevio.sdk.domain;

import java.util.List;

/**
 * The data of Sdkmsg/get_images_msg: the news to show.
 */
public class GetImagesMsgObj {
    public List<NewsObj> news;
}
