package com.midevio.sdk.domain;

/**
 * One pay channel row of getPayWayNew (reply keys z, c, b, d, f, p, aa).
 */
public class ChannelMessage {
    public int channelId;
    public String channelDes = "";
    public String type = "";
    public String chargeNum = "";
    public String f = "";
    public String content = "";
    /** Icon URL. */
    public String aa = "";

    public ChannelMessage() {
    }

    public ChannelMessage(int id, String title, String type, String chargeNum, String num, String content,
            String clickUrl) {
        this.channelId = id;
        this.channelDes = title;
        this.type = type;
        this.chargeNum = chargeNum;
        this.f = num;
        this.content = content;
        this.aa = clickUrl;
    }
}
