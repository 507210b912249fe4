/*
 * Gson model of one home menu category with id, display name and logo path, read through getters
 * only; an absent key reads null.
 */
package com.obnoria.fantuanuser.entity;

/**
 * One category of the home menu (homeData typeList): {id, name, logo}.
 */
public class IndexMenuEntity {

    private String id;
    private String name;
    /**
     * Relative path, shown as Api.HOST + logo.
     */
    private String logo;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }
}
