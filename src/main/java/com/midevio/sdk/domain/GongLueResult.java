/*
 * Holds one page of a paged list: now_page, total_page and ListsBean entries, each with six String
 * fields including a url and a pic. No logic is present; values go in through setters and come out
 * through getters unchanged.
 */
package com.midevio.sdk.domain;

import java.util.List;

public class GongLueResult {

    private int now_page;
    private int total_page;
    /**
     * Null until setLists runs and returned by reference, so check it before use and note that
     * edits to it affect this object.
     */
    private List<ListsBean> lists;

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public List<ListsBean> getLists() {
        return lists;
    }

    public void setNow_page(int now_page) {
        this.now_page = now_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public void setLists(List<ListsBean> lists) {
        this.lists = lists;
    }

    public static class ListsBean {

        /**
         * term_id is text, not a number, so compare it as a String or parse it first.
         */
        private String term_id;
        private String post_title;
        private String pic;
        private String time;
        private String tag;
        /**
         * url and pic are stored as given, and nothing here checks that they are well formed.
         */
        private String url;

        public String getPic() {
            return pic;
        }

        public String getPost_title() {
            return post_title;
        }

        public String getTag() {
            return tag;
        }

        public String getTerm_id() {
            return term_id;
        }

        public String getTime() {
            return time;
        }

        public String getUrl() {
            return url;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setPost_title(String post_title) {
            this.post_title = post_title;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setTerm_id(String term_id) {
            this.term_id = term_id;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
