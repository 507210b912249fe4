/*
 * Holds one shop's details as parsed from JSON. Status and message wrap a single data object with
 * names, images, rating, hours, address, tags, the collect flag, contact number, coordinates,
 * notice and a description. The fields are filled reflectively and read through getters only, and
 * a missing key keeps 0, 0.0 or null.
 */
package com.obnoria.fantuanuser.entity;

/**
 * Gson model of the response of GET userHomeApi/shopInfoQuery?id= (single shop form). Envelope
 * {status, msg, data}: status 200 means success, otherwise msg is shown.
 */
public class ShopDetailsEntity {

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

        private String name;
        private String logo;
        private String background;
        /**
         * 0..10 scale.
         */
        private float star;
        private String businessTime;
        private String address;
        /**
         * A missing discount reads 0.0, as does a missing star, which is the bottom of the 0..10
         * scale.
         */
        private float discount;
        /**
         * Tags joined with ",".
         */
        private String tag;
        /**
         * 1 means collected.
         */
        private int isCollect;
        /**
         * The shop phone number.
         */
        private String account;
        /**
         * The coordinates arrive as strings, so any numeric use must parse them. A malformed or
         * missing value shows up only at that parse, not here.
         */
        private String lat;
        private String lon;
        /**
         * notice is kept as plain text beside the HTML description below; these are the two texts
         * ShopInfoMsg carries onward.
         */
        private String notice;
        /**
         * HTML.
         */
        private String description;

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public String getBackground() {
            return background;
        }

        public float getStar() {
            return star;
        }

        public String getBusinessTime() {
            return businessTime;
        }

        public String getAddress() {
            return address;
        }

        public float getDiscount() {
            return discount;
        }

        public String getTag() {
            return tag;
        }

        public int getIsCollect() {
            return isCollect;
        }

        public String getAccount() {
            return account;
        }

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }

        public String getNotice() {
            return notice;
        }

        public String getDescription() {
            return description;
        }
    }
}
