/*
 * Gson model of one shop's goods categories: the envelope's data is a list of ShopOrderEntity
 * rows, fetched for a single shopId and type, and null when the key is absent.
 */
package com.obnoria.fantuanuser.entity;

import java.util.List;

/**
 * Gson model of the response of GET common/queryTypeAll?shopId=&type=. Envelope {status, msg,
 * data}: status 200 means success, otherwise msg is shown.
 */
public class GoodsTypeEntity {

    private int status;
    private String msg;
    private List<ShopOrderEntity> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<ShopOrderEntity> getData() {
        return data;
    }
}
