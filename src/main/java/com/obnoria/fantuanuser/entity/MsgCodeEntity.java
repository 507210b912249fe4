/*
 * Gson model of the SMS-code reply, where data is a plain string, not an object; msg is a String
 * too, so the "0" test is a text comparison.
 */
package com.obnoria.fantuanuser.entity;

/**
 * Gson model of the response of GET commonApi/getMsgCode. Envelope {status, msg, data}: status 200
 * means success, otherwise msg is shown. data is the SMS code when the server returns it (prefilled
 * on screen). A msg of "0" makes the login screen show the invite-code row.
 */
public class MsgCodeEntity {

    private int status;
    private String msg;
    private String data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
