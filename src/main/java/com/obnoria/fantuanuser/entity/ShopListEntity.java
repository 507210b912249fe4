/*
 * Holds a page of shops as parsed from JSON. Status and message wrap data, data wraps a list, and
 * each entry carries one shop's id, logo, name, discount, rating, comment count, distance, notice
 * and tags. The row has the same display fields as a collected-shop row, but it has no separate
 * record id and its tag key is tag rather than shopTag.
 */
package com.obnoria.fantuanuser.entity;

import java.util.List;

/**
 * Gson model of the response of GET userHomeApi/shopInfoQuery (list form). Envelope {status, msg,
 * data}: status 200 means success, otherwise msg is shown.
 */
public class ShopListEntity {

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
            private String logo;
            private String name;
            /**
             * discount and star are float; missing keys read 0.0.
             */
            private float discount;
            /**
             * 0..10 scale.
             */
            private float star;
            /**
             * A missing count reads 0. A missing distance reads 0.0 metres, as if the shop were at
             * the user's position.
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
            private String tag;

            public String getId() {
                return id;
            }

            public String getLogo() {
                return logo;
            }

            public String getName() {
                return name;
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

            public String getTag() {
                return tag;
            }
        }
    }
}
