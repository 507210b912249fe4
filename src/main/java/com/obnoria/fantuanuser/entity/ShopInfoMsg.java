/*
 * Carries three values between screens through an event bus: an int action code and two strings.
 * All three are set once in the constructor and exposed only through getters, so a message cannot
 * change after it is posted.
 */
package com.obnoria.fantuanuser.entity;

/**
 * EventBus message from ShopDetailsActivity to BusinessFragment carrying the shop notice and HTML
 * description (action 100).
 */
public class ShopInfoMsg {

    private int action;
    private String notice;
    private String content;

    public ShopInfoMsg(int action, String notice, String content) {
        this.action = action;
        this.notice = notice;
        this.content = content;
    }

    public int getAction() {
        return action;
    }

    public String getNotice() {
        return notice;
    }

    public String getContent() {
        return content;
    }
}
