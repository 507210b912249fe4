/*
 * Mutable data holder for one shopping-cart line item, filled and read field by field with no
 * logic of its own. Gson maps the fields by name, except for two that are renamed: the JSON key
 * "appPrice" goes to price and "num" goes to currentCount. The class has no explicit constructor,
 * so any field that is never set keeps its Java default: null, 0, or false.
 */
package com.obnoria.fantuanuser.entity;

import com.google.gson.annotations.SerializedName;

public class ShopCarEntity {


    /**
     * 购物车列表实体
     */

    private String id;
    private String ids;
    private String shopId;
    private String spuId;
    private String speJson;
    private String spuImg;
    private float boxFee;
    private String spuName;
    private float shopPrice;
    private float distributionPrice;
    private int stock;
    private int spuState;
    private int isComment;
    private int limitNum;
    /**
     * Gson reads and writes this field under the key "appPrice", so getPrice and setPrice work on
     * that value and not on shopPrice or distributionPrice.
     */
    @SerializedName("appPrice")
    private float price;
    /**
     * The cart quantity arrives as "num" and is exposed as currentCount; if the key is missing,
     * the count stays 0.
     */
    @SerializedName("num")
    private int currentCount;
    /**
     * There is no annotation here, so Gson matches the JSON key "isCheck"; if the key is absent,
     * the item starts unselected.
     */
    private boolean isCheck;//是否被选中


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getSpuId() {
        return spuId;
    }

    public void setSpuId(String spuId) {
        this.spuId = spuId;
    }

    public String getSpeJson() {
        return speJson;
    }

    public void setSpeJson(String speJson) {
        this.speJson = speJson;
    }

    public String getSpuImg() {
        return spuImg;
    }

    public void setSpuImg(String spuImg) {
        this.spuImg = spuImg;
    }

    public float getBoxFee() {
        return boxFee;
    }

    public void setBoxFee(float boxFee) {
        this.boxFee = boxFee;
    }

    public String getSpuName() {
        return spuName;
    }

    public void setSpuName(String spuName) {
        this.spuName = spuName;
    }

    public float getShopPrice() {
        return shopPrice;
    }

    public void setShopPrice(float shopPrice) {
        this.shopPrice = shopPrice;
    }

    public float getDistributionPrice() {
        return distributionPrice;
    }

    public void setDistributionPrice(float distributionPrice) {
        this.distributionPrice = distributionPrice;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getSpuState() {
        return spuState;
    }

    public void setSpuState(int spuState) {
        this.spuState = spuState;
    }

    public int getIsComment() {
        return isComment;
    }

    public void setIsComment(int isComment) {
        this.isComment = isComment;
    }

    public int getLimitNum() {
        return limitNum;
    }

    public void setLimitNum(int limitNum) {
        this.limitNum = limitNum;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * The accessors are named isCheck and setCheck, so JavaBeans introspection sees a boolean
     * property called "check", while Gson still uses the field name "isCheck".
     */
    public void setCheck(boolean check) {
        isCheck = check;
    }
}
