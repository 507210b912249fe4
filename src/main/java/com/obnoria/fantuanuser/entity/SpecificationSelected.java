/*
 * Pairs one specification group with one value chosen from it, storing both references exactly as
 * supplied; no check here ties the value to the group's child list.
 */
package com.obnoria.fantuanuser.entity;

// 规格已选
public class SpecificationSelected {
    private SpecificationsEntity key;
    private SpecificationsEntity.SpecificationsValue value;

    public SpecificationsEntity getKey() {
        return key;
    }

    public void setKey(SpecificationsEntity key) {
        this.key = key;
    }

    public SpecificationsEntity.SpecificationsValue getValue() {
        return value;
    }

    public void setValue(SpecificationsEntity.SpecificationsValue value) {
        this.value = value;
    }
}
