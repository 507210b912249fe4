/*
 * Gson model of the home page for one city and type: menu categories, banners and ticker lines,
 * each a separate list under the envelope's data, read through getters only.
 */
package com.obnoria.fantuanuser.entity;

import java.util.List;

/**
 * Gson model of the response of GET userHomeApi/homeData?cityId=&type=. Envelope {status, msg,
 * data}: status 200 means success, otherwise msg is shown.
 */
public class HomeDataEntity {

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
         * Gson leaves any of these lists null when its key is absent; typeList and bannerVos need
         * the same care as logList.
         */
        private List<IndexMenuEntity> typeList;
        private List<IndexBannerEntity> bannerVos;
        /**
         * Notice lines for the ticker. Must not be null where IndexFragment reads it.
         */
        private List<String> logList;

        public List<IndexMenuEntity> getTypeList() {
            return typeList;
        }

        public List<IndexBannerEntity> getBannerVos() {
            return bannerVos;
        }

        public List<String> getLogList() {
            return logList;
        }
    }
}
