/*
 * Stand-in written for this app of the gallery picker's picked-item class
 * (com.luck.picture.lib.entity.LocalMedia): only the members this app and the qyuilib replacement
 * use.
 */
package com.luck.picture.lib.entity;

/**
 * One picked image: the original file and, when cropping was asked for, the cropped copy.
 */
public class LocalMedia {

    private String path;
    private String cutPath;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Path of the cropped copy; null when the pick was not cropped.
     */
    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }
}
