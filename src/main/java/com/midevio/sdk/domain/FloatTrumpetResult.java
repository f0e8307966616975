/*
 * Data holder for a reply with two String fields, a and b, and a list c of CBean entries. Each
 * entry is a flat record of ids, names, ints and a Show flag. No logic is present; setters store
 * values as given and getters return them. Unset lists stay null and unset numbers stay 0, so c
 * must be null-checked before iterating.
 */
package com.midevio.sdk.domain;

import java.util.List;

public class FloatTrumpetResult {

    // Field names match the JSON keys of the server response
    private String a;
    private String b;
    /**
     * Returned by reference from getC, so edits to that list change this object.
     */
    private List<CBean> c;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public List<CBean> getC() {
        return c;
    }

    public void setA(String a) {
        this.a = a;
    }

    public void setB(String b) {
        this.b = b;
    }

    public void setC(List<CBean> c) {
        this.c = c;
    }

    /**
     * Static nested entry type, so it can be built without a FloatTrumpetResult.
     */
    public static class CBean {
        private int id;
        private String xh;
        private String nickname;
        private int gid;
        /**
         * lasttime and addtime are ints, so values past 2147483647 do not fit.
         */
        private int lasttime;
        /**
         * rolelevel is a String while gid, uid and status are ints, so comparing levels needs
         * parsing.
         */
        private String rolelevel;
        private String rolename;
        private String username;
        private int uid;
        private int addtime;
        private String zonename;
        private int pick;
        /**
         * pick and status are plain ints, and no allowed values are checked here.
         */
        private int status;
        /**
         * Defaults to false until setShow runs; IsShow reads it back.
         */
        private boolean Show;


        /**
         * Named IsShow with a capital I, so JavaBeans introspection does not treat it as the
         * getter of a show property.
         */
        public boolean IsShow() {
            return Show;
        }

        public void setShow(boolean Show) {
            this.Show = Show;
        }

        public int getId() {
            return id;
        }

        public String getXh() {
            return xh;
        }

        public String getNickname() {
            return nickname;
        }

        public int getGid() {
            return gid;
        }

        public int getLasttime() {
            return lasttime;
        }

        public String getRolelevel() {
            return rolelevel;
        }

        public String getRolename() {
            return rolename;
        }

        public String getUsername() {
            return username;
        }

        public int getUid() {
            return uid;
        }

        public int getAddtime() {
            return addtime;
        }

        public String getZonename() {
            return zonename;
        }

        public int getPick() {
            return pick;
        }

        public int getStatus() {
            return status;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setXh(String xh) {
            this.xh = xh;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setGid(int gid) {
            this.gid = gid;
        }

        public void setLasttime(int lasttime) {
            this.lasttime = lasttime;
        }

        public void setRolelevel(String rolelevel) {
            this.rolelevel = rolelevel;
        }

        public void setRolename(String rolename) {
            this.rolename = rolename;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setAddtime(int addtime) {
            this.addtime = addtime;
        }

        public void setZonename(String zonename) {
            this.zonename = zonename;
        }

        public void setPick(int pick) {
            this.pick = pick;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
