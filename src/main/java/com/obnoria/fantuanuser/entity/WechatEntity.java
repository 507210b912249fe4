/*
 * Picks the appid out of the WeChat pay parameters, which is all that callers need before creating
 * WXPay.
 */
package com.obnoria.fantuanuser.entity;

/**
 * The WeChat pay parameters that SubmitEntity.data carries. Callers read only appid; the whole JSON
 * object is handed to WXPay as it is.
 */
public class WechatEntity {

    /**
     * Null when the pay object has no appid key.
     */
    private String appid;

    public String getAppid() {
        return appid;
    }
}
