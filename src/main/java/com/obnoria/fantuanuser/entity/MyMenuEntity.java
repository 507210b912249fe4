/*
 * Immutable menu row: the two-argument constructor leaves tip null, meaning no tip, and the
 * three-argument one sets it; menuIcon holds a drawable resource id, not an image path.
 */
package com.obnoria.fantuanuser.entity;

/**
 * One row of the personal-center menu, built locally: label, drawable resource and an optional tip.
 */
public class MyMenuEntity {

    private String menuName;
    private int menuIcon;
    private String tip;

    public MyMenuEntity(String menuName, int menuIcon) {
        this.menuName = menuName;
        this.menuIcon = menuIcon;
    }

    public MyMenuEntity(String menuName, int menuIcon, String tip) {
        this.menuName = menuName;
        this.menuIcon = menuIcon;
        this.tip = tip;
    }

    public String getMenuName() {
        return menuName;
    }

    public int getMenuIcon() {
        return menuIcon;
    }

    public String getTip() {
        return tip;
    }
}
