/*
 * Holds the reply to a write request. status and msg report the outcome, and data stays an untyped
 * Object whose shape depends on the endpoint.
 */
package com.obnoria.fantuanuser.entity;

/**
 * Gson model of the response of the write endpoints (saves, deletes, order submits, collect toggle,
 * ...). Envelope {status, msg, data}: status 200 means success, otherwise msg is shown. data is
 * usually absent. For the pay endpoints it is the Alipay order string (callers cast it to String)
 * or the WeChat pay parameters object (callers re-serialise it to JSON and read appid through
 * WechatEntity).
 */
public class SubmitEntity {

    private int status;
    private String msg;
    /**
     * Under Gson, a JSON object here becomes a generic map and a JSON number becomes a Double, so
     * reading typed fields needs a cast or a second conversion.
     */
    private Object data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
