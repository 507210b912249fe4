/*
 * Holds a page of a shop's goods as parsed from JSON. Status and message wrap data, data wraps a
 * list, and each entry is one product with its image, name, several prices, sale state, spec data
 * and limits. The fields are set reflectively and exposed only through getters, and a missing key
 * keeps its Java default.
 */
package com.obnoria.fantuanuser.entity;

import java.util.List;

/**
 * Gson model of the response of GET userHomeApi/spuVoQuery?shopId=... (shop goods form). Envelope
 * {status, msg, data}: status 200 means success, otherwise msg is shown.
 */
public class ShopCommodityEntity {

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

    /**
     * Paging wrapper: data {list: [...]}.
     */
    public static class DataBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private String id;
            private String firstImg;
            private String name;
            private String tag;
            /**
             * discount is float while the prices below are double, so multiplying a price by it
             * widens the float first. For example, 0.9f becomes 0.8999999761581421 as a double.
             */
            private float discount;
            private double appPrice;
            private double originalPrice;
            private double ownPrice;
            private double distributionPrice;
            /**
             * activityState and state below read 0 when the key is missing. For state, 0 is the
             * taken-off-sale value, so a product lacking that key looks withdrawn.
             */
            private int activityState;
            /**
             * 0 means taken off sale.
             */
            private int state;
            /**
             * isSpe is an int flag and speJson a raw JSON string of spec groups; the string is not
             * parsed here.
             */
            private int isSpe;
            private String speJson;
            /**
             * limitNum and stock read 0 when missing, the same as a real zero.
             */
            private int limitNum;
            private int stock;
            private String spuType;

            public String getId() {
                return id;
            }

            public String getFirstImg() {
                return firstImg;
            }

            public String getName() {
                return name;
            }

            public String getTag() {
                return tag;
            }

            public float getDiscount() {
                return discount;
            }

            public double getAppPrice() {
                return appPrice;
            }

            public double getOriginalPrice() {
                return originalPrice;
            }

            public double getOwnPrice() {
                return ownPrice;
            }

            public double getDistributionPrice() {
                return distributionPrice;
            }

            public int getActivityState() {
                return activityState;
            }

            public int getState() {
                return state;
            }

            public int getIsSpe() {
                return isSpe;
            }

            public String getSpeJson() {
                return speJson;
            }

            public int getLimitNum() {
                return limitNum;
            }

            public int getStock() {
                return stock;
            }

            public String getSpuType() {
                return spuType;
            }
        }
    }
}
