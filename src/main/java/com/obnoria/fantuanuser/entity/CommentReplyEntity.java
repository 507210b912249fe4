/*
 * Mutable holder with three text fields, filled only through setters and with no constructor
 * arguments; a new row starts all null, and any field left unset reads back as null.
 */
package com.obnoria.fantuanuser.entity;

/**
 * A shop reply row built locally from a comment's shopReply, shopLogo and shopName (not parsed from
 * JSON).
 */
public class CommentReplyEntity {

    private String content;
    private String headImage;
    private String userName;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
