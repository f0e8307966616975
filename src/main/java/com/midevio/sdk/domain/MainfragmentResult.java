/*
 * Getter/setter bean tree for a response with string fields a and b and a nested CBean c. CBean
 * groups four sub-beans: GinfoBean, UinfoBean, TinfoBean and PostBean, and every leaf field in
 * them is a String. Fields are private, so the tree is filled only through its setters. Every
 * reference stays null until its setter runs, so a caller walking from getC() down to a leaf must
 * null-check each level. Field names keep underscores such as id_card and t_title. A mapper that
 * matches by name would look for those exact keys, so renaming a field changes what it reads.
 */
package com.midevio.sdk.domain;

public class MainfragmentResult {

    /**
     * a and b are plain strings and c is the only nested branch; all three are null until set.
     */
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
     * Holds the four nested sections as separate references; any of them can be null
     * independently, so getGinfo() returning a bean says nothing about getUinfo() or the others.
     */
    public static class CBean {

        private GinfoBean ginfo;
        private UinfoBean uinfo;
        private TinfoBean tinfo;
        private PostBean post;

        public GinfoBean getGinfo() {
            return ginfo;
        }

        public UinfoBean getUinfo() {
            return uinfo;
        }

        public TinfoBean getTinfo() {
            return tinfo;
        }

        public PostBean getPost() {
            return post;
        }

        public void setGinfo(GinfoBean ginfo) {
            this.ginfo = ginfo;
        }

        public void setUinfo(UinfoBean uinfo) {
            this.uinfo = uinfo;
        }

        public void setTinfo(TinfoBean tinfo) {
            this.tinfo = tinfo;
        }

        public void setPost(PostBean post) {
            this.post = post;
        }

        /**
         * Keeps fanli, gamename, qun and gid all as strings, so even gid stays unparsed text and
         * any numeric use needs a parse by the caller.
         */
        public static class GinfoBean {

            private String fanli;
            private String gamename;
            private String qun;
            private String gid;

            public String getFanli() {
                return fanli;
            }

            public String getGamename() {
                return gamename;
            }

            public String getQun() {
                return qun;
            }

            public String getGid() {
                return gid;
            }

            public void setFanli(String fanli) {
                this.fanli = fanli;
            }

            public void setGamename(String gamename) {
                this.gamename = gamename;
            }

            public void setQun(String qun) {
                this.qun = qun;
            }

            public void setGid(String gid) {
                this.gid = gid;
            }
        }

        /**
         * money is held as a String, so arithmetic on it needs a parse by the caller that can fail
         * on non-numeric text; id_card and mobile are also plain unvalidated strings.
         */
        public static class UinfoBean {

            private String avatar;
            private String money;
            private String nicename;
            private String id_card;
            private String mobile;

            public String getAvatar() {
                return avatar;
            }

            public String getMoney() {
                return money;
            }

            public String getNicename() {
                return nicename;
            }

            public String getId_card() {
                return id_card;
            }

            public String getMobile() {
                return mobile;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setMoney(String money) {
                this.money = money;
            }

            public void setNicename(String nicename) {
                this.nicename = nicename;
            }

            public void setId_card(String id_card) {
                this.id_card = id_card;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }
        }

        /**
         * Text block of t_title, t_desc and t_button; it shares the t_ names with PostBean but is
         * a separate type.
         */
        public static class TinfoBean {

            private String t_title;
            private String t_desc;
            private String t_button;

            public String getT_title() {
                return t_title;
            }

            public String getT_desc() {
                return t_desc;
            }

            public String getT_button() {
                return t_button;
            }

            public void setT_title(String t_title) {
                this.t_title = t_title;
            }

            public void setT_desc(String t_desc) {
                this.t_desc = t_desc;
            }

            public void setT_button(String t_button) {
                this.t_button = t_button;
            }
        }

        /**
         * Shares t_title and t_desc with TinfoBean but has url in place of t_button, so the two
         * types are not interchangeable despite the shared names.
         */
        public static class PostBean {

            private String t_title;
            private String t_desc;
            private String url;

            public String getT_title() {
                return t_title;
            }

            public String getT_desc() {
                return t_desc;
            }

            public String getUrl() {
                return url;
            }

            public void setT_title(String t_title) {
                this.t_title = t_title;
            }

            public void setT_desc(String t_desc) {
                this.t_desc = t_desc;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
