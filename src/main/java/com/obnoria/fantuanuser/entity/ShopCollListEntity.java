/*
 * Holds a page of the user's collected shops as parsed from JSON. Status and message wrap data,
 * data wraps a list, and each entry pairs the collection record with the shop's display fields.
 * The fields are set reflectively and only read through getters, and a key missing from the JSON
 * leaves 0, 0.0 or null.
 */
package com.obnoria.fantuanuser.entity;

import java.util.List;

/**
 * Gson model of the response of GET userApi/collectShopQuery. Envelope {status, msg, data}: status
 * 200 means success, otherwise msg is shown.
 */
public class ShopCollListEntity {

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

        private List<ListData> list;

        public List<ListData> getList() {
            return list;
        }

        public static class ListData {

            /**
             * The collection record id (used to delete it).
             */
            private String id;
            /**
             * shopId names the shop itself and is separate from the record id above, so the two
             * must not be swapped.
             */
            private String shopId;
            private String logo;
            private String shopName;
            /**
             * discount and star are float. A missing key reads 0.0, which on the 0..10 scale looks
             * like the lowest rating.
             */
            private float discount;
            /**
             * 0..10 scale.
             */
            private float star;
            /**
             * A missing count reads 0, the same as a shop with no comments. A missing distance
             * likewise reads 0.0 metres.
             */
            private int commentNum;
            /**
             * Metres.
             */
            private double distance;
            private String notice;
            /**
             * Tags joined with ",".
             */
            private String shopTag;

            public String getId() {
                return id;
            }

            public String getShopId() {
                return shopId;
            }

            public String getLogo() {
                return logo;
            }

            public String getShopName() {
                return shopName;
            }

            public float getDiscount() {
                return discount;
            }

            public float getStar() {
                return star;
            }

            public int getCommentNum() {
                return commentNum;
            }

            public double getDistance() {
                return distance;
            }

            public String getNotice() {
                return notice;
            }

            public String getShopTag() {
                return shopTag;
            }
        }
    }
}
