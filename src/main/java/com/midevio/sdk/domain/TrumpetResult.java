package com.midevio.sdk.domain;

/**
 * Status of a sub-account reply (ResultCode.datas); code stays null when the reply has none.
 */
public class TrumpetResult {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * One sub-account: login_time is seconds as text.
     */
    public static class DataBean {
        private String username;
        private String login_time;
        private String sign;
        private String nickname;

        public String getUsername() {
            return username;
        }

        public String getLogin_time() {
            return login_time;
        }

        public String getSign() {
            return sign;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
