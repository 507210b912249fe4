/*
 * Holds one spec group: a key name and the list of values offered under it, read through getters
 * only.
 */
package com.obnoria.fantuanuser.entity;

import java.util.List;

/**
 * One spec group of the server's speJson [{"key":"颜色","value":["红","蓝"]}].
 */
public class SpeEntity {

    private String key;
    private List<String> value;

    public String getKey() {
        return key;
    }

    public List<String> getValue() {
        return value;
    }
}
