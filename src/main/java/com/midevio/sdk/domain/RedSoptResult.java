/*
 * Getter/setter bean tree for a response with strings a and b and a nested CBean c. CBean holds
 * ServerBean, CardBean, TransactionBean and PostsBean, and every leaf field in them is an int. An
 * int field reads 0 until its setter runs, so a zero count and a never-set value look the same.
 * The nested bean references, unlike the ints, stay null until set, so each level needs a null
 * check.
 */
package com.midevio.sdk.domain;

public class RedSoptResult {

    private String a;
    private String b;
    private CBean c;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public CBean getC() {
        return c;
    }

    public void setA(String a) {
        this.a = a;
    }

    public void setB(String b) {
        this.b = b;
    }

    public void setC(CBean c) {
        this.c = c;
    }

    /**
     * Each of the four nested references can be null on its own, so reading getCard().getTotal()
     * needs a check on getCard() first.
     */
    public static class CBean {

        private ServerBean server;
        private CardBean card;
        private TransactionBean transaction;
        private PostsBean posts;

        public ServerBean getServer() {
            return server;
        }

        public CardBean getCard() {
            return card;
        }

        public TransactionBean getTransaction() {
            return transaction;
        }

        public PostsBean getPosts() {
            return posts;
        }

        public void setServer(ServerBean server) {
            this.server = server;
        }

        public void setCard(CardBean card) {
            this.card = card;
        }

        public void setTransaction(TransactionBean transaction) {
            this.transaction = transaction;
        }

        public void setPosts(PostsBean posts) {
            this.posts = posts;
        }

        /**
         * open and future are separate int counters that both read 0 if never set.
         */
        public static class ServerBean {

            private int open;
            private int future;

            public int getOpen() {
                return open;
            }

            public int getFuture() {
                return future;
            }

            public void setOpen(int open) {
                this.open = open;
            }

            public void setFuture(int future) {
                this.future = future;
            }
        }

        /**
         * log and total are independent ints, and nothing here keeps log at or below total.
         */
        public static class CardBean {

            private int log;
            private int total;

            public int getLog() {
                return log;
            }

            public int getTotal() {
                return total;
            }

            public void setLog(int log) {
                this.log = log;
            }

            public void setTotal(int total) {
                this.total = total;
            }
        }

        /**
         * Has the same single int log shape as PostsBean and CardBean's log, but as separate types
         * none of them can stand in for another.
         */
        public static class TransactionBean {

            private int log;

            public int getLog() {
                return log;
            }

            public void setLog(int log) {
                this.log = log;
            }
        }

        /**
         * getLog() returns 0 until setLog is called, the same as in TransactionBean.
         */
        public static class PostsBean {

            private int log;

            public int getLog() {
                return log;
            }

            public void setLog(int log) {
                this.log = log;
            }
        }
    }
}
