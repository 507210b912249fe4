/*
 * City row: id and name come from the JSON, while isCheck is a local mark that every parse starts
 * at false and setCheck changes.
 */
package com.obnoria.fantuanuser.entity;

/**
 * One city of GET common/queryCityAll: {id, name}.
 */
public class LocationEntity {

    private String id;
    private String name;
    /**
     * Local only: marks the cached city in the city list.
     */
    private boolean isCheck;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
