package com.midevio.sdk.domain;

import java.util.List;

/**
 * Paged system-message list: {now_page, total_page, lists:[{id, title, content, time}]}.
 */
public class SystemMessageResult {
    public int now_page;
    public int total_page;
    public List<ListsBean> lists;

    public static class ListsBean {
        public String id;
        public String title;
        public String content;
        public String time;
    }
}
