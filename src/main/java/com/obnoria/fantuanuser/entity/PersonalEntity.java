/*
 * Holds the logged-in user's profile as parsed from JSON: a status and message around a data
 * object with identity, contact, birthday, wallet amounts and team count. There is no logic here.
 * The fields are filled reflectively and read through getters, and any key the JSON leaves out
 * keeps its Java default.
 */
package com.obnoria.fantuanuser.entity;

/**
 * Gson model of the response of GET userApi/getLoginInfo. Envelope {status, msg, data}: status 200
 * means success, otherwise msg is shown. The amounts are float: they go to Float.valueOf and into
 * float fields.
 */
public class PersonalEntity {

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
        private String reCode;
        private String headImg;
        private String nickname;
        /**
         * The phone number, at least 7 characters (it is masked as 138****1234).
         */
        private String account;
        /**
         * 1 male, anything else female.
         */
        private int sex;
        /**
         * "yyyy-MM-dd HH:mm:ss": must contain a space.
         */
        private String birthday;
        /**
         * Both amounts are float. A missing key reads 0.0, the same as an empty wallet.
         */
        private float balance;
        private float amountWithdrawn;
        /**
         * A missing teamNum reads 0, not as unknown.
         */
        private int teamNum;
        /**
         * Member level name. Must not be null.
         */
        private String subordinateName;

        public String getId() {
            return id;
        }

        public String getReCode() {
            return reCode;
        }

        public String getHeadImg() {
            return headImg;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAccount() {
            return account;
        }

        public int getSex() {
            return sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public float getBalance() {
            return balance;
        }

        public float getAmountWithdrawn() {
            return amountWithdrawn;
        }

        public int getTeamNum() {
            return teamNum;
        }

        public String getSubordinateName() {
            return subordinateName;
        }
    }
}
