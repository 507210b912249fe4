/*
 * Holds the comment of one order as parsed from JSON. Its data type adds nothing to
 * ShopCommentList's row class, so every field and getter comes from there.
 */
package com.obnoria.fantuanuser.entity;

/**
 * Gson model of the response of GET userOrderApi/commentQuery?orderId=. Envelope {status, msg,
 * data}: status 200 means success, otherwise msg is shown. data is the one comment of the order, or
 * null when there is none.
 */
public class ShowCommentEntity {

    private int status;
    private String msg;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * The same fields as a row of a shop's comment list.
     */
    public static class DataBean extends ShopCommentList.DataBean.ListBean {
    }
}
