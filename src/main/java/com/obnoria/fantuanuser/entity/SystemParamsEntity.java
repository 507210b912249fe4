/*
 * Holds one system parameter as parsed from JSON: status and msg wrap a data object whose only
 * field is the parameter's value string.
 */
package com.obnoria.fantuanuser.entity;

/**
 * Gson model of the response of GET common/querySysCodeById?id=. Envelope {status, msg, data}:
 * status 200 means success, otherwise msg is shown.
 */
public class SystemParamsEntity {

    private int status;
    private String msg;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * The parameter value: HTML for agreements and pages, plain text for tips, a comma-
         * separated list for the service hotline.
         */
        private String codeValue;

        /**
         * A missing codeValue gives null here. A missing data object makes getData() return null,
         * so check it before calling this.
         */
        public String getCodeValue() {
            return codeValue;
        }
    }
}
