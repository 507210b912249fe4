/*
 * Gson model of the user's saved addresses: the envelope's data is a list of DataBean rows, each
 * holding contact name and phone, area text, detail, coordinates and the default flag. There are
 * only getters, so rows are filled by parsing alone, and a number missing from the JSON reads as
 * 0.
 */
package com.obnoria.fantuanuser.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of the response of GET userApi/addressQuery. Envelope {status, msg, data}: status 200
 * means success, otherwise msg is shown.
 */
public class AddressListEntity {

    private int status;
    private String msg;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Serializable: passed between screens in a Bundle.
     */
    public static class DataBean implements Serializable {

        private String id;
        private String linkMan;
        private String linkPhone;
        /**
         * The area text picked on the map.
         */
        private String address;
        private String detail;
        /**
         * Coordinates are kept as text, the same form as the lat and lng extras that
         * LocationMapActivity returns.
         */
        private String lat;
        private String lon;
        /**
         * 1 means the default address.
         */
        private int isDefault;

        public String getId() {
            return id;
        }

        public String getLinkMan() {
            return linkMan;
        }

        public String getLinkPhone() {
            return linkPhone;
        }

        public String getAddress() {
            return address;
        }

        public String getDetail() {
            return detail;
        }

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }

        public int getIsDefault() {
            return isDefault;
        }
    }
}
