/*
 * Gson model of the login reply: the envelope's data is a nested object with the user id, a token
 * and reCode, read through getters only. data is null when the reply omits it, so read status
 * before touching it.
 */
package com.obnoria.fantuanuser.entity;

/**
 * Gson model of the response of POST userApi/userLogin. Envelope {status, msg, data}: status 200
 * means success, otherwise msg is shown.
 */
public class LoginEntity {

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

        private String id;
        private String token;
        private String reCode;

        public String getId() {
            return id;
        }

        public String getToken() {
            return token;
        }

        public String getReCode() {
            return reCode;
        }
    }
}
