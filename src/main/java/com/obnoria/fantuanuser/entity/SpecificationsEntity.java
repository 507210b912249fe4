/*
 * Describes one named option group and its possible values, and each value carries its own
 * selected flag. SpecificationSelected refers to both types to record one chosen pair. Both
 * classes are plain mutable holders, built either empty and then filled through setters or filled
 * at once through the full constructors.
 */
package com.obnoria.fantuanuser.entity;

import java.util.List;

// 规格可选
public class SpecificationsEntity {

    /**
     * specificationKeyName
     * 规格名称
     *
     */
    private String specificationKeyName;
    /**
     * The list passed to the constructor or setter is stored as is, so later changes the caller
     * makes to it show up here; it is null after the no-arg constructor.
     */
    private List<SpecificationsValue> childList;

    /**
     * Leaves both fields null until the setters run, so callers must not assume a name or a list
     * is present.
     */
    public SpecificationsEntity() {
    }

    public SpecificationsEntity(String specificationKeyName, List<SpecificationsValue> childList) {
        this.specificationKeyName = specificationKeyName;
        this.childList = childList;
    }

    public String getSpecificationKeyName() {
        return specificationKeyName;
    }

    public void setSpecificationKeyName(String specificationKeyName) {
        this.specificationKeyName = specificationKeyName;
    }

    public List<SpecificationsValue> getChildList() {
        return childList;
    }

    public void setChildList(List<SpecificationsValue> childList) {
        this.childList = childList;
    }

    /**
     * Declared static, so a value can be created without an enclosing group instance.
     */
    public static class SpecificationsValue {

        /**
         * specificationsValueName
         * 规格值
         */
        private String specificationsValueName;
        /**
         * Each value keeps its own flag, and nothing here limits a group to a single checked
         * value.
         */
        private boolean isCheck;

        public SpecificationsValue() {
        }

        public SpecificationsValue(String specificationsValueName, boolean isCheck) {
            this.specificationsValueName = specificationsValueName;
            this.isCheck = isCheck;
        }

        public String getSpecificationsValueName() {
            return specificationsValueName;
        }

        public void setSpecificationsValueName(String specificationsValueName) {
            this.specificationsValueName = specificationsValueName;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }
    }
}
