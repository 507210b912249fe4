/*
 * Holds the server timestamp that Gson reads from the response; nothing else in the body is kept.
 */
package com.obnoria.fantuanuser.entity;

/**
 * Gson model of the response of GET commonApi/getCurSysTimestamp. Only data, the server timestamp,
 * is read: it goes into the getMsgCode secret as MD5(account + data + salt).
 */
public class TimeStampEntity {

    /**
     * Gson leaves it at 0 when the response has no data field.
     */
    private long data;

    public long getData() {
        return data;
    }
}
