/*
 * Holds the single string Gson reads from the upload response, which callers send on as an image
 * reference.
 */
package com.obnoria.fantuanuser.entity;

/**
 * Gson model of the response of POST common/updateFile. Only data is read: the relative path of the
 * stored file, or for several uploaded parts their paths joined with ",". Callers send it on
 * unchanged as headImg or images.
 */
public class UploadFileEntity {

    /**
     * Null when the response has no data field, because Gson leaves unset object fields at their
     * default.
     */
    private String data;

    public String getData() {
        return data;
    }
}
