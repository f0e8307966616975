/*
 * Holds one page of a paged list: now_page, total_page and ListsBean entries whose eleven fields
 * are all Strings. It has no logic; setters store values as given and getters return them, so
 * unset counters read 0 and an unset list reads null.
 */
package com.midevio.sdk.domain;

import java.util.List;

public class GiftResult {

    private int now_page;
    private int total_page;
    /**
     * Returned by reference from getLists, so edits to that list change this object.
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
         * ID and id are two separate fields that differ only in case. getID and getId return
         * different values, and setting one leaves the other unchanged.
         */
        private String ID;
        private String instructions;
        /**
         * percentage, remain_num, part_num and card_num are text, so any count or ratio math needs
         * parsing first, and no relation among them is checked.
         */
        private String percentage;
        private String remain_num;
        private String part_num;
        private String card_num;
        private String name;
        private String id;
        /**
         * Stored and returned as given, with no format check.
         */
        private String code;
        private String excerpt;
        /**
         * getstatus is a String whose getter is getGetstatus, keeping the field name whole after
         * the get prefix.
         */
        private String getstatus;

        public String getCard_num() {
            return card_num;
        }

        public String getCode() {
            return code;
        }

        public String getExcerpt() {
            return excerpt;
        }

        public String getGetstatus() {
            return getstatus;
        }

        public String getID() {
            return ID;
        }

        public String getId() {
            return id;
        }

        public String getInstructions() {
            return instructions;
        }

        public String getName() {
            return name;
        }

        public String getPart_num() {
            return part_num;
        }

        public String getPercentage() {
            return percentage;
        }

        public String getRemain_num() {
            return remain_num;
        }

        public void setCard_num(String card_num) {
            this.card_num = card_num;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setExcerpt(String excerpt) {
            this.excerpt = excerpt;
        }

        public void setGetstatus(String getstatus) {
            this.getstatus = getstatus;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setInstructions(String instructions) {
            this.instructions = instructions;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPart_num(String part_num) {
            this.part_num = part_num;
        }

        public void setPercentage(String percentage) {
            this.percentage = percentage;
        }

        public void setRemain_num(String remain_num) {
            this.remain_num = remain_num;
        }
    }
}
