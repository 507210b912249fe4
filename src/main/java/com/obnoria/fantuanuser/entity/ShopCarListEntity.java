/*
 * Holds a shop's cart contents as parsed from JSON: a status and message around data, which here
 * is a plain list of ShopCarEntity rather than a paging wrapper.
 */
package com.obnoria.fantuanuser.entity;

import java.util.List;

/**
 * Gson model of the response of GET userOrderApi/shoppingCarQuery?shopId=. Envelope {status, msg,
 * data}: status 200 means success, otherwise msg is shown.
 */
public class ShopCarListEntity {

    private int status;
    private String msg;
    private List<ShopCarEntity> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<ShopCarEntity> getData() {
        return data;
    }
}
