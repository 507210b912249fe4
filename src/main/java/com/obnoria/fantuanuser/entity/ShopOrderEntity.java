/*
 * Holds one goods category with an id, a display name and a local selected flag. The name and the
 * flag have setters, so a list screen can rename entries and mark which one is chosen.
 */
package com.obnoria.fantuanuser.entity;

/**
 * One goods category of a shop (GET common/queryTypeAll data items {id, menuName}). The screens
 * also build a local "全部" entry with the no-arg constructor.
 */
public class ShopOrderEntity {

    /**
     * Null for the local "全部" entry.
     */
    private String id;
    private String menuName;
    /**
     * Local only: the selected category.
     */
    private boolean isCheck;

    public String getId() {
        return id;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    /**
     * isCheck starts false. Keeping only one entry true is up to the caller; this class does not
     * enforce it.
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
