/*
 * Holds one chosen spec as a key and a single string value, both set through setters before the
 * list is serialised.
 */
package com.obnoria.fantuanuser.entity;

/**
 * One chosen spec {key, value}. A list of these is serialised with Gson into the speJson request
 * value [{"key":k,"value":v}]. value must stay a String: SpecificationUtil tells this form from
 * SpeEntity by Gson failing on an array value.
 */
public class SubmitSpeEntity {

    /**
     * key has a setter and no getter, so code outside this class cannot read it back.
     */
    private String key;
    private String value;

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
