/*
 * Gson row of a set meal's details list with all three fields as strings, so the price shows
 * exactly as sent, e.g. "12.50" gives "￥12.50".
 */
package com.obnoria.fantuanuser.entity;

/**
 * One row of a set meal's details JSON string [{"name","spu","price"}]. Each row shows as
 * "name(spu份)" and "￥price".
 */
public class EditContentEntity {

    private String name;
    private String spu;
    private String price;

    public String getName() {
        return name;
    }

    public String getSpu() {
        return spu;
    }

    public String getPrice() {
        return price;
    }
}
